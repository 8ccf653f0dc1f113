/*
 * Binds comment records from a JSON array to freshly inflated rows showing nickname, masked mobile
 * number, booking date and comment text. getItem and getItemId read the same array and return null
 * and 0 for bad positions.
 */
package com.drameren.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jallero.drameren.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 点评适配
 * 
 */
public class CommentAdapter extends BaseAdapter {
	private JSONArray commentArray;
	private Context context;

	public CommentAdapter(Context context, JSONArray array) {
		this.context = context;
		this.commentArray = array;
	}

	@Override
	public int getCount() {
		return commentArray.length();
	}

	@Override
	public Object getItem(int position) {
		JSONObject object = null;
		try {
			object = commentArray.getJSONObject(position);
		} catch (Exception e) {
		}

		return object;
	}

	@Override
	public long getItemId(int position) {
		long id = 0;
		try {
			JSONObject json = (JSONObject) getItem(position);
			id = json.getInt("Id");
		} catch (Exception ex) {

		}

		return id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = View.inflate(context, R.layout.detail_content, null);
		TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
		TextView tv_number = (TextView) view.findViewById(R.id.tv_number);
		TextView tv_time = (TextView) view.findViewById(R.id.tv_time);
		TextView tv_content = (TextView) view.findViewById(R.id.content);

		try {
			JSONObject obj = (JSONObject) getItem(position);

			// A JSON null nickname arrives as the text "null" and is shown as an anonymous-user
			// label.
			tv_name.setText(obj.getString("NickName").equals("null") ? "匿名用户"
					: obj.getString("NickName"));
			
			// masks the middle four digits of the mobile number
			StringBuilder phone = new StringBuilder(obj.getString("Mobile").substring(0, 3));
			// Needs at least 11 characters, so "12345678901" becomes "123****8901". A shorter
			// number throws, and the time and content then stay empty.
			phone.append("****").append(
					obj.getString("Mobile").substring(7, 11));
			
			tv_number.setText(phone.toString());
			// Only the first ten characters of BookDate are shown after the label.
			tv_time.setText("报名时间："
					+ obj.getString("BookDate")
							.substring(0, 10));
			tv_content.setText(obj.getString("Content"));

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return view;
	}
}

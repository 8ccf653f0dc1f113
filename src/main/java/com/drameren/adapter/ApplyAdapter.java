/*
 * Binds a JSON array of sign-up records to list rows, one object per row, showing nickname,
 * amount, booking date and course name. getView inflates a row only when no recycled one is given,
 * caches its four text views in a ViewHolder kept as the row's tag, and refills them from the
 * record on every call.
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
 * 报名列表适配
 * 
 */
public class ApplyAdapter extends BaseAdapter {
	/**
	 * Stored by reference in the constructor, so changes the caller makes to this array show up
	 * after notifyDataSetChanged.
	 */
	private JSONArray mApplyArray;
	private Context mContext;

	public ApplyAdapter(Context context, JSONArray array) {
		this.mContext = context;
		mApplyArray = array;
	}

	@Override
	public int getCount() {
		return mApplyArray.length();
	}

	@Override
	public Object getItem(int position) {
		JSONObject object = null;
		try {
			// A bad position or a non-object element is swallowed here, and null is returned.
			object = mApplyArray.getJSONObject(position);
		} catch (Exception e) {
		}

		return object;
	}

	@Override
	public long getItemId(int position) {
		// falls back to the position when the item has no "Id"
		long id = position;
		try {
			JSONObject json = mApplyArray.getJSONObject(position);
			id = json.getInt("Id");
		} catch (Exception ex) {

		}

		return id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;

		if (convertView == null) {

			convertView = View.inflate(mContext,
					R.layout.new_comment_bonus_item, null);
			holder = new ViewHolder();
			holder.NickNameTxt = (TextView) convertView
					.findViewById(R.id.nickname);
			holder.AmountTxt = (TextView) convertView
					.findViewById(R.id.tv_amount);
			holder.BookDateTxt = (TextView) convertView
					.findViewById(R.id.book_date);
			holder.CourseNameTxt = (TextView) convertView
					.findViewById(R.id.course_name);

			convertView.setTag(holder);

		} else {

			holder = (ViewHolder) convertView.getTag();
		}

		try {
			JSONObject object = mApplyArray.getJSONObject(position);

			// getDouble turns whole amounts into decimals, for example an Amount of 200 is shown
			// as "200.0".
			holder.AmountTxt.setText(String.valueOf(object
					.getDouble("Amount")));
			// getString returns a JSON null as the text "null", so that text is replaced by an
			// anonymous-user label; CourseName gets "-" the same way.
			holder.NickNameTxt.setText(object.getString("NickName").equals(
					"null") ? "匿名用户" : object.getString("NickName"));
			// Keeps the first ten characters of BookDate; a shorter value throws, and the catch
			// then stops filling the row at this point.
			holder.BookDateTxt.setText(object.getString("BookDate")
					.subSequence(0, 10));
			holder.CourseNameTxt.setText(object.getString("CourseName").equals(
					"null") ? "-" : object.getString("CourseName"));

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return convertView;
	}

	class ViewHolder {
		public TextView NickNameTxt;
		public TextView AmountTxt;
		public TextView BookDateTxt;
		public TextView CourseNameTxt;
	}
}

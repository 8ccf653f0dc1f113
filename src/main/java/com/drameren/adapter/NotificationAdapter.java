/*
 * Lists notification JSON objects from msgArray, showing Title, the first ten characters of
 * AddDate and Content in a freshly inflated notifications_item view per row.
 */
package com.drameren.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jallero.drameren.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationAdapter extends BaseAdapter {

	private Context context;
	private JSONArray msgArray;
	
	public NotificationAdapter(Context context, JSONArray msgArray) {
		this.context = context;
		this.msgArray = msgArray;
	}
	
	@Override
	public int getCount() {
		return msgArray.length();
	}

	@Override
	public Object getItem(int position) {
		JSONObject obj = null;
		try {
			// Logs and returns null when the index is out of range or the element is not an
			// object.
			obj = msgArray.getJSONObject(position);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return obj;
	}

	@Override
	public long getItemId(int position) {
		long id = 0;
		try {
			// Reads Id as a long and returns 0 after logging if it is missing.
			id = ((JSONObject)getItem(position)).getLong("Id");
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	
		View v = View.inflate(context, R.layout.notifications_item, null);
		TextView msgView = (TextView)v.findViewById(R.id.tv_message);
		TextView dateView = (TextView)v.findViewById(R.id.date);
		TextView contentView = (TextView)v.findViewById(R.id.content);
		
		try {
			JSONObject obj = (JSONObject) getItem(position);			
			msgView.setText(obj.getString("Title"));
			// Keeps only the first ten characters of AddDate. A shorter value throws, which leaves
			// Content unset, and the exception is logged.
			dateView.setText(obj.getString("AddDate").substring(0, 10));
			contentView.setText(obj.getString("Content"));
			
		} catch (Exception e) {
			e.printStackTrace();
		} 
		
		return v;
	}
	
}

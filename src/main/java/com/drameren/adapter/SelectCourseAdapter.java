/*
 * Shows a JSONArray of entries as rows. Each row pairs the entry's Content and AddDate with the
 * user name and user id read from the "user_info" preferences.
 */
package com.drameren.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jallero.drameren.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectCourseAdapter extends BaseAdapter {

	private JSONArray courseArray;
	private Context context;
	private SharedPreferences preferences;

	public SelectCourseAdapter(Context context, JSONArray array) {
		this.courseArray = array;
		this.context = context;
		// Preferences are opened once here but read on each bind, so changed values appear the
		// next time a row is drawn.
		preferences = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
	}

	@Override
	public int getCount() {

		return courseArray.length();
	}

	@Override
	public Object getItem(int position) {
		JSONObject object = null;
		try {
			object = courseArray.getJSONObject(position);
		
		} catch (Exception e) {
			e.printStackTrace();
		}
		return object;

	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself, so it changes when entries shift.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A new row is inflated on every call and convertView is ignored, so no state carries over
		// from recycled rows.
		convertView = View.inflate(context, R.layout.mine_choosecourse_item,
				null);
		
		TextView name = (TextView) convertView.findViewById(R.id.name);		
	    TextView cellhone = (TextView) convertView.findViewById(R.id.cellhone);	       
		TextView adddate = (TextView) convertView.findViewById(R.id.adddate);		     
        TextView content = (TextView) convertView.findViewById(R.id.content);	        
      
		try {
			JSONObject object = (JSONObject) getItem(position);
			// Both user fields fall back to "-" when the keys are absent. They are set before the
			// entry is read, so a null entry still shows them and only content and date stay
			// blank.
			name.setText(preferences.getString("user_name", "-"));
			cellhone.setText(preferences.getString("user_id", "-"));			
			content.setText(object.getString("Content"));
			adddate.setText(object.getString("AddDate"));			

		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

}

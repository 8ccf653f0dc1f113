/*
 * Shows each JSON object in netArray as a row with its Name and Address, inflating a new net_item
 * view on every getView call.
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

public class NetAdapter extends BaseAdapter {
	
	private Context context;
	private JSONArray netArray;
	
	public NetAdapter(Context context,JSONArray netArray) {
		this.context = context;
		this.netArray = netArray;
	}

	@Override
	public int getCount() {
		return netArray.length();
	}

	@Override
	public Object getItem(int position) {
		JSONObject obj = null;
		try {
			// Returns null when the index is out of range or the element is not an object.
			obj = netArray.getJSONObject(position);
		} catch (Exception e) {
		}
		
		return obj;
	}

	@Override
	public long getItemId(int position) {
		long id = 0;
		try {
			// A missing Id or a null item is caught here, giving 0.
			id = ((JSONObject)getItem(position)).getInt("Id");
		} catch (Exception e) {
			
		}
		
		return id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = View.inflate(context, R.layout.net_item, null);	
		TextView netName = (TextView) v.findViewById(R.id.net_name);
		TextView netAddr = (TextView) v.findViewById(R.id.net_addr);
				
		// Name and Address share one try, so if Name can't be read, Address stays empty too.
		try {
			JSONObject obj = (JSONObject) getItem(position);
			netName.setText(obj.getString("Name"));
			netAddr.setText(obj.getString("Address"));
		} catch (Exception e) {
			e.printStackTrace();
		} 
		
		return v;
	}

}

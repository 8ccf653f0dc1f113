/*
 * Shows a user's saved encyclopedia entries as rows of logo and title, and in delete mode lets
 * each row remove its entry from the server's favorites and then from the local array. The
 * constructor reads the user id from the user_info preferences once, and each delete request sends
 * it with the entry's Id and type 3. Callers switch delete mode with setDeleteMode and then call
 * notifyDataSetChanged to redraw the rows. A successful delete redraws by itself and leaves delete
 * mode when the list becomes empty.
 */
package com.drameren.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.jallero.drameren.R;
import com.drameren.util.ImageUtil;
import com.drameren.util.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 百科适配
 * 
 * 
 */
public class BaikeAdapter extends BaseAdapter {
	private JSONArray baikeArray;
	private Context context;
	private boolean isDeleteMode = false;
	private AsyncHttpClient client = new AsyncHttpClient();
	/**
	 * Stays "0" unless the login flag is set and a non-empty user_gid is stored.
	 */
	private String userId = "0";
	
	public BaikeAdapter(Context context, JSONArray array) {
		
		this.context = context;
		this.baikeArray = array;
		SharedPreferences sp = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
		if(sp.getBoolean("user_is_login", false) && !sp.getString("user_gid", "").isEmpty()) {
			userId = sp.getString("user_gid", "0");
		}
	}

	public boolean isDeleteMode() {
		return isDeleteMode;
	}

	public void setDeleteMode(boolean isDeleteMode) {
		this.isDeleteMode = isDeleteMode;
	}

	@Override
	public int getCount() {
		return baikeArray.length();
	}

	@Override
	public Object getItem(int position) {
		Object object = null;
		try {
			object = baikeArray.get(position);
		} catch (JSONException e) {

		}
		return object;
	}

	@Override
	public long getItemId(int position) {
		// Returns 0 when the element has no integer Id.
		long id = 0;
		try {
			JSONObject json = (JSONObject) getItem(position);
			id = json.getInt("Id");
		} catch (JSONException e) {

		}
		return id;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call and convertView is not used, so no logo,
		// visibility or click listener from an earlier row can carry over.
		View item = View.inflate(context, R.layout.collect_cyclopedia_item, null);
		TextView tv_title = (TextView) item.findViewById(R.id.tv_title);
		ImageView iv_logo = (ImageView) item.findViewById(R.id.iv_logo);
		Button btn_delete = (Button) item.findViewById(R.id.btn_delete);
		
		try {
			JSONObject jo = (JSONObject) getItem(position);
			// Logos that are JSON null are skipped; otherwise the stored path is joined straight
			// onto the host with no separator added.
			if(!jo.getString("Logo").equals("null"))
				ImageUtil.displayImage(context, "http://edu-portal.example" + jo.getString("Logo"), iv_logo);
			tv_title.setText(jo.getString("Name"));
			// Captured as a final local so the click listener deletes this row's entry even if
			// positions shift before the tap.
			final int Id = jo.getInt("Id");
			if(isDeleteMode == true) {
				btn_delete.setVisibility(View.VISIBLE);
				btn_delete.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						RequestParams params = new RequestParams();
						params.put("favid", String.valueOf(Id));
						params.put("userid", userId);
						params.put("type", String.valueOf(3));
						
						client.post("http://edu-portal.example/handler/service.asmx/delete_my_favorite", params, new AsyncHttpResponseHandler(){
							@Override
							public void onSuccess(String content){
								super.onSuccess(content);
								try {
									// The item is removed locally only after the server reports
									// success. The row's own object is removed, wherever it stands
									// by then.
									Utils.JSONRemove(baikeArray, jo);
								} catch (Exception e) {
									e.printStackTrace();
								}
								// Delete mode is switched off once nothing is left to delete,
								// before the rows are redrawn.
								if(baikeArray.length() == 0) {
									isDeleteMode = false;
								}
								notifyDataSetChanged();
							}
							@Override
							public void onFailure(Throwable error, String content){
								super.onFailure(error, content);
								// On failure the local array is left as it was and only a toast is
								// shown.
								Toast.makeText(context, "删除失败!", Toast.LENGTH_SHORT).show();
							}
						});
					}
					
				});
			}else {
				btn_delete.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return item;
	}
}

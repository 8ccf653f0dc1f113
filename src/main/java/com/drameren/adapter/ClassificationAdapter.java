/*
 * Lists institutions from a JSON array in which each element carries an "Organ" object (logo,
 * name, introduction, counts, scholarship, gift) and an "Info" object (network and course names
 * and counts). getView reuses rows through a ViewHolder tag and fills each field from these two
 * objects, showing or hiding the scholarship and gift lines per row. In delete mode each row gets
 * a button that removes the institution from the user's server favorites with type 1, and on
 * success from the local array too. Callers toggle delete mode with setDeleteMode followed by
 * notifyDataSetChanged, and a successful delete that empties the list switches it off.
 */
package com.drameren.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
 * 分类项适配
 * 
 * 
 */
public class ClassificationAdapter extends BaseAdapter {
	private JSONArray organArray;
	private Context context;
	private boolean isDeleteMode = false;
	private AsyncHttpClient client = new AsyncHttpClient();
	/**
	 * Read once in the constructor, this stays "0" unless a login flag and a non-empty user_gid
	 * are stored in user_info.
	 */
	private String userId = "0";
	
	public ClassificationAdapter(Context context, JSONArray array) {
		
		this.context = context;
		this.organArray = array;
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
		return organArray.length();
	}

	@Override
	public Object getItem(int index) {
		JSONObject object = null;
		try {

			// Out-of-range positions and non-object elements print a trace and give null.
			object = organArray.getJSONObject(index);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return object;
	}

	@Override
	public long getItemId(int position) {
		long id = 0L;

		try {
			JSONObject obj = (JSONObject) getItem(position);

			// The id comes from the nested Organ object; a null item or a missing field gives 0.
			id = obj.getJSONObject("Organ").getInt("Id");

		} catch (Exception e) {
			e.printStackTrace();
		}

		return id;
	}

	
	/**
	 * Caches the row's child views in the row tag, so findViewById runs only when a row is first
	 * inflated.
	 */
	class ViewHolder{
		ImageView logoImage;
		TextView titleView;
		TextView introductView;
		TextView courseCountView;
		TextView courseNameView;
		TextView areaCountView;
		TextView areaNameView;
		TextView commentCountView;
		TextView clickCountView;
		LinearLayout prizeLayout;
		TextView priseView;
		LinearLayout giftLayout;
		TextView giftView;
		Button btnDelete;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder=null;
		if(convertView==null){

			convertView=View.inflate(context, R.layout.organization_list_item, null);
			holder=new ViewHolder();
			
			holder.logoImage=(ImageView)convertView.findViewById(R.id.iv_img);
			holder.titleView=(TextView)convertView.findViewById(R.id.tv_titile);
			holder.introductView=(TextView)convertView.findViewById(R.id.tv_title1);
			holder.courseCountView=(TextView)convertView.findViewById(R.id.courseCount);
			holder.courseNameView=(TextView)convertView.findViewById(R.id.course_name);
			holder.clickCountView=(TextView)convertView.findViewById(R.id.clickCount);
			holder.areaCountView=(TextView)convertView.findViewById(R.id.areaCount);
			holder.areaNameView=(TextView)convertView.findViewById(R.id.areaNames);
			holder.commentCountView=(TextView)convertView.findViewById(R.id.commentCount);
			holder.clickCountView=(TextView)convertView.findViewById(R.id.clickCount);
			holder.prizeLayout=(LinearLayout)convertView.findViewById(R.id.ll_item_title3);
			holder.priseView=(TextView)convertView.findViewById(R.id.uu_prise);
			holder.giftLayout=(LinearLayout)convertView.findViewById(R.id.ll_item_title4);
			holder.giftView=(TextView)convertView.findViewById(R.id.uu_gift);
			holder.btnDelete = (Button)convertView.findViewById(R.id.btn_delete);
			convertView.setTag(holder);

		}else{

			holder=(ViewHolder)convertView.getTag();
		}
		
		try {

			JSONObject json = (JSONObject) getItem(position);
			// Final copy of the institution id for this row's delete listener. The listener is set
			// again on every bind, so a recycled row always deletes the entry it now shows.
			final int Id = json.getJSONObject("Organ").getInt("Id");
			
			if(isDeleteMode == true) {
				holder.btnDelete.setVisibility(View.VISIBLE);
				holder.btnDelete.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						RequestParams params = new RequestParams();
						params.put("favid", String.valueOf(Id));
						params.put("userid", userId);
						params.put("type", String.valueOf(1));
						
						client.post("http://edu-portal.example/handler/service.asmx/delete_my_favorite", params, new AsyncHttpResponseHandler(){
							@Override
							public void onSuccess(String content){
								super.onSuccess(content);
								try {
									// The item is removed locally only after the server reports
									// success. The row's own object is removed, wherever it stands
									// by then.
									Utils.JSONRemove(organArray, json);
								} catch (Exception e) {
									e.printStackTrace();
								}
								// With nothing left, delete mode is switched off before the rows
								// are redrawn.
								if(organArray.length() == 0) {
									isDeleteMode = false;
								}
								notifyDataSetChanged();
							}
							@Override
							public void onFailure(Throwable error, String content){
								super.onFailure(error, content);
								// A failed request keeps the item in the array and only shows a
								// toast.
								Toast.makeText(context, "删除失败!", Toast.LENGTH_SHORT).show();
							}
						});
					}
					
				});
			}else {
				// Hidden explicitly because a recycled row may still show the button from delete
				// mode.
				holder.btnDelete.setVisibility(View.GONE);
			}

			// The stored logo path is joined to the host after a slash.
			ImageUtil.displayImage(context,
					"http://edu-portal.example/" + json.getJSONObject("Organ")
							.getString("Logo"), holder.logoImage);
			holder.titleView.setText(json.getJSONObject("Organ").getString("Name"));
			holder.introductView.setText(json.getJSONObject("Organ").getString("Introduct"));
			// Counts are shown in parentheses, for example a Click of 12 becomes "(12)".
			holder.clickCountView.setText("("+json.getJSONObject("Organ")
					.getInt("Click")+")");
			holder.commentCountView.setText("("+json.getJSONObject("Organ")
					.getInt("Comment")+")");

			// Any non-zero scholarship shows the prize line with the amount as a double, so 100
			// renders as "100.0" before the currency suffix. Zero hides the line, so a recycled
			// row does not keep an earlier value.
			if (json.getJSONObject("Organ").getDouble("Scholarship") != 0) {
				holder.prizeLayout.setVisibility(View.VISIBLE);
				holder.priseView.setText("悠学宝报名享悠悠奖学金"
						+ json.getJSONObject("Organ").getDouble("Scholarship")
						+ "元");

			} else {
				holder.prizeLayout.setVisibility(View.GONE);
			}

			// getString returns a JSON null as the text "null", so only real text shows the gift
			// line.
			if (json.getJSONObject("Organ").getString("Gift")
					.equals("null") == false) {
				holder.giftLayout.setVisibility(View.VISIBLE);
				holder.giftView.setText(json.getJSONObject("Organ").getString(
						"Gift"));
			} else {
				holder.giftLayout.setVisibility(View.GONE);
			}

			// Network and course names come from the Info object, each prefixed with a full-width
			// colon.
			holder.areaNameView.setText("："
					+ json.getJSONObject("Info")
							.getString("NetworkNames"));
			holder.courseNameView.setText("："
					+ json.getJSONObject("Info").getString("CourseNames"));
			
			holder.areaCountView.setText("("+json.getJSONObject("Info")
					.getInt("NetworkCount")+")");
			
			holder.courseCountView.setText("("+json.getJSONObject("Info")
					.getInt("CourseCount")+")");

		} catch (Exception e) {
			// A missing field stops the filling at that point, and the later fields keep whatever
			// the reused row held.
			e.printStackTrace();
		}

		return convertView;
	}
}

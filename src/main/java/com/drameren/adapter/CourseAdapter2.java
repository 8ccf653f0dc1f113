/*
 * Backs a list of booked-course JSON objects, building each row in getView. Type 2 or 3 rows use
 * the timed layout, and every other row uses the plain one. Each row shows an order date cut from
 * BookDate, along with prices, scholarship, gift and mark flags. In delete mode, each row's button
 * posts the entry's BookId and the user id to the booked-course delete endpoint. On success the
 * entry is removed from the same array that getCount reads, and notifyDataSetChanged rebuilds the
 * rows.
 */
package com.drameren.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Paint;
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
import com.drameren.control.CountDownView;
import com.drameren.util.ImageUtil;
import com.drameren.util.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseAdapter2 extends BaseAdapter {

	private Context context;
	private JSONArray courseArray;
	
	private boolean isDeleteMode = false;
	private AsyncHttpClient client = new AsyncHttpClient();
	
	/**
	 * Parses StartTime and EndTime of timed rows with the pattern year-month-day
	 * hours:minutes:seconds. Any other shape throws and is caught in getView.
	 */
	private SimpleDateFormat format;
	
	/**
	 * The userid sent with deletes. It is "0" unless the logged-in flag is set and user_gid is
	 * non-empty.
	 */
	private String userId="0";
	
	public CourseAdapter2(Context context,JSONArray courseArray) {
		this.context = context;
		this.courseArray = courseArray;
		format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		
		SharedPreferences sp = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
		// A logged-in user whose stored gid is empty still sends "0".
		if(sp.getBoolean("user_is_login", false)) {
			if(!sp.getString("user_gid", "").isEmpty())
				userId = sp.getString("user_gid", "0");
		}	
	}
	
	public boolean isDeleteMode() {
		return isDeleteMode;
	}

	public void setDeleteMode(boolean isDeleteMode) {
		// Read in getView, so the change shows only after the list redraws.
		this.isDeleteMode = isDeleteMode;
	}

	@Override
	public int getCount() {
		return courseArray.length();
	}

	@Override
	public Object getItem(int position) {
		Object obj = null;
		try {
			// An out-of-range index yields null, since the JSONException is discarded.
			obj = courseArray.get(position);
		} catch (JSONException e) {
		}
		
		return obj;
	}
	
	@Override
	public long getItemId(int position) {
		long id = 0;
		try {
			// Returns 0 when Id is absent or not an integer.
			id = ((JSONObject)getItem(position)).getInt("Id");
			
		} catch (JSONException e) {
		}
		return id;
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		try {
			// A new holder and a new inflated row are created on each call, replacing convertView.
			ViewHolder holder = new ViewHolder();
	        
			JSONObject curObj = (JSONObject)getItem(position);
			if(curObj.getInt("Type") == 2 || curObj.getInt("Type") == 3) {
				convertView = View.inflate(context, R.layout.my_timeshop_item, null);
			} else {
				convertView = View.inflate(context, R.layout.my_free_listen_item, null); // 加载全布局
			}
			
            // The delete key is BookId, while the row tag at the end uses Id. A row needs both
            // fields to be built fully.
            final int Id = curObj.getInt("BookId");
			holder.btnDelete = (Button) convertView.findViewById(R.id.btn_delete);
			
			if(isDeleteMode) {
				holder.btnDelete.setVisibility(View.VISIBLE);
				
				holder.btnDelete.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						RequestParams params = new RequestParams();
						// Only bookid and userid are sent, with no type field.
						params.put("bookid", String.valueOf(Id));
						params.put("userid", userId);
	
						client.post("http://api.example/handler/service.asmx/delete_my_booked_course", params, new AsyncHttpResponseHandler() {
							@Override
							public void onSuccess(String content) {
								super.onSuccess(content);

								try {
									// The entry is removed locally only after the server reports
									// success.
									Utils.JSONRemove(courseArray, curObj);
								} catch (Exception e) {
									e.printStackTrace();
								}
								
								if(courseArray.length() == 0)
								{
									// An emptied list switches delete mode off, so later rows show
									// no delete button.
									isDeleteMode = false;
								}
								notifyDataSetChanged();
							}
							
							@Override
							public void onFailure(Throwable error, String content) {
								super.onFailure(error, content);
								Toast.makeText(context, "删除失败!", Toast.LENGTH_SHORT).show();
							}
						});
						
					}
				});
			} else {
				holder.btnDelete.setVisibility(View.GONE);
			}

			holder.courseImg = (ImageView) convertView.findViewById(R.id.course_logo);
			holder.courseTitle = (TextView) convertView.findViewById(R.id.course_title);
			holder.organName = (TextView) convertView.findViewById(R.id.organ_name);
			holder.fenQiFlag = (ImageView) convertView.findViewById(R.id.flag_fen);
			holder.lFxFlag = (ImageView) convertView.findViewById(R.id.flag_ling);
			holder.buFlag = (ImageView) convertView.findViewById(R.id.flag_bu);
			holder.uuPrice = (TextView) convertView.findViewById(R.id.uu_price);
			holder.orginPrice = (TextView) convertView.findViewById(R.id.orgin_price);
			holder.priseIcon = (ImageView) convertView.findViewById(R.id.prise_img);
			holder.priseTxt = (TextView) convertView.findViewById(R.id.prise_txt);
			holder.giftIcon = (ImageView) convertView.findViewById(R.id.gift_img);
			holder.giftTxt = (TextView) convertView.findViewById(R.id.gift_txt);
			holder.bookDate = (TextView) convertView.findViewById(R.id.date);
			holder.priseGiftLayout = (LinearLayout) convertView.findViewById(R.id.prise_gift_layout);
			holder.divider = convertView.findViewById(R.id.divider);
			holder.timeCounterTxt = (CountDownView)convertView.findViewById(R.id.timer);
			
			// A blank Logo skips loading. Otherwise the path is appended to the API host.
			if(curObj.getString("Logo") != null && !curObj.getString("Logo").equals("") ) {
				ImageUtil.displayImage(context, "http://api.example" + curObj.getString("Logo"), holder.courseImg);	
			}
			holder.courseTitle.setText(curObj.getString("Name"));
			holder.organName.setText(curObj.getString("OrganName"));
			
			// Flags start hidden so that each row shows only its own Mark tokens.
			holder.lFxFlag.setVisibility(View.GONE);
			holder.fenQiFlag.setVisibility(View.GONE);
			holder.buFlag.setVisibility(View.GONE);
            
			// A JSON null reads as "null" and skips the loop. For example, "2,7" shows fenQiFlag
			// and buFlag. Any token other than "1" or "2", even an empty one, shows buFlag.
			if(!curObj.getString("Mark").equals("null")) {
				String[] flags = curObj.getString("Mark").split(",");
				
				if(flags != null) {
					for(String flag : flags) {
						if(flag.equals("1")) {
							holder.lFxFlag.setVisibility(View.VISIBLE);
						}
						else if(flag.equals("2")) {
							holder.fenQiFlag.setVisibility(View.VISIBLE);
						}
						else {
							holder.buFlag.setVisibility(View.VISIBLE);
						}
					}
				}				
			}		
			holder.organName.setText(curObj.getString("OrganName"));
			
			// substring(0, 10) keeps the first ten characters, the day part under the parse
			// pattern. A shorter BookDate throws, and the catch skips the rest of the row.
			holder.bookDate.setText("下单时间：" + curObj.getString("BookDate").substring(0, 10));
			
			boolean doShow = false;
			// 是否显示奖学金、赠品
			holder.priseIcon.setVisibility(View.GONE);
			holder.priseTxt.setVisibility(View.GONE);
			// A Scholarship of 0 or below leaves the scholarship line hidden.
			if(curObj.getDouble("Scholarship") > 0) {
				holder.priseIcon.setVisibility(View.VISIBLE);
				holder.priseTxt.setVisibility(View.VISIBLE);
				holder.priseTxt.setText("悠学宝报名享悠悠奖学金" + curObj.getString("Scholarship")+ "元");
				doShow = true;
			}
			
			holder.giftIcon.setVisibility(View.GONE);
			holder.giftTxt.setVisibility(View.GONE);
			// Only JSON null hides the gift line here, so a Gift of "0" is shown as text.
			if(curObj.getString("Gift") != null && !curObj.getString("Gift").equals("null")) {
				holder.giftIcon.setVisibility(View.VISIBLE);
				holder.giftTxt.setVisibility(View.VISIBLE);
				holder.giftTxt.setText(curObj.getString("Gift"));
				doShow = true;
			}
			
			holder.orginPrice.setText(String.valueOf(curObj.getDouble("MarketPrice")) + "元");
			// Replaces all paint flags with strike-through only.
			holder.orginPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			holder.uuPrice.setText(String.valueOf(curObj.getDouble("UUPrice")));

			// 显示限时购剩余时间
		    if(curObj.getInt("Type") == 2 || curObj.getInt("Type") == 3) {
		    	// Timed rows read StartTime and EndTime, not the OpenDate and CloseDate fields.
		    	Date openData = format.parse(curObj.getString("StartTime"));
		    	Date closeData = format.parse(curObj.getString("EndTime"));
				holder.timeCounterTxt.setDateRange(openData, closeData);	
		    } 
		    
			// The divider is dropped under the final row only.
			if(position == getCount() - 1) {
				holder.divider.setVisibility(View.GONE);
			} else {
				holder.divider.setVisibility(View.VISIBLE);
			}
			
			// The container is shown only if the scholarship or gift line was turned on.
			if(doShow) {
				holder.priseGiftLayout.setVisibility(View.VISIBLE);
			} else {
				holder.priseGiftLayout.setVisibility(View.GONE);
			}
			
			
			
			// Stores Id and Type on the row view under resource-id keys.
			convertView.setTag(R.id.course_id, curObj.getInt("Id"));
			convertView.setTag(R.id.type, curObj.getInt("Type"));
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// After an exception, returns whatever row was reached, partly filled or the incoming
		// convertView.
		return convertView;
	}
	
	/**
	 * Collects one row's views for a single getView call and is never kept afterward.
	 */
	class ViewHolder {
		
		public CountDownView timeCounterTxt;
		
		public Button btnDelete;
		
		public ImageView courseImg;
		
		public TextView courseTitle;
		
		public TextView organName;
		
		public ImageView fenQiFlag;
		
		public ImageView lFxFlag;
		
		public ImageView buFlag;
		
		public TextView uuPrice;
		
		public TextView orginPrice;
		
		public ImageView priseIcon;
		
		public TextView priseTxt;
		
		public TextView bookDate;
		
		public ImageView giftIcon;
		
		public TextView giftTxt;
		
		public View priseGiftLayout;
		
		public View divider;
		
	}

}

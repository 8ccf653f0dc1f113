/*
 * Binds a JSONArray of order objects to list rows, reusing row views through a ViewHolder stored
 * as each row's tag. getView fills a row from the order's fields and wires its handlers. A row
 * click opens a course screen chosen by CourseType, the ask button dials the order's phone, the
 * claim button opens the bonus screen, and the delete button opens a confirm dialog. On confirm,
 * delete posts the order Id through the adapter's one HTTP client. On a "y" reply it removes that
 * order object from the same array the adapter reads, then calls notifyDataSetChanged so the list
 * redraws.
 */
package com.drameren.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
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
import com.drameren.control.CircleLogoView;
import com.drameren.util.ImageUtil;
import com.drameren.util.Utils;
import com.drameren.view.ApplyBonusDetailActivity;
import com.drameren.view.FreeListenDetailActivity;
import com.drameren.view.TimeshopDetailActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderAdapter extends BaseAdapter {

	/**
	 * The caller's array itself, not a copy, so a successful delete changes it in place and
	 * getCount shrinks with it.
	 */
	private JSONArray orderArray;
	private Context context;
	/**
	 * One client per adapter, reused for every delete request.
	 */
	private AsyncHttpClient client = new AsyncHttpClient();

	public OrderAdapter(JSONArray array, Context context) {
		this.orderArray = array;
		this.context = context;
	}

	@Override
	public int getCount() {

		return orderArray.length();
	}

	@Override
	public Object getItem(int position) {
		// Stays null when the position is out of range or the entry is not an object; callers cast
		// it, so getItemId falls back to 0 and getView's catch absorbs the NullPointerException.
		JSONObject object = null;
		try {
			object = orderArray.getJSONObject(position);
		} catch (Exception e) {
		}
		return object;
	}

	@Override
	public long getItemId(int position) {
		long id = 0;
		try {
			// Taken from the order's "Id" field; a null item, a missing field or a non-numeric
			// value all leave 0.
			id = ((JSONObject) getItem(position)).getLong("Id");
		} catch (Exception e) {
		}
		return id;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		// A row is inflated only when no recycled view is offered. Recycled rows keep their last
		// text, visibility and listeners, which is why the binding below resets each flag, layout
		// and listener it may change.
		if (convertView == null) {

			convertView = View.inflate(context, R.layout.mine_order_item, null);
			holder = new ViewHolder();
			holder.bookDate = (TextView) convertView
					.findViewById(R.id.tv_bookdate);
			holder.gp_layout = convertView.findViewById(R.id.prise_gift_layout);

			holder.courseLogo = (ImageView) convertView
					.findViewById(R.id.iv_order_logo);
			holder.courseName = (TextView) convertView
					.findViewById(R.id.course_title);
			holder.flag_layout = convertView.findViewById(R.id.flag_layout);
			holder.flagBu = (ImageView) convertView.findViewById(R.id.flag_bu);
			holder.flagFen = (ImageView) convertView.findViewById(R.id.flag_fen);
			holder.flagLing = (ImageView) convertView.findViewById(R.id.flag_ling);
			holder.gift_layout = convertView.findViewById(R.id.gift);
			holder.gift = (TextView) convertView.findViewById(R.id.gift_txt);
			holder.prise_layout = convertView.findViewById(R.id.prise);
			holder.prise = (TextView) convertView.findViewById(R.id.prise_txt);
			holder.organLogo = (CircleLogoView) convertView
					.findViewById(R.id.iv_order);
			holder.organName = (TextView) convertView
					.findViewById(R.id.tv_order_title);
			holder.status = (TextView) convertView
					.findViewById(R.id.tv_order_reserve);
			holder.uuPrice = (TextView) convertView
					.findViewById(R.id.uu_price);
			
			holder.deleteOrderBtn = (Button) convertView.findViewById(R.id.delete_order_btn);
			holder.askBtn = (Button) convertView.findViewById(R.id.refrer_order_btn);
			holder.applyBtn = (Button) convertView.findViewById(R.id.apply_order_btn);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		try {
			final JSONObject object = (JSONObject) getItem(position);
			// substring keeps the first ten characters of BookDate; a shorter value throws
			// StringIndexOutOfBoundsException, caught at the end, and the rest of the row is left
			// unbound.
			holder.bookDate
					.setText("下单时间："
							+ object.getString("BookDate").substring(0,
									10));
			//设置图标
			ImageUtil.displayImage(context,
					"http://api.example"
							+ object.getString("CourseLogo"),
					holder.courseLogo);
			// Both logo fields are relative paths joined to the same server prefix before being
			// loaded into the image views.
			ImageUtil.displayImage(context,
					"http://api.example"
							+ object.getString("OrganLogo"),
					holder.organLogo);
			//设置名称
			holder.courseName.setText(object.getString("CourseName"));
			holder.organName.setText(object.getString("OrganName"));
			//设置价格
			holder.uuPrice.setText(String.valueOf(object.getDouble("UUPrice")));
			// Status values 1 through 6 each have their own label; any other value, including 0 or
			// a negative number, gets the last label.
			if (object.getInt("Status") == 1) {
				holder.status.setText("已提交");
			} else if (object.getInt("Status") == 2) {
				holder.status.setText("处理中");
			} else if (object.getInt("Status") == 3) {
				holder.status.setText("成交");
			} else if (object.getInt("Status") == 4) {
				holder.status.setText("失败");
			} else if (object.getInt("Status") == 5) {
				holder.status.setText("已缴费");
			} else if (object.getInt("Status") == 6) {
				holder.status.setText("申领中");
			} else {
				holder.status.setText("完成");
			}
			//礼品/奖金
			holder.gp_layout.setVisibility(View.GONE);
			// Both are hidden first so a recycled row does not keep an earlier order's prize;
			// gp_layout is shown again if either the prize or the gift is present.
			holder.prise_layout.setVisibility(View.GONE);
			// Only a positive Prise shows the prize line; 0 or a negative value keeps it hidden.
			if (object.getDouble("Prise") > 0) {
				holder.gp_layout.setVisibility(View.VISIBLE);
				holder.prise_layout.setVisibility(View.VISIBLE);
				holder.prise.setText("悠学宝报名享悠悠奖学金"
						+ object.getDouble("Prise") + "元");
			}
			holder.gift_layout.setVisibility(View.GONE);
			// getString turns a JSON null into the text "null", so a null Gift counts as absent;
			// an empty string still shows the gift layout with empty text.
			if (!object.getString("Gift").equals("null")) {
				holder.gp_layout.setVisibility(View.VISIBLE);
				holder.gift_layout.setVisibility(View.VISIBLE);
				holder.gift.setText(object.getString("Gift"));
			}
			//Mark 以逗号分隔：1 显示零标记，2 显示分标记，其余显示补标记
			holder.flag_layout.setVisibility(View.GONE);
			holder.flagLing.setVisibility(View.GONE);
			holder.flagFen.setVisibility(View.GONE);
			holder.flagBu.setVisibility(View.GONE);
			if (!object.getString("Mark").equals("null")) {
				holder.flag_layout.setVisibility(View.VISIBLE);
				// Example: "1,3" splits into "1" and "3", showing flagLing and, through the else
				// branch, flagBu. An empty Mark splits into one empty string and shows flagBu.
				String[] marks = object.getString("Mark").split(",");
				if (marks != null) {
					for (String mark : marks) {
						if (mark.equals("1")) {
							holder.flagLing.setVisibility(View.VISIBLE);
						} else if (mark.equals("2")) {
							holder.flagFen.setVisibility(View.VISIBLE);
						} else {
							holder.flagBu.setVisibility(View.VISIBLE);
						}
					}
				}
			}
			
			// isNull is true for a missing key as well as a JSON null, so both become an empty
			// phone and the ask button shows a toast instead of dialing.
			final String phone = object.isNull("Phone") ? "" : object.getString("Phone");
			final int type = object.getInt("CourseType");
			final long organId = object.getLong("OrganId");
			final long courseId = object.getLong("CourseId");
			final long Id = object.getLong("Id");
			final String organName = object.getString("OrganName");
			final String courseName = object.getString("CourseName");
			final String bookDate = object.getString("BookDate");
			final String openDate = object.getString("OpenDate");
			
			convertView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// CourseType 2 or 3 opens TimeshopDetailActivity; any other value opens
					// FreeListenDetailActivity. Both get the course id under "id".
					if (type == 2 || type == 3) {
						Intent intent = new Intent(context,
								TimeshopDetailActivity.class);
						intent.putExtra("id", courseId);
						context.startActivity(intent);
					} else {
						Intent intent = new Intent(context,
								FreeListenDetailActivity.class);
						intent.putExtra("id", courseId);
						context.startActivity(intent);
					}
				}
			});
			
			holder.deleteOrderBtn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Uses the position from bind time; delete() removes that order's own
					// object when the reply comes.
					showDeleteDialog(context, position);
				}
			});
			
			holder.askBtn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (phone.isEmpty()) {
						Toast.makeText(context, "没有机构联系方式", Toast.LENGTH_SHORT)
								.show();
					} else {
						// ACTION_CALL places the call at once rather than opening the dialer,
						// which Android allows only with the CALL_PHONE permission.
						Intent intent = new Intent(
								Intent.ACTION_CALL, Uri.parse("tel:" + phone));
						context.startActivity(intent);
					}
				}
			});
			// Only status 1 opens the claim screen, passing the order's ids, names and dates.
			// Other statuses show their text on a disabled button with no listener.
			if (object.getInt("ApplyStatus") == 1) {
				 holder.applyBtn.setText("点评领奖金");
				 holder.applyBtn.setEnabled(true);
				 holder.applyBtn.setOnClickListener(new OnClickListener() {
					 
					 @Override
					 public void onClick(View v) 
					 {
						 Intent intent = new Intent(context, ApplyBonusDetailActivity.class);
						 intent.putExtra("bookid", Id);
						 intent.putExtra("organid", organId);
						 intent.putExtra("courseid", courseId);
						 intent.putExtra("organname", organName);
						 intent.putExtra("coursename", courseName);
						 intent.putExtra("bookdate", bookDate);
						 intent.putExtra("opendate", openDate);
						 context.startActivity(intent);
					 }
				});
			} else {
				holder.applyBtn.setEnabled(false);
				// The listener must be cleared because a recycled row may still hold the claim
				// listener from a status-1 order.
				holder.applyBtn.setOnClickListener(null);
				// ApplyStatus 2 and 3 have their own labels; any other value besides 1 gets the
				// failure label.
				if (object.getInt("ApplyStatus") == 2) {
					holder.applyBtn.setText("申领中");
				} else if (object.getInt("ApplyStatus") == 3) {
					holder.applyBtn.setText("申领成功");
				} else {
					holder.applyBtn.setText("申领失败");
				}
			}
			
		} catch (Exception e) {
			// A missing or mistyped field stops binding at that step, and the row is still
			// returned partly filled, possibly with values left over from its previous order.
			e.printStackTrace();
		}
		return convertView;
	
	}
	
	/**
	 * show() runs before setContentView, so the dialog's window already has its content when the
	 * custom layout replaces it; the buttons are then looked up in that window.
	 */
	private void showDeleteDialog(Context context, final int position) {
		LinearLayout layout = (LinearLayout) View.inflate(context,
			   R.layout.dialog_end, null);
		   TextView title =  (TextView) layout.findViewById(R.id.dlg_title);
		   title.setText("是否删除该订单？");
		   final AlertDialog dlg = new AlertDialog.Builder(context).create();
		   dlg.show();	   
		   dlg.setCanceledOnTouchOutside(true);
		   Window window = dlg.getWindow();
	
		   window.setContentView(layout);
		
		   Button btn_sure = (Button) window.findViewById(R.id.btn_sure);
		   btn_sure.setOnClickListener(new OnClickListener() {
			   @Override
			   public void onClick(View v) {
				   // delete only starts the asynchronous request, so the dialog closes at once
				   // without waiting for the reply.
				   delete(position);
				   dlg.cancel();
			   }
		   });
		
		   Button btn_cancle = (Button) window.findViewById(R.id.btn_cancle);
		   btn_cancle.setOnClickListener(new OnClickListener() {
			   @Override
			   public void onClick(View v) {
				   dlg.cancel();		
			   }
		   });	
	}
	
	//删除订单
	protected void delete(final int position) {
		// Sends the order Id, or "0" when it cannot be read. Only a body of exactly "y" removes
		// the entry and refreshes the list. Any other reply or a network failure leaves the list
		// unchanged.
		final Object order = getItem(position);
		RequestParams params = new RequestParams();
		params.put("id", String.valueOf(getItemId(position)));
		// The handler is created on the UI thread from the dialog click, so its callbacks come
		// back on that thread, where they can show toasts and call notifyDataSetChanged.
		client.post("http://api.example/handler/service.asmx/delete_order", params, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				// The comparison is exact: "Y" or "y" followed by a newline counts as a failure.
				if(content.equals("y")){
					Toast.makeText(context,"删除成功!", Toast.LENGTH_SHORT).show();
					try {
						Utils.JSONRemove(orderArray, order);		
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Runs even if the removal threw, so the list redraws from whatever the array
					// then holds.
					notifyDataSetChanged();	
				}else{
					Toast.makeText(context,"删除失败，请稍后再试!", Toast.LENGTH_SHORT).show();
				}
			}
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				Toast.makeText(context,"删除失败，请稍后再试!", Toast.LENGTH_SHORT).show();
			}
		});
	}
		
	/**
	 * Caches each row's looked-up views so rebinding a recycled row skips findViewById.
	 */
	private class ViewHolder {
		public TextView bookDate;
		public CircleLogoView organLogo;
		public TextView organName, courseName;
		public TextView status;
		public TextView prise;
		public TextView gift;
		public TextView uuPrice;
		public ImageView courseLogo, flagBu, flagFen, flagLing;
		public View gp_layout, gift_layout, prise_layout, flag_layout;
		public Button deleteOrderBtn, askBtn, applyBtn;
	}
}

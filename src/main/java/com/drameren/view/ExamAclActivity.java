/*
 * Shows the exam calendar as one flat list in which each month's header row is followed by that
 * month's exams. getData posts to the service, then appends every month string to both group and
 * child, and every exam object, as JSON text, to child only. The adapter tells a header from an
 * exam by whether the row's string is in group. Tapping an exam name opens the detail page with
 * the exam id when the exam has an encyclopedia entry, and otherwise shows a toast.
 */
package com.drameren.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.jallero.drameren.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 考试日历
 */
public class ExamAclActivity extends Activity {
	private ImageView iv_back;// 返回键
	private List<String> group = null;// 存放月份
	/**
	 * Rows of the list in display order, with month strings mixed among exam JSON strings.
	 */
	private List<String> child = null;// 可变长度的子列表
	private ListView lv_examacl;
	private Myadapter adapter;
	AsyncHttpClient client = new AsyncHttpClient();
	private TextView countView;//考试数
	/**
	 * Reused for each tap that opens a detail page.
	 */
	private Intent intent;//跳转意图

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exam_cal);
		init();
	}

	private void init() {
		group = new ArrayList<String>();
		child = new ArrayList<String>();
		lv_examacl = (ListView) findViewById(R.id.list_examcal);
		// child is handed to the adapter itself, so rows appended to it later appear once
		// notifyDataSetChanged runs.
		adapter = new Myadapter(this, child,group);
		lv_examacl.setAdapter(adapter);
		// 返回键
		iv_back = (ImageView) findViewById(R.id.iv_back_exam);
		iv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		countView = (TextView) findViewById(R.id.countView);
		// 获取考试日历数据
		getData();
	}

	private void getData() {
		client.post("http://service.example/handler/service.asmx//get_exam_date_list",new AsyncHttpResponseHandler(){

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				Log.e("content+++++++++++++++++", content);
				try {
					JSONObject jsonObject = new JSONObject(content);
					JSONArray jsonArray = jsonObject.getJSONArray("examList");
					for (int i = 0; i < jsonArray.length(); i++) {
						String month = String.valueOf(jsonArray.getJSONObject(i).getInt("Month"));
						group.add(month);
						// For a reply in which month 3 holds exams a and b and month 4 holds none,
						// child becomes 3, a, b, 4 and group becomes 3, 4; a month with no exams
						// shows only its header.
						child.add(month);//存放同月份数据
						// 有的月份没有考试
						JSONArray examList = jsonArray.getJSONObject(i).getJSONArray("ExamList");
						for(int j=0;j<examList.length();j++){
							child.add(examList.getJSONObject(j).toString());
						}
					}
					// The count comes from the top level of the reply, not from the number of
					// rows.
					countView.setText(String.valueOf(jsonObject.getInt("count")));
					adapter.notifyDataSetChanged();//要及时更新
				} catch (Exception ex) {
					ex.printStackTrace();
					Toast.makeText(ExamAclActivity.this, "获取考试日历失败", Toast.LENGTH_SHORT).show();
				}
				
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				Toast.makeText(ExamAclActivity.this, "获取考试日历失败", Toast.LENGTH_SHORT).show();
			}

		});

	}
		

	/**
	 * Maps 1 to 11 to English month names; any other string, including 12, returns December.
	 */
	private String getMonthEN(String month) {
		String monthEN = "";
		monthEN = month.equals("1") ? "January" : month.equals("2") ? "February"
				: month.equals("3") ? "March" : month.equals("4") ? "April"
						: month.equals("5") ? "May" : month.equals("6") ? "June"
								: month.equals("7") ? "July"
										: month.equals("8") ? "August"
												: month.equals("9") ? "September"
														: month.equals("10") ? "October"
																: month.equals("11") ? "November"
																		: "December";
		return monthEN;
	}

	/**
	 * 自定义adapter
	 */
	class Myadapter extends ArrayAdapter<String> {
		/**
		 * Month strings used to classify rows. It is the activity's group list, so it sees the
		 * months getData adds.
		 */
		List<String> group = null;

		public Myadapter(Context context, List<String> objects,List<String>group) {
			super(context,0,objects);
			this.group=group;
		}
		
		@Override
		public boolean isEnabled(int position) {
			// Month header rows cannot be selected.
			return group.contains(getItem(position)) ? false : super
					.isEnabled(position);
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View v;
			// A row is a header when its string equals a month; exam rows are JSON object text
			// starting with a brace, so they cannot equal a number string.
			if (group.contains(getItem(position))) { // 显示第一个列表项，月份
				v = LayoutInflater.from(getContext()).inflate(
						R.layout.exam_cal_item1, null);
				((TextView) v.findViewById(R.id.tv_exam_yue)).setText(getItem(position) +"月");
				((TextView) v.findViewById(R.id.tv_exam_english)).setText(getMonthEN(getItem(position)));
			} else { // 显示列表项内容
				v = LayoutInflater.from(getContext()).inflate(
						R.layout.eaxm_cal_item2, null);
				// 有的月份没有考试，所以不一定有第二个或者多个孩子节点
				try {
					// If any key is missing, the exception is only printed, so the row keeps
					// whatever was set before the error and may have no click listener.
					JSONObject jsonObject = new JSONObject(getItem(position));
					((TextView) v.findViewById(R.id.tv_exam_time))
							.setText(jsonObject.getString("ExamTime"));
					((TextView) v.findViewById(R.id.tv_exam_name))
							.setText(jsonObject.getString("Name"));
					((TextView) v.findViewById(R.id.tv_exam_name)).setTag(String.valueOf(jsonObject.getInt("ExamId")));
					((TextView) v.findViewById(R.id.tv_apply_time))
							.setText(jsonObject.getString("EnterTime"));
					
					//监听百科
					boolean isBaike=jsonObject.getBoolean("IsBaiKe");
					// The listener reads the exam id back from the tag set just above.
					addListener(v,isBaike);
				} catch (Exception ex) {
					ex.printStackTrace();
				}

			}
			return v;
		}
		
		/**
		 * 监听百科
		 * @param v 视图
		 * @param isBaike 是否有百科
		 */
		public void addListener(View v,final boolean isBaike){
			final TextView tv_exam_name=(TextView)v.findViewById(R.id.tv_exam_name);
			tv_exam_name.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(isBaike){
						intent=new Intent(ExamAclActivity.this,ExamAalDetailActivity.class);
						// Here v is the tapped name view, whose tag holds the ExamId as a string;
						// the detail page reads it as the id extra.
						intent.putExtra("id",Integer.parseInt(v.getTag().toString()));
						startActivity(intent);
					}else{
						Toast.makeText(ExamAclActivity.this, "该考试暂无百科介绍!", Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}

}

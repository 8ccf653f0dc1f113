/*
 * Lists courses of type 2 page by page in a pull-to-refresh list and opens a course's detail when
 * its row is tapped. init wires the back and search buttons, then calls setRefreshing, whose
 * refresh callback loads the first page. Pull-down resets page to 1 so getCourseList rebuilds the
 * list, while pull-up requests the next page and appends it. page, courseArray and adapter are
 * shared across the response callbacks.
 */
package com.drameren.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.jallero.drameren.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.drameren.adapter.CourseAdapter;

import org.json.JSONArray;

public class TimeShopActivity extends Activity implements PullToRefreshBase.OnRefreshListener2<ListView>{
	/**
	 * Used to launch SearchActivity from the search button.
	 */
	private Intent intent = null;
	private ImageView iv_back, iv_search;
	private PullToRefreshListView lv_timeshopping;
	AsyncHttpClient client = new AsyncHttpClient();
	/**
	 * Rows gathered across pages; the adapter created on page 1 reads this same array.
	 */
	private JSONArray courseArray;
	private int page = 1;
	private CourseAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.timeshopping_list);
		init();
	}

	private void init() {
		iv_back = (ImageView) findViewById(R.id.iv_acc_backbtn);
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		iv_search = (ImageView) findViewById(R.id.iv_acc_search);
		iv_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				intent = new Intent(TimeShopActivity.this,
						SearchActivity.class);
				startActivity(intent);
			}
		});
		
		lv_timeshopping = (PullToRefreshListView) findViewById(R.id.lv_timeshopping);
		lv_timeshopping.setOnRefreshListener(this);
		lv_timeshopping.setOnItemClickListener(new ItemClickListener());
		// Starting a refresh here loads the first page, since init never calls getCourseList
		// directly.
		lv_timeshopping.setRefreshing();
	}

	/**
	 * 获取课程列表
	 */
	private void getCourseList() {
		RequestParams params = new RequestParams();
		// The course type is fixed at 2 for this screen.
		params.put("type", String.valueOf(2));
		params.put("page", String.valueOf(page));
		client.post("http://api.example/handler/service.asmx//get_course_list_by_type", params, new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						try {
							// A body that is not a JSON array throws here, leaving page and list as
							// they are.
							JSONArray jsonArray = new JSONArray(content);
							// Compare, then increment. Page 1 starts a fresh array and adapter, and
							// later pages append to it. page advances on every parsed response,
							// including an empty one.
							if (page++ == 1) {
								courseArray = new JSONArray();
								adapter = new CourseAdapter(TimeShopActivity.this, courseArray);
								lv_timeshopping.setAdapter(adapter);
							}
							// New rows go after the existing ones. An empty first page still
							// leaves a fresh, empty adapter.
							for (int i = 0; i < jsonArray.length(); i++) {
								courseArray.put(courseArray.length(),
										jsonArray.getJSONObject(i));
							}
							// adapter exists here because page starts at 1, so the first parsed
							// response builds it.
							adapter.notifyDataSetChanged();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						Log.i("FreeListenActivity->getCourseList", "获取列表失败");
					}

					@Override
					public void onFinish() {
						super.onFinish();
						// Runs after both success and failure, so the spinner always stops.
						lv_timeshopping.onRefreshComplete();
					}
				});
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		page = 1;
		getCourseList();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		getCourseList();
	}
	
	/**
	 * 列表的点击事件
	 *
	 */
	class ItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent(TimeShopActivity.this, TimeshopDetailActivity.class);
			// Passes the list's row id as a long extra.
			intent.putExtra("id", id);
			startActivity(intent);
		}

	}
}

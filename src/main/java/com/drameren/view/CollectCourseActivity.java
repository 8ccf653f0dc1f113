/*
 * Lists the logged-in user's favorite courses page by page, with pull-down reload, pull-up append
 * and a delete mode switched through CourseAdapter. init checks the stored login and either starts
 * a refresh or closes the screen. Every load goes through getData, whose success handler uses page
 * to decide between rebuilding and appending, and then advances page itself.
 */
package com.drameren.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.jallero.drameren.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.drameren.adapter.CourseAdapter;

import org.json.JSONArray;

public class CollectCourseActivity extends Activity implements PullToRefreshBase.OnRefreshListener2<ListView>{

	PullToRefreshListView refreshListView;	//下拉刷新列表视图
	AsyncHttpClient client = new AsyncHttpClient();	//异步请求
	int page = 1;	//页数
	/**
	 * Replaced by the stored user_gid before any request, because init only starts a refresh after
	 * reading it.
	 */
	String userId = "0";	//用户id
	JSONArray courseArray = new JSONArray();	//课程数组
	CourseAdapter courseAdapter;	//课程适配器
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collect_course_list);
		init();
	}
	
	/**
	 * 初始化
	 */
	private void init() {
		refreshListView = (PullToRefreshListView) findViewById(R.id.listview);
		refreshListView.setOnRefreshListener(this);
		refreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				// Row types 2 and 3 open the same detail screen, and any other type opens
				// FreeListenDetailActivity. The tag is compared with equals against an Integer, so
				// an Integer tag is needed to match.
				if (view.getTag(R.id.type).equals(2)) {
					intent.setClass( CollectCourseActivity.this, TimeshopDetailActivity.class);					
				}else if (view.getTag(R.id.type).equals(3)) {
					intent.setClass( CollectCourseActivity.this, TimeshopDetailActivity.class);					
				}else {
					intent.setClass( CollectCourseActivity.this, FreeListenDetailActivity.class);
				}
				// The course id is read from the row's tag as text and parsed to a long for the
				// detail screen.
				intent.putExtra("id", Long.parseLong(view.getTag(R.id.course_id).toString()));
				startActivity(intent);
			}
		});
		//判断用户是否登录  并获取用户id
		SharedPreferences preferences = getSharedPreferences("user_info",Context.MODE_PRIVATE);
		// A load needs both the login flag and a non-empty user_gid. Otherwise the screen shows a
		// toast and closes without requesting anything.
		if (preferences.getBoolean("user_is_login", false) && !preferences.getString("user_gid", "").isEmpty()) {
			userId = preferences.getString("user_gid", "0");
			refreshListView.setRefreshing();
		}else {
			Toast.makeText(this, "请先登录!",Toast.LENGTH_SHORT).show();
			finish();
		}
	}
	
	/**
	 * 获取我收藏的课程列表数据
	 */
	private void getData() {
		RequestParams params = new RequestParams();
		params.put("userid", userId);
		params.put("page", String.valueOf(page));
		client.post("http://api.example/handler/service.asmx/get_my_favorite_course", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				try {
					JSONArray array = new JSONArray(content);
					// The post-increment compares the old value and then advances. A page-1
					// success builds a new array and adapter and sets page to 2, so the next
					// pull-up requests 2. If parsing throws first, page is unchanged and the same
					// page is retried.
					if (page++ ==1) {
						courseArray =new JSONArray();
						courseAdapter = new CourseAdapter(CollectCourseActivity.this, courseArray);
						refreshListView.setAdapter(courseAdapter);
					}
					for (int i = 0 ; i < array.length(); i++) {
						courseArray.put(courseArray.length(), array.getJSONObject(i));
					}
					// Needed on every page, because the adapter was bound to courseArray before
					// the rows were added.
					courseAdapter.notifyDataSetChanged();
				} catch (Exception e) {
					Toast.makeText(CollectCourseActivity.this, "获取数据失败!",Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				Toast.makeText(CollectCourseActivity.this, "获取数据失败!",Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onFinish() {
				super.onFinish();
				refreshListView.onRefreshComplete();				
			}
		});
	}
	
	
	/**
	 * 返回
	 * @param view
	 */
	public void back(View view) {
		// Leaves delete mode first, and only a back action outside delete mode closes the screen.
		if (courseAdapter!=null && courseAdapter.isDeleteMode()) {
			courseAdapter.setDeleteMode(false);
			courseAdapter.notifyDataSetChanged();
		}else {
			finish();
		}
	}
	/**
	 * 删除收藏
	 * @param view
	 */
	public void delete(View view) {
		if (courseAdapter == null) {
			return;
		}
		courseAdapter.setDeleteMode(true);
		courseAdapter.notifyDataSetChanged();
	}
	@Override
	public void onBackPressed() {
		// Sends the hardware back key through back, so it also leaves delete mode before
		// finishing.
		back(null);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		page = 1;
		getData();
	}
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// page is not advanced here because onSuccess already moved it past the last loaded page.
		getData();
	}
}

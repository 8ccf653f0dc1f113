/*
 * Lists the signed-in user's favorite organizations from the web service in a pull-to-refresh
 * list, a page at a time. A pull down starts again at page 1 and rebuilds the list, and a pull up
 * requests the next page and appends its objects to favoriteArray. Both back paths close delete
 * mode before leaving the screen.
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
import com.drameren.adapter.ClassificationAdapter;

import org.json.JSONArray;

public class CollectOrganazitionActivity extends Activity implements PullToRefreshBase.OnRefreshListener2<ListView>{

	PullToRefreshListView refreshListView;	//下拉刷新列表视图
	AsyncHttpClient client = new AsyncHttpClient();	//异步请求
	/**
	 * Page for the next request; bumped only once a reply has parsed as a JSON array.
	 */
	int page = 1;	//页数
	String userId = "0";	//用户id
	JSONArray favoriteArray = new JSONArray();
	/**
	 * Stays null until page 1 arrives; back and delete test for that.
	 */
	ClassificationAdapter favoriteAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collect_organ_list);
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
				Intent intent = new Intent(CollectOrganazitionActivity.this, OrganizationActivity.class);
				// Passed as a long extra, unlike the encyclopedia list, which narrows its id to
				// int.
				intent.putExtra("id", id);
				startActivity(intent);
			}
		});
		//判断用户是否登录  并获取用户id
		SharedPreferences preferences = getSharedPreferences("user_info",Context.MODE_PRIVATE);
		// Login needs both the flag and a non-empty stored user id.
		if (preferences.getBoolean("user_is_login", false) && !preferences.getString("user_gid", "").isEmpty()) {
			userId = preferences.getString("user_gid", "0");
			// Triggers the first load through the refresh listener, as if the list had been pulled
			// down.
			refreshListView.setRefreshing();
		}else {
			Toast.makeText(this, "请先登录!",Toast.LENGTH_SHORT).show();
			finish();
		}
	}
	
	/**
	 * 获取我收藏的机构列表数据
	 */
	private void getData() {
		RequestParams params = new RequestParams();
		params.put("userid", userId);
		params.put("page", String.valueOf(page));
		client.post("http://edu-portal.example/handler/service.asmx/get_my_favorite_organ", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				try {
					JSONArray array = new JSONArray(content);
					// page++ tests the page that was requested and then advances it: a refresh's
					// page 1 reply swaps in a new array and adapter and leaves page at 2.
					if (page++ ==1) {
						favoriteArray =new JSONArray();
						favoriteAdapter = new ClassificationAdapter(CollectOrganazitionActivity.this, favoriteArray);
						refreshListView.setAdapter(favoriteAdapter);
					}
					for (int i = 0 ; i < array.length(); i++) {
						favoriteArray.put(favoriteArray.length(), array.getJSONObject(i));
					}
					favoriteAdapter.notifyDataSetChanged();
				} catch (Exception e) {
					Toast.makeText(CollectOrganazitionActivity.this, "获取数据失败!",Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				Toast.makeText(CollectOrganazitionActivity.this, "获取数据失败!",Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onFinish() {
				super.onFinish();
				// Called after either outcome, so the refresh indicator closes in both cases.
				refreshListView.onRefreshComplete();				
			}
		});
	}
	
	
	/**
	 * 返回
	 * @param view
	 */
	public void back(View view) {
		// A back press in delete mode only leaves that mode; the next one finishes.
		if (favoriteAdapter!=null && favoriteAdapter.isDeleteMode()) {
			favoriteAdapter.setDeleteMode(false);
			favoriteAdapter.notifyDataSetChanged();
		}else {
			finish();
		}
	}
	/**
	 * 删除收藏
	 * @param view
	 */
	public void delete(View view) {
		if (favoriteAdapter == null) {
			return;
		}
		// Only switches the adapter into delete mode and redraws; no deletions are made here.
		favoriteAdapter.setDeleteMode(true);
		favoriteAdapter.notifyDataSetChanged();
	}
	@Override
	public void onBackPressed() {
		back(null);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Back to page 1 so the reply replaces the list instead of adding to it.
		page = 1;
		getData();
	}
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		getData();
	}
}

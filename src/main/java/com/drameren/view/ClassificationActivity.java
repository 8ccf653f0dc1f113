/*
 * Shows a pageable course list that four drop-down menus filter: category, region, school scope
 * and sort order. All four menus share one full-screen PopupWindow anchored below menuArea. init
 * builds each menu, starts the category and region downloads, reads the login id and then calls
 * setRefreshing, which reaches onPullDownToRefresh. Every list fetch goes through getData, which
 * sends the current categoryId, regionId, schoolId, orderId and page. Picking a menu entry stores
 * its id, relabels that tab's text view and starts a fresh page-1 refresh, while pulling up
 * requests the next page and appends it to organArray.
 */
package com.drameren.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.jallero.drameren.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.drameren.adapter.ClassificationAdapter;
import com.drameren.control.MultiMenuView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassificationActivity extends Activity implements PullToRefreshBase.OnRefreshListener2<ListView>{
	private Intent intent = null;
	private PullToRefreshListView list;
	private ImageView iv_back, iv_search;
	AsyncHttpClient client = new AsyncHttpClient();
	private ClassificationAdapter adapter;
	/**
	 * Page sent by getData, where 1 means replace the list and larger values append.
	 * onPullDownToRefresh resets it to 1, onPullUpToRefresh advances it, and a failed later page
	 * steps it back.
	 */
	private int page = 1;
	/**
	 * Stays empty unless the stored login flag is set. An empty value blocks the school menu and
	 * is still sent as the mobile parameter.
	 */
	private String mobile = "";	//用户id
	
	private LinearLayout menuArea;
	private MultiMenuView categoryView;
	private TextView categoryText;
	private View regionView, schoolView;
	private BaseAdapter regionAdapter, schoolAdapter;
	private ListView regionListView, schoolListView;
	private TextView regionText, schoolText;
	private MultiMenuView orderView;
	protected PopupWindow menuWindow;
	private TextView orderText;
	
	/**
	 * Screen density rounded to a whole number. It gives the vertical pixel offset of the region,
	 * school and order drop-downs.
	 */
	private int density = 1;
	/**
	 * Filter ids sent with every list request, where 0 is the unfiltered default. categoryId is
	 * overwritten in init from the launching intent's id extra.
	 */
	private long categoryId = 0, regionId = 0, schoolId = 0, orderId = 0;
	protected JSONArray regionArray, schoolArray;
	/**
	 * Rows shown in the result list: recreated on each page-1 success and appended to on later
	 * pages.
	 */
	protected JSONArray organArray;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.classification);
		
		init();
	}
	private void init() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		//列表
		list = (PullToRefreshListView) findViewById(R.id.lv_list);
		list.setOnItemClickListener(new OnItemClickListener(3));
		
		//搜索
		iv_search = (ImageView) findViewById(R.id.iv_search);
		iv_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				intent = new Intent(ClassificationActivity.this, SearchActivity.class);
				startActivity(intent);
			}
		});
		
		//Menu
		menuArea = (LinearLayout) findViewById(R.id.menuArea);
		int screenW = getResources().getDisplayMetrics().widthPixels,
			screenH = getResources().getDisplayMetrics().heightPixels;
		// Adding 0.5 before the int cast rounds to the nearest integer, so density 1.5 gives 2,
		// 2.75 gives 3 and 1.0 stays 1.
		density = (int) (getResources().getDisplayMetrics().density + 0.5f);
		
		//创建PopupWindow 
		menuWindow = new PopupWindow(screenW, screenH);
		menuWindow.setFocusable(true);//焦点
		menuWindow.setBackgroundDrawable(getResources().getDrawable(R.color.popwindow_back));
		menuWindow.setOutsideTouchable(false);
		
		categoryView = new MultiMenuView(this);
		categoryView.setOnClickListener(dismissListener);
		categoryView.setOnMenuItemClickListener(new OnMenuItemSelectedListener(0));
		// This is set before getMenuData runs, so getCategory already sees the intent's category
		// when the menu data arrive.
		categoryId = getIntent().getLongExtra("id", 0);
		TextView categoryTitle = (TextView) findViewById(R.id.categoryTitle);
		categoryTitle.setText(getIntent().getStringExtra("title"));
		
		regionView = View.inflate(this, R.layout.single_menu, null);
		regionView.setOnClickListener(dismissListener);
		regionListView = (ListView) regionView.findViewById(R.id.listview);
		// The region list is capped at two thirds of the screen height, for example 1280 px on a
		// 1920 px tall screen.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, screenH * 2 / 3);
		regionListView.setLayoutParams(params);
		regionArray = new JSONArray();
		regionAdapter = new RegionAdapter();
		regionListView.setAdapter(regionAdapter);
		regionListView.setOnItemClickListener(new OnItemClickListener(1));
		
		schoolView = View.inflate(this, R.layout.single_menu_wrap, null);
		schoolView.setOnClickListener(dismissListener);
		schoolListView = (ListView) schoolView.findViewById(R.id.listview);
		schoolArray = new JSONArray();
		// The school menu has two fixed entries with Id 1 and 2. Since schoolId starts at 0,
		// neither shows a check mark until one is picked.
		try {
			schoolArray.put(0, new JSONObject("{\"Id\": 1, \"Name\": \"不限\"}"));
			schoolArray.put(1, new JSONObject("{\"Id\": 2, \"Name\": \"本校/就近\"}"));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		schoolAdapter = new SchoolAdapter();
		schoolListView.setAdapter(schoolAdapter);
		schoolListView.setOnItemClickListener(new OnItemClickListener(2));
		
		orderView = new MultiMenuView(this);
		orderView.setOnClickListener(dismissListener);
		orderView.setAutoAppendAll(false);
		orderView.setOnMenuItemClickListener(new OnMenuItemSelectedListener(3));
		JSONArray array = new JSONArray();
		try {
			// Entry Id 0 is the default order with no sub-entries. Ids 1 and 4 are groups whose
			// sub-entries 2/3 and 5/6 choose the direction, and the id reported back becomes
			// orderId.
			array.put(0, new JSONObject("{\"Category\": {\"Id\": 0, \"Name\": \"默认\"}, \"SubCategoryList\": []}"));
			array.put(1, new JSONObject("{\"Category\": {\"Id\": 1, \"Name\": \"关注度\"}, \"SubCategoryList\": [{\"Id\": 2, \"Name\": \"从低到高\"}, {\"Id\": 3, \"Name\": \"从高到低\"}]}"));
			array.put(2, new JSONObject("{\"Category\": {\"Id\": 4, \"Name\": \"评论数\"}, \"SubCategoryList\": [{\"Id\": 5, \"Name\": \"从低到高\"}, {\"Id\": 6, \"Name\": \"从高到低\"}]}"));
			orderView.setDataList(array);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		// Both menu downloads are asynchronous, and the first list request does not wait for them.
		getMenuData();
		
		//获取用户信息
		SharedPreferences sharedPreferences = getSharedPreferences("user_info", Context.MODE_PRIVATE);
		if (sharedPreferences != null && sharedPreferences.getBoolean("user_is_login", false)) {
			mobile = sharedPreferences.getString("user_id", "");
		}
		
		list.setOnRefreshListener(this);
		// Starts the first load: the pull-down refresh path sets page to 1 and calls getData.
		list.setRefreshing();
	}
	
	private void getMenuData() {
		getCategory();
		getRegion();
	}
	public void getCategory() {
		client.post("http://api.example/handler/service.asmx//get_course_category", new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				// A body that is not a JSON array is only printed, and the category menu gets no
				// data.
				try {
					categoryView.setSecondSelected(categoryId);
					categoryView.setDataList(new JSONArray(content));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				Log.i("FreeListenActivity->initData", "获取分类失败");
			}
		});
	}
	public void getRegion() {
		client.post("http://api.example/handler/service.asmx//get_region_list", new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				try {
					regionArray = new JSONArray(content);
					JSONArray array = new JSONArray();
					array.put(0, new JSONObject("{\"Id\":\"0\", \"Area\":\"不限\"}"));
					// Copies server item i-1 into slot i, shifting everything by one behind the
					// fixed entry in slot 0. For example, 4 regions give slots 1 to 4. That slot-0
					// entry's Id is the string "0", which RegionAdapter reads as 0, so it matches
					// the default regionId and is checked at first.
					for (int i = 1; i <= regionArray.length(); i ++) {
						array.put(i, regionArray.getJSONObject(i - 1));
					}
					regionArray = array;
					regionAdapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				Log.i("FreeListenActivity->initData", "获取分类失败");
			}
		});
	}
	//获取课程列表
	public void getData() {
		RequestParams params = new RequestParams();
		params.put("category", String.valueOf(categoryId));
		params.put("region", String.valueOf(regionId));
		params.put("network", String.valueOf(schoolId));
		params.put("order", String.valueOf(orderId));
		params.put("mobile", mobile);
		params.put("page", String.valueOf(page));
		
		client.post("http://api.example/handler/service.asmx//search_course_list", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				// On page 1 a fresh array is started before parsing, so a refresh discards the
				// previously shown rows.
				if (page == 1) {
					organArray = new JSONArray();
				}
				try {
					JSONArray array = new JSONArray(content);
					for (int i = 0; i < array.length(); i ++) {
						organArray.put(organArray.length(), array.getJSONObject(i));
					}
					// Page 1 binds a new adapter to the new array. Later pages only notify,
					// because the existing adapter already holds organArray and sees the appended
					// rows.
					if (page == 1) {
						adapter = new ClassificationAdapter(ClassificationActivity.this, organArray);
						list.setAdapter(adapter);
					} else {
						adapter.notifyDataSetChanged();
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					Toast.makeText(ClassificationActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
				}
			}
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				// Steps back so the next pull-up asks for the failed page again. For example, if
				// page 3 fails, page goes to 2 and the next pull-up requests 3 again. Page 1 stays
				// at 1.
				if (page > 1) {
					page--;
				}
				Toast.makeText(ClassificationActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onFinish() {
				super.onFinish();
				// onFinish follows both success and failure, so the refresh indicator always
				// stops.
				list.onRefreshComplete();
			}
		});
	}
	
	public void showCategory(View view) {
		PopupWindow popupWindow = this.menuWindow;
		// A second tap on the same tab closes the menu, while a tap on another tab swaps the
		// content. The popup is dismissed first because PopupWindow ignores setContentView while
		// it is showing.
		if (popupWindow.isShowing() && popupWindow.getContentView() == categoryView) {
			popupWindow.dismiss();
		} else {
			popupWindow.dismiss();
			popupWindow.setContentView(categoryView);
			popupWindow.showAsDropDown(menuArea, 0, 0);
		}
	
		// The tab label is taken on first use from the tapped RelativeLayout's first child. The
		// selection listeners write into it, which works because a menu can only be opened through
		// this method.
		if (categoryText == null) {
			categoryText = (TextView) ((RelativeLayout)view).getChildAt(0);
		}
	 }
	 
	 public void showRegion(View view) {
		 PopupWindow popupWindow = this.menuWindow;
		 if (popupWindow.isShowing() && popupWindow.getContentView() == regionView) {
			 popupWindow.dismiss();
		 } else {
			 popupWindow.dismiss();
			 popupWindow.setContentView(regionView);
			 // Drops the menu by density pixels, for example 3 px at density 3, whereas the
			 // category menu uses no offset.
			 popupWindow.showAsDropDown(menuArea, 0, 1 * density);
		 }

		 if (regionText == null) {
			 regionText = (TextView) ((RelativeLayout)view).getChildAt(0);
		 }
	 }

	 public void showSchool(View view) {
		 PopupWindow popupWindow = this.menuWindow;
		 if (popupWindow.isShowing() && popupWindow.getContentView() == schoolView) {
			 popupWindow.dismiss();
		 } else {
			 popupWindow.dismiss();
			 popupWindow.setContentView(schoolView);
			 popupWindow.showAsDropDown(menuArea, 0, 1 * density);
		 }

		 if (schoolText == null) {
			 schoolText = (TextView) ((RelativeLayout)view).getChildAt(0);
		 }
	 }
	 
	 public void showOrder(View view) {
		 PopupWindow popupWindow = this.menuWindow;
		 if (popupWindow.isShowing() && popupWindow.getContentView() == orderView) {
			 popupWindow.dismiss();
		 } else {
			 popupWindow.dismiss();
			 popupWindow.setContentView(orderView);
			 popupWindow.showAsDropDown(menuArea, 0, 1 * density);
		 }
		
		 if (orderText == null) {
			 orderText = (TextView) ((RelativeLayout)view).getChildAt(0);
		 }
	 }
	 
		/**
		 * Shared by the root views of all four menus, so tapping outside an entry just closes the
		 * popup.
		 */
		View.OnClickListener dismissListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				menuWindow.dismiss();
			}
		};
		
	/**
	 * Type 0 updates the category and type 3 the order. Any other type only closes the popup and
	 * refreshes.
	 */
	public class OnMenuItemSelectedListener implements MultiMenuView.OnMenuItemClickListener {
		private int type = 0;
		
		public OnMenuItemSelectedListener (int type) {
			this.type = type;
		}

		@Override
		public void onItemClick(String text, long id) {
			if (type == 0) {
				categoryText.setText(text);
				categoryId = id;
			} else if (type == 3) {
				orderText.setText(text);
				orderId = id;
			}
			
			menuWindow.dismiss();
			// Every pick restarts the list from page 1 through the pull-down refresh path.
			list.setRefreshing();
		}
	}
	
	/**
	 * Type 1 handles region rows, 2 school rows and 3 result-list rows. The id is whatever the
	 * tapped list's adapter returns from getItemId.
	 */
	class OnItemClickListener implements AdapterView.OnItemClickListener {
		private int type;

		public OnItemClickListener (int type) {
			this.type = type;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			try {
				if (type == 1) {
					regionId = id;
					// The id is the row's Id value from RegionAdapter.getItemId. The notify call
					// redraws the check marks against the new regionId.
					regionText.setText(((JSONObject) regionAdapter.getItem(position)).getString("Area"));
					regionAdapter.notifyDataSetChanged();
				} else if (type == 2) {
					// Without a login, the toast shows and schoolId is unchanged, but the code
					// still falls through to close the popup and refresh.
					if (mobile == null || mobile.isEmpty()) {
						Toast.makeText(ClassificationActivity.this, "请先登录", Toast.LENGTH_SHORT).show();
					} else {
						schoolId = id;
						schoolText.setText(((JSONObject) schoolAdapter.getItem(position)).getString("Name"));
						schoolAdapter.notifyDataSetChanged();
					}
				} else if (type == 3) {
					// The return skips the dismiss and refresh below, so opening a course leaves
					// the filters and list untouched.
					intent = new Intent(ClassificationActivity.this, OrganizationActivity.class);
					intent.putExtra("id", id);
					startActivity(intent);
					return;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			
			menuWindow.dismiss();
			list.setRefreshing();
		}
		
	}
	/**
	 * Reads the regionArray field on every call, so after getRegion replaces the array,
	 * notifyDataSetChanged shows the new data.
	 */
	class RegionAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return regionArray.length();
		}

		@Override
		public Object getItem(int position) {
			JSONObject item = null;
			
			try {
				item = regionArray.getJSONObject(position);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			
			return item;
		}

		@Override
		public long getItemId(int position) {
			long id = 0;
			
			try {
				// getInt also accepts numeric strings, so the prepended "0" entry yields 0. A
				// missing item or key also yields 0.
				id = ((JSONObject)getItem(position)).getInt("Id");
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			
			return id;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = View.inflate(ClassificationActivity.this, R.layout.second_menu_item, null);
			ImageView selectedView = (ImageView) view.findViewById(R.id.selected);
			TextView nameView = (TextView) view.findViewById(R.id.name);
			
			try {
				nameView.setText(((JSONObject) getItem(position)).getString("Area"));
				
				// The check mark shows only on the row whose Id equals the current regionId.
				if (regionId == getItemId(position)) {
					selectedView.setVisibility(View.VISIBLE);
				} else {
					selectedView.setVisibility(View.INVISIBLE);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			
			return view;
		}
	}
	/**
	 * Same scheme as RegionAdapter, but over schoolArray and showing the Name key.
	 */
	class SchoolAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return schoolArray.length();
		}

		@Override
		public Object getItem(int position) {
			JSONObject item = null;
			
			try {
				item = schoolArray.getJSONObject(position);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			
			return item;
		}

		@Override
		public long getItemId(int position) {
			long id = 0;
			
			try {
				id = ((JSONObject)getItem(position)).getInt("Id");
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			
			return id;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = View.inflate(ClassificationActivity.this, R.layout.second_menu_item, null);
			ImageView selectedView = (ImageView) view.findViewById(R.id.selected);
			TextView nameView = (TextView) view.findViewById(R.id.name);
			
			try {
				nameView.setText(((JSONObject) getItem(position)).getString("Name"));
				
				if (schoolId == getItemId(position)) {
					selectedView.setVisibility(View.VISIBLE);
				} else {
					selectedView.setVisibility(View.INVISIBLE);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			
			return view;
		}
	}
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		page = 1;
		getData();
	}
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Advances before fetching. If the request fails, getData's failure handler undoes this
		// step.
		page ++;
		getData();
	}
}

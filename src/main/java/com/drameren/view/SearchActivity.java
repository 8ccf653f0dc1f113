/*
 * Runs a keyword search over two result kinds, chosen from a popup type menu, with hot keywords
 * shown as buttons and results shown in a pull-to-refresh list. init builds the popup and its
 * two-entry type list, wires row taps, then calls getData to load the hot keywords. Picking a
 * type, tapping a keyword or calling search(View) starts a refresh with setRefreshing, and the
 * list's refresh callbacks then call search(). Pull-down resets page to 1 so the next result
 * replaces the list, while pull-up requests the next page and appends it. typeId is shared by the
 * request, the adapter chosen on page 1, the row-tap routing and the check marks in the menu.
 */
package com.drameren.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.jallero.drameren.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.drameren.adapter.ClassificationAdapter;
import com.drameren.adapter.CourseAdapter;
import com.drameren.control.WordWrapView;
import com.drameren.util.ClearEditText;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchActivity extends Activity implements
		PullToRefreshBase.OnRefreshListener2<ListView> {
	/**
	 * Source of the keyword read by search(); hot-keyword buttons write into it.
	 */
	private ClearEditText wordTextView;
	private ListView typeListView;
	private WordWrapView keywordListView;
	private PullToRefreshListView refreshListView;
	private TextView searchLogoView;

	/**
	 * Popup holding the type list; it closes through dismissListener or when a type is picked.
	 */
	private PopupWindow menuWindow;
	private View typeView;
	private View navigationView;
	private TypeAdapter typeAdapter;
	/**
	 * Fixed two-entry list built in init and read by TypeAdapter.
	 */
	private JSONArray typeArray;

	/**
	 * Results gathered across pages. It is replaced on page 1 and handed to the new adapter, so
	 * appending to it and notifying the adapter updates the list.
	 */
	private JSONArray jsonArray;

	/**
	 * Holds an entry's Id (1 or 2), not a row position. A value of 1 selects ClassificationAdapter
	 * and routes row taps to OrganizationActivity.
	 */
	private int typeId = 1;
	private AsyncHttpClient client = new AsyncHttpClient();
	/**
	 * Next page to request. It is reset to 1 on pull-down and advanced only by a non-empty
	 * response.
	 */
	int page = 1;
	private BaseAdapter adapter;

	View.OnClickListener dismissListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			menuWindow.dismiss();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.uxb_search);
		init();
	}

	/**
	 * 初始化页面
	 */
	public void init() {
		// Starting type comes from the launching intent and is 1 when the extra is absent.
		typeId = getIntent().getIntExtra("typeId", 1);
		wordTextView = (ClearEditText) findViewById(R.id.filter_edit);
		int width = getResources().getDisplayMetrics().widthPixels;
		int height = getResources().getDisplayMetrics().heightPixels;

		// The popup is sized to the whole display, so its content view covers the screen.
		menuWindow = new PopupWindow(width, height);
		menuWindow.setFocusable(true);
		menuWindow.setBackgroundDrawable(this.getResources().getDrawable(
				R.color.popwindow_back));
		menuWindow.setOutsideTouchable(false);

		navigationView = findViewById(R.id.navigation);
		searchLogoView = (TextView) findViewById(R.id.iv_search_logo);
		typeView = View.inflate(this, R.layout.single_menu_wrap, null);
		menuWindow.setContentView(typeView);
		typeView.setOnClickListener(dismissListener);

		typeListView = (ListView) typeView.findViewById(R.id.listview);
		typeArray = new JSONArray();
		try {
			typeArray.put(0, new JSONObject("{\"Id\": 1, \"Name\": \"机构\"}"));
			typeArray.put(1, new JSONObject("{\"Id\": 2, \"Name\": \"课程\"}"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		typeAdapter = new TypeAdapter();
		typeListView.setAdapter(typeAdapter);

		typeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					searchLogoView.setText(((JSONObject) typeAdapter
							.getItem(position)).getString("Name"));
					// id comes from TypeAdapter.getItemId, which is the entry's "Id". Tapping the
					// second row (position 1) therefore sets typeId to 2.
					typeId = (int) id;
					// Redraws the rows so the check mark moves to the new type.
					typeAdapter.notifyDataSetChanged();
					menuWindow.dismiss();
					refreshListView.setRefreshing();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		keywordListView = (WordWrapView) findViewById(R.id.keyword_list);
		refreshListView = (PullToRefreshListView) findViewById(R.id.listview);
		refreshListView.setOnRefreshListener(this);
		refreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent it;
				// Type 1 rows open by the list row id. Other rows are routed by the Integer stored
				// under R.id.type on the row view.
				if (typeId == 1) {
					it = new Intent(SearchActivity.this,
							OrganizationActivity.class);
					it.putExtra("id", id);
				} else {
					// Row types 2 and 3 open the timeshop detail, and any other type opens the
					// free-listen detail.
					int type = (Integer) view.getTag(R.id.type);
					if (type == 2 || type == 3) {
						it = new Intent(SearchActivity.this,
								TimeshopDetailActivity.class);
					} else {
						it = new Intent(SearchActivity.this,
								FreeListenDetailActivity.class);
					}
					// The course id tag is read through toString and parsed as a long, so the
					// tag's string form must be a number.
					it.putExtra("id",
							Long.parseLong(view.getTag(R.id.course_id)
									.toString()));
				}
				startActivity(it);
			}
		});
		getData();
	}

	/**
	 * 选择搜索类型
	 * 
	 * @param view
	 */
	public void chooseType(View view) {
		// The popup drops down anchored below the navigation bar.
		menuWindow.showAsDropDown(navigationView);
	}

	/**
	 * 获取热点搜索关键字
	 */
	public void getData() {
		// Sent with no parameters. The body is expected to be a JSON array of objects, each with a
		// "Word" field.
		client.post("http://api.example/handler/service.asmx/get_hot_keyword", new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				try {
					// Existing buttons are cleared first, so repeated calls do not duplicate
					// keywords.
					keywordListView.removeAllViews();
					JSONArray jsonArray = new JSONArray(content);
					for (int i = 0; i < jsonArray.length(); i++) {
						final Button wordBtn = (Button) View.inflate(
								SearchActivity.this, R.layout.word_item, null);
						// Final so the click listener below can capture this keyword.
						final String text = jsonArray.getJSONObject(i)
								.getString("Word");
						wordBtn.setText(text);
						wordBtn.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// Fills the edit box before starting the refresh, so search()
								// reads this keyword.
								wordTextView.setText(text);
								refreshListView.setRefreshing();
							}
						});
						keywordListView.addView(wordBtn);
					}
				} catch (Exception e) {
					// If a parse error occurs partway, the buttons added before it stay in
					// keywordListView.
					Toast.makeText(SearchActivity.this, "获取数据失败!",
							Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				Toast.makeText(SearchActivity.this, "获取数据失败!",
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Goes through the list's refresh state instead of calling search() directly, so the spinner
	 * and the completion call stay paired.
	 */
	public void search(View v) {
		refreshListView.setRefreshing();
	}

	/**
	 * Sends word, type and page. The first page rebuilds the adapter for the current typeId, and
	 * later pages append rows. Every sent request ends the refresh in onFinish.
	 */
	public void search() {
		String wordString = wordTextView.getText().toString();
		// With an empty keyword no request is sent, page is left as it is and the refresh ends here.
		if (wordString.isEmpty() == true) {
			Toast.makeText(SearchActivity.this, "请输入搜索关键词!", Toast.LENGTH_SHORT)
					.show();
			refreshListView.onRefreshComplete();
		} else {
			RequestParams params = new RequestParams();
			params.put("word", wordString);
			params.put("type", String.valueOf(typeId));
			params.put("page", String.valueOf(page));
			client.post("http://api.example/handler/service.asmx/search_word", params,
					new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(String content) {
							super.onSuccess(content);
							try {
								JSONArray jsons = new JSONArray(content);
								// An empty response shows a no-results toast and leaves page
								// unchanged, so another pull-up asks for the same page again.
								if (jsons.length() != 0) {
									// Compares, then increments. A request for page 1 starts a
									// fresh array and moves page to 2.
									if (page++ == 1) {
										jsonArray = new JSONArray();
										// The first page gets a new adapter, chosen by the current
										// typeId; later pages only tell it that rows were appended.
										if (typeId == 1) {
											adapter = new ClassificationAdapter(
													SearchActivity.this,
													jsonArray);
										} else {
											adapter = new CourseAdapter(
													SearchActivity.this,
													jsonArray);
										}
										refreshListView.setAdapter(adapter);
									}
									// Appends in order. For example, 10 rows on page 1 and 10 on
									// page 2 give 20 rows.
									for (int i = 0; i < jsons.length(); i++) {
										jsonArray
												.put(jsonArray.length(),
														jsons.getJSONObject(i));
									}
									adapter.notifyDataSetChanged();
								} else {
									Toast.makeText(SearchActivity.this,
											"没有搜索结果，小悠正在努力中！",
											Toast.LENGTH_SHORT).show();
								}
							} catch (Exception e) {
								// Reached when the body is not a JSON array of objects; the list
								// and page stay as they were before the failure.
								Toast.makeText(SearchActivity.this, "获取数据失败!",
										Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void onFailure(Throwable error, String content) {
							super.onFailure(error, content);
							Toast.makeText(SearchActivity.this, "获取数据失败!",
									Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onFinish() {
							super.onFinish();
							// onFinish follows both success and failure, so the spinner stops
							// either way.
							refreshListView.onRefreshComplete();
						}
					});
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// A pull-down restarts at page 1, so the next successful response replaces the list.
		page = 1;
		search();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// A pull-up keeps page as it is and fetches the next page.
		search();
	}

	/**
	 * Backs the popup list over typeArray. Each item id is the entry's "Id", which the menu click
	 * stores in typeId.
	 */
	class TypeAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return typeArray.length();
		}

		@Override
		public Object getItem(int position) {
			JSONObject object = null;
			try {
				object = typeArray.getJSONObject(position);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return object;
		}

		@Override
		public long getItemId(int position) {
			long id = 0;
			try {
				// If getItem returned null, the cast and getInt throw, the exception is caught,
				// and the id is 0.
				id = ((JSONObject) getItem(position)).getInt("Id");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return id;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on every call, and convertView is not reused.
			View v = View.inflate(SearchActivity.this,
					R.layout.second_menu_item, null);
			ImageView selectedValue = (ImageView) v
					.findViewById(R.id.selected);
			TextView nameValue = (TextView) v.findViewById(R.id.name);
			JSONObject object;
			try {
				object = (JSONObject) getItem(position);
				nameValue.setText(object.getString("Name"));
				// Only the row whose Id equals typeId shows the check mark.
				if (typeId == getItemId(position)) {
					selectedValue.setVisibility(View.VISIBLE);
				} else {
					selectedValue.setVisibility(View.INVISIBLE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return v;
		}

	}
}

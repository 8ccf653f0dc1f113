/*
 * Shows the app's home screen: a swipeable ad banner with dot indicators, eight shortcut buttons
 * that open other screens, a grid of recommended organizations and a list of recommended courses.
 * onCreate binds the views, then initData starts three asynchronous POST requests through one
 * shared AsyncHttpClient. Each success handler replaces its JSON array field and rebuilds or
 * refreshes the matching views, so the banner adapter and the course rows exist only after their
 * responses arrive. getTopAds fills mImageViews and tips before it sets the pager adapter, so page
 * callbacks see built arrays. Pulling the scroll view down runs initData again, and leaving the
 * app takes two back presses within two seconds.
 */
package com.drameren.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.jallero.drameren.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.drameren.adapter.CourseAdapter;
import com.drameren.control.MyGridView;
import com.drameren.util.ImageUtil;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * 功能：核心首页
 *
 */
@SuppressLint("HandlerLeak")
public class MainActivity extends Activity implements
		OnPageChangeListener, OnRefreshListener<ScrollView> {
	/**
	 * Set only after an ad response is parsed, so until then the banner pager has no adapter.
	 */
	private PagerAdapter adAdapter;
	/**
	 * Recreated on every course response and used once to build row views, which are then copied
	 * into lv_course; changing it later does not update the list.
	 */
	private BaseAdapter courseAdapter;
	private BaseAdapter organAdapter;
	private PullToRefreshScrollView mScrollView;

	private ViewPager viewPager;// 广告图片
	/**
	 * One full-size view per ad, or a single placeholder when the list is empty; MyAdapter and
	 * onPageSelected index it modulo its length.
	 */
	private ImageView[] mImageViews;
	/**
	 * One dot per ad, in the same order as mImageViews; empty when there are no ads, so the
	 * placeholder page has no dot.
	 */
	private ImageView[] tips;// 下方小圆点
	private MyGridView gv_commend_brand;// 网格控件
	private LinearLayout lv_course;

	private Thread thread = null;
	/**
	 * Index of the highlighted dot, within the range of tips.
	 */
	private int selectItems = 0;

	private TextView main_search;
	private TextView main_lsitening;
	private TextView main_flash_sale;
	private TextView main_help_course;
	private TextView main_bonus;
	private TextView main_cyclopedia;
	private TextView main_cal;
	private TextView main_attention;

	/**
	 * Shared by several click listeners, each overwriting it just before calling startActivity.
	 */
	private Intent intent = null;

	private AsyncHttpClient asyncClient = new AsyncHttpClient();
	/**
	 * Each array is replaced wholesale by its success handler, never appended to;
	 * OrganizationAdapter reads organArray directly on every call.
	 */
	private JSONArray organArray = new JSONArray();
	private JSONArray courseArray = new JSONArray();
	private JSONArray adArray = new JSONArray();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.uxb_main);
		// initAds must run before initData because the ad handler sets the adapter on viewPager,
		// and init must too, since initData ends by calling mScrollView.onRefreshComplete.
		initAds();
		init();
		initData();
	}
	private void initAds()
	{
		//轮播广告初始化
		viewPager = (ViewPager)findViewById(R.id.viewPager);
		viewPager.setOnPageChangeListener(this);
	}
	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int arg0) {
		// Positions run up to Integer.MAX_VALUE once there are three ads or more, so the modulo
		// folds them onto a dot: with 5 ads, page 12 lights dot 2.
		setImageBackground(arg0 % mImageViews.length);
	}

	// 设置当前选中的圆点的背景
	private void setImageBackground(int position) {
		selectItems = position;
		// Ends with only the dot at position drawn as ico_02 and every other dot as ico_01; with
		// no dots the loop does nothing.
		for (int i = 0; i < tips.length; i++) {
			tips[selectItems]
					.setBackgroundResource(R.drawable.index_banner_ico_02);
			if (selectItems != i) {
				tips[i].setBackgroundResource(R.drawable.index_banner_ico_01);
			}
		}
	}
	/**
	 * Wraps a view in a weighted LinearLayout with 10-pixel padding on the left, right and bottom;
	 * each banner dot is added this way at 10 by 10, so the dots share the row evenly.
	 */
	public View getLinearLayout(View vw, int width, int height) {
		LinearLayout linerLayout = new LinearLayout(this);
		LinearLayout.LayoutParams linerLayoutParames = new LinearLayout.LayoutParams(
				width, height, 1f);
		linerLayout.setPadding(10, 0, 10, 10);
		linerLayout.addView(vw, linerLayoutParames);
		return linerLayout;
	}
	/**
	 * Binds the pull-to-refresh scroll view, the eight shortcut buttons, the course container and
	 * the organization grid; the grid adapter starts empty and fills once organArray is replaced.
	 */
	private void init() {
		mScrollView = (PullToRefreshScrollView) findViewById(R.id.scrollView);
		mScrollView.setOnRefreshListener(this);

		main_search = (TextView) findViewById(R.id.tv_main1);
		main_search.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				intent = new Intent(MainActivity.this,
						ClassificationActivity.class);
				Bundle bundle = new Bundle();
				// The search shortcut opens the classification screen and passes the screen title
				// in the extras bundle.
				bundle.putString("title", "搜索课程");
				intent.putExtras(bundle);
				startActivity(intent);

			}
		});

		main_lsitening = (TextView) findViewById(R.id.tv_main2);
		main_lsitening.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				intent = new Intent(MainActivity.this, FreeListenActivity.class);
				startActivity(intent);
			}
		});

		main_flash_sale = (TextView) findViewById(R.id.tv_main3);
		main_flash_sale.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				intent = new Intent(MainActivity.this, TimeShopActivity.class);
				startActivity(intent);
			}
		});

		main_help_course = (TextView) findViewById(R.id.tv_main4);
		main_help_course.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				intent = new Intent(MainActivity.this,
						HelpIcourseActivity.class);
				startActivity(intent);
			}
		});

		main_bonus = (TextView) findViewById(R.id.tv_main5);
		main_bonus.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				intent = new Intent(MainActivity.this,
						ApplyBonusActivity.class);
				startActivity(intent);
			}
		});

		main_cyclopedia = (TextView) findViewById(R.id.tv_main6);
		main_cyclopedia.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				intent = new Intent(MainActivity.this,
						ExamEncyclopediaActivity.class);
				startActivity(intent);
			}
		});

		main_cal = (TextView) findViewById(R.id.tv_main7);
		main_cal.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				intent = new Intent(MainActivity.this, ExamAclActivity.class);
				startActivity(intent);
			}
		});

		main_attention = (TextView) findViewById(R.id.tv_main8);
		main_attention.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this,
						CollectCourseActivity.class);
				startActivity(intent);
			}
		});

		lv_course = (LinearLayout) findViewById(R.id.lv_list_course);
		organAdapter = new OrganizationAdapter();
		gv_commend_brand = (MyGridView) findViewById(R.id.gridview);
		gv_commend_brand.setAdapter(organAdapter);
		gv_commend_brand.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(MainActivity.this,
						OrganizationActivity.class);
				// This id comes from OrganizationAdapter.getItemId, which is the item's Id field,
				// or 0 when it could not be read.
				intent.putExtra("id", id);
				startActivity(intent);
			}
		});
	}
	/**
	 * 初始化数据
	 */
	protected void initData() {
		// These calls only start the requests, and their handlers run later and in any order, so
		// onRefreshComplete closes the pull indicator before any data arrives.
		getTopAds();
		getRecommendedBrand();
		getRecommendedCourse();
		mScrollView.onRefreshComplete();
	}
	public void search(View v) {
		Intent intent = new Intent(this, SearchActivity.class);
		startActivity(intent);
	}
	/** 获取顶部广告 */
	private void getTopAds() {
		asyncClient.post("http://api.example/handler/service.asmx/get_advert_list",
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						try {
							// Expects a JSON array of objects with TypeId, LinkId and Img; a parse
							// error or missing field lands in the catch and shows a toast, and the
							// pager adapter is not replaced.
							adArray = new JSONArray(content);
							//设置广告显示圆点
							LinearLayout lineargroup = (LinearLayout)findViewById(R.id.viewGroup);
							// Old dots are cleared so that a refresh does not add a second row of
							// them.
							lineargroup.removeAllViews();
							tips = new ImageView[adArray.length()];
							for (int i = 0; i < tips.length; i++) {
								ImageView imageView = new ImageView(MainActivity.this);
								imageView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
								tips[i] = imageView;
								// The first dot starts highlighted, matching page 0.
								if (i == 0) {
									tips[i].setBackgroundResource(R.drawable.index_banner_ico_02);
								} else {
									tips[i].setBackgroundResource(R.drawable.index_banner_ico_01);
								}
								lineargroup.addView(getLinearLayout(imageView, 10, 10));
							}
							
							mImageViews = new ImageView[adArray.length()];
							if (mImageViews.length > 0) {
								for (int i = 0; i < mImageViews.length; i++) {
									ImageView imageView = new ImageView(MainActivity.this);
									imageView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
									imageView.setScaleType(ImageView.ScaleType.FIT_XY);						
									mImageViews[i] = imageView;
									// Read into finals here so that each click listener keeps its
									// own ad's type and link.
									final int type = adArray.getJSONObject(i).getInt("TypeId");
									final String linkId = adArray.getJSONObject(i).getString("LinkId");
									imageView.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											// TypeId 1, 2 and 3 parse LinkId as a numeric id for
											// the free-listen detail, time-shop detail and
											// organization screens; 4 passes it unchanged as a url
											// to WebViewer; any other type makes the banner ignore
											// clicks.
											if (type == 1) {
												Intent intent = new Intent(MainActivity.this, FreeListenDetailActivity.class);
												intent.putExtra("id",Long.parseLong(linkId));
												startActivity(intent);
											} else if (type == 2) {
												Intent intent = new Intent(MainActivity.this, TimeshopDetailActivity.class);
												intent.putExtra("id",Long.parseLong(linkId));
												startActivity(intent);
											} else if (type == 3) {
												Intent intent = new Intent(MainActivity.this, OrganizationActivity.class);
												intent.putExtra("id",Long.parseLong(linkId));
												startActivity(intent);
											} else if (type == 4) {
												Intent intent = new Intent(MainActivity.this, WebViewer.class);
												intent.putExtra("url",linkId);
												startActivity(intent);
											}
										}
									});
									// Img is a path appended to the service host.
									ImageUtil.displayImage(MainActivity.this,"http://api.example" + adArray.getJSONObject(i).getString("Img"),imageView);
								}
							} 
							else 
							{
								// With no ads, one placeholder view keeps mImageViews non-empty,
								// so the modulo in MyAdapter never divides by zero; no dot is
								// drawn for it.
								mImageViews = new ImageView[1];
								ImageView imageView = new ImageView(MainActivity.this);
								imageView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
								imageView.setScaleType(ImageView.ScaleType.FIT_XY);
								imageView.setImageResource(R.drawable.nopic);
								mImageViews[0] = imageView;
								
							}
							// A new adapter is set on every successful load so that the pager
							// picks up the rebuilt views.
							adAdapter = new MyAdapter();
							viewPager.setAdapter(adAdapter);
						} catch (Exception ex) {
							Toast.makeText(MainActivity.this, "获取数据失败!",Toast.LENGTH_SHORT).show();
							ex.printStackTrace();
						}
					}
					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						Toast.makeText(MainActivity.this, "获取数据失败!",Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * 获取推荐品牌
	 */
	private void getRecommendedBrand() {
		asyncClient.post("http://api.example/handler/service.asmx/get_recommended_brand",
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						try {
							// Replacing the array and notifying is enough, because
							// OrganizationAdapter reads organArray on every call.
							organArray = new JSONArray(content);
							organAdapter.notifyDataSetChanged();
						} catch (Exception e) {
							Log.e("getRecommendedBrand", e.getMessage());
						}
					}  

					@Override
					public void onFailure(Throwable error, String msg) {
						super.onFailure(error, msg);
						Log.e("getRecommendedBrand", "获取数据失败");
					}
				});
	}

	/**
	 * 推荐课程
	 */
	private void getRecommendedCourse() {
		asyncClient.post("http://api.example/handler/service.asmx/get_recommended_course",
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						try {
							courseArray = new JSONArray(content);
							// Rows are built straight from CourseAdapter.getView with no recycled
							// view and no parent, then added to lv_course, so each refresh
							// rebuilds the whole list inside the scroll view.
							courseAdapter = new CourseAdapter(MainActivity.this, courseArray);
							lv_course.removeAllViews();
							for (int i = 0; i < courseAdapter.getCount(); i++) {
								View v = courseAdapter.getView(i, null, null);
								v.setClickable(true);
								v.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										Intent intent = new Intent();
										// The type tag must be an Integer for equals(2) to match;
										// 2 or 3 open time-shop detail and any other value opens
										// free-listen detail. The course_id tag is parsed as a
										// long from its string form.
										if (v.getTag(R.id.type).equals(2) || v.getTag(R.id.type).equals(3)) {
											intent.setClass(MainActivity.this,TimeshopDetailActivity.class);
										} else {
											intent.setClass(MainActivity.this,FreeListenDetailActivity.class);
										}
										intent.putExtra("id",Long.parseLong(v.getTag(R.id.course_id).toString()));
										startActivity(intent);
									}
								});
								lv_course.addView(v);
							}
						} catch (Exception e) {
							Log.e("getRecommendedCourse", e.getMessage());
						}
					}

					@Override
					public void onFailure(Throwable error, String msg) {
						super.onFailure(error, msg);
						Log.e("getRecommendedCourse", "获取数据失败");
					}
				});
	}

	/**
	 * 销毁Activity
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (thread != null) {
			thread = null;
		}
	}

	/**
	 * Reports Integer.MAX_VALUE pages so the banner can be swiped without end, once there are three
	 * views or more; with fewer, one view would stand for two neighbouring pages, so each gets one
	 * page. Every position maps back onto mImageViews by modulo, so that array must never be
	 * empty. This is why getTopAds builds a single placeholder view when no ads come back.
	 */
	public class MyAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mImageViews.length < 3 ? mImageViews.length : Integer.MAX_VALUE;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		/**
		 * Views are never removed here, so each one stays attached to the pager once it has been
		 * added.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {

		}

		@Override
		public Object instantiateItem(View container, int position) {
			// Adding a view that already has a parent throws IllegalStateException, which is
			// ignored; the same view is returned either way, so with 5 ads page 7 maps to
			// mImageViews[2].
			try {
				((ViewPager) container).addView(mImageViews[position % mImageViews.length], 0);
			} catch (Exception e) {

			}
			return mImageViews[position % mImageViews.length];
		}

	}

	class ItemClickListener implements OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			intent = new Intent(MainActivity.this, OrganizationActivity.class);
			startActivity(intent);
		}
	}
	
	class OrganizationAdapter extends BaseAdapter {
		Context context;

		@Override
		public int getCount() {
			// Reads the field directly, so a replaced organArray shows up after
			// notifyDataSetChanged.
			return organArray.length();
		}

		@Override
		public Object getItem(int position) {
			JSONObject object = null;
			try {
				object = organArray.getJSONObject(position);
			} catch (Exception e) {
			}
			return object;
		}

		@Override
		public long getItemId(int position) {
			long i = 0;
			try {
				// Returns the item's Id field, or 0 when the position or the field cannot be read;
				// the grid click passes this value on.
				i = organArray.getJSONObject(position).getInt("Id");
			} catch (Exception e) {
			}

			return i;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A new row inflates the layout and caches its two views in a ViewHolder tag, while a
			// recycled row reuses that tag; either way the data is bound fresh below.
			if (convertView == null) {
				convertView = View.inflate(MainActivity.this,R.layout.recommed_brand_item, null);
				holder = new ViewHolder();
				/**找到布局中相对应的控件 */
				holder.itemImage = (ImageView) convertView.findViewById(R.id.ItemImage);
				holder.itemText = (TextView) convertView.findViewById(R.id.ItemText);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			try {
				// Logo is a path appended to the service host; a bad item is logged and the row
				// may keep content from the item it was recycled from.
				JSONObject data = organArray.getJSONObject(position);
				ImageUtil.displayImage(MainActivity.this,"http://api.example" + data.getString("Logo"),holder.itemImage);
				holder.itemText.setText(data.getString("Name"));
			} catch (Exception e) {
				Log.e("OrganizationAdapter", "解析数据失败");
			}

			return convertView;
		}

		private class ViewHolder {
			public ImageView itemImage;
			public TextView itemText;
		}
	}

	/*
	 * 退出功能的实现
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitBy2Click();
		}
		return false;
	}

	/**
	 * Static, so every instance of this activity shares the flag; the first back press sets it and
	 * a timer thread clears it.
	 */
	private static Boolean isExit = false;

	private void exitBy2Click() {
		// The first press sets the flag and starts a one-shot timer that clears it after 2000 ms
		// and then cancels itself; a second press inside that window finishes the activity and
		// ends the process with System.exit(0).
		if (isExit == false) {
			isExit = true;
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			final Timer tExit = new Timer();
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false;
					tExit.cancel();
				}
			}, 2000);
		} else {
			this.finish();
			System.exit(0);
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
		// A pull gesture reloads all three sections.
		initData();
	}
}

/*
 * Shows the detail page of one organization, whose id arrives as a long "id" extra on the starting
 * intent. onCreate binds the views and reads the login state from preferences. It then posts two
 * requests: one for the organization info, which fills the name, marks, first venue, HTML content,
 * course rows and comment rows, and one for banner image paths, which builds the ViewPager pages
 * and a row of indicator dots. While the activity is started, a single-thread scheduler advances
 * the shared selectItems index every five seconds and a main-thread Handler moves the pager to it;
 * each page selection recolors the dots. Click methods bound by name open list screens, toggle the
 * content height or add a favorite, and the list methods read their counts from the stored info
 * JSON.
 */
package com.drameren.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.jallero.drameren.R;
import com.drameren.adapter.CourseAdapter;
import com.drameren.util.ImageUtil;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 机构详情
 * */

public class OrganizationActivity extends Activity implements ViewPager.OnPageChangeListener {
	
	private TextView organName, organTitle, organIntroduct, openArea, openAreaAddr, distanceFlag, viewComments, viewCourses, viewAreas;
	private WebView organContent;
	private LinearLayout	courseListLayout, commentListLayout;
	
	private View flag_layout, flag_fen, flag_ling, flag_bu;
	
	private ImageView showAllICON, addFavorite;
	
	private TextView showAllTxt, courseCount, commentCount;
	
	/**
	 * Index of the banner page to show. The scheduler thread and the main thread both write it,
	 * and volatile makes each write visible to the other thread.
	 */
	private volatile int selectItems = 0;//定义一个变量
	/**
	 * Stays an empty string unless the login flag is set; the distance flag and addFavorite both
	 * test for that emptiness.
	 */
	private String mobile = "";//定义一个变量
	/**
	 * Screen density, used to turn the collapsed content height of 100 into pixels.
	 */
	private float density = 1;
	
	/**
	 * Parsed info response; null until it arrives, so the show*Activity methods reach their catch
	 * and only print a trace if tapped earlier.
	 */
	private JSONObject object;
	private AsyncHttpClient client = new AsyncHttpClient();//通过网络异步方式加载数据
	private JSONArray  adArray = new JSONArray();
	/**
	 * True while the HTML content is expanded to WRAP_CONTENT.
	 */
	private boolean IsShow = false;
	
	/**
	 * One dot and one page per banner path, so both arrays always have the same length; both stay
	 * null until the banner response is parsed.
	 */
	private ImageView[] tips,mImageViews;
	//轮播图适配器
	private PagerAdapter adAdapter;
	//滑动
	private ViewPager viewPager; 
	/** 定时滚动 */
	private ScheduledExecutorService scheduledExecutorService;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_organization_main);
		// init must run first because initData sends the mobile value that init reads and fills
		// views that init binds. The response handlers are delivered through the main thread's
		// queue, so viewPager is assigned before they run.
		init();
		initData();
		initAds();
	}
	
	private void initAds() {
		viewPager = (ViewPager) findViewById(R.id.ViewPager);
		viewPager.setOnPageChangeListener(this);
	}

	private void init() {  
		organName = (TextView)findViewById(R.id.organ_name);
		organTitle = (TextView)findViewById(R.id.organ_title);
		organIntroduct = (TextView)findViewById(R.id.organ_introduct);
		openArea = (TextView)findViewById(R.id.open_area);
		openAreaAddr = (TextView)findViewById(R.id.open_addr);
		distanceFlag = (TextView)findViewById(R.id.flag_distance);
		viewComments = (TextView)findViewById(R.id.view_comments);
		viewCourses = (TextView)findViewById(R.id.view_courses);
		viewAreas = (TextView)findViewById(R.id.view_areas);
		organContent = (WebView)findViewById(R.id.organ_content);
		
		courseCount = (TextView)findViewById(R.id.course_count);
		commentCount = (TextView)findViewById(R.id.comment_count);
		
		courseListLayout = (LinearLayout)findViewById(R.id.list_open_course);
		commentListLayout = (LinearLayout)findViewById(R.id.lv_comment_list);
		
		showAllICON = (ImageView) findViewById(R.id.iv_ico_top);
		showAllTxt = (TextView) findViewById(R.id.tv_find_news);
		
		addFavorite = (ImageView) findViewById(R.id.iv_add_favorite);
		
		flag_layout = (LinearLayout)findViewById(R.id.flag_layout);
		flag_fen = findViewById(R.id.flag_fen);
		flag_ling = findViewById(R.id.flag_ling);
		flag_bu = findViewById(R.id.flag_bu);
		
		// mobile is copied only when user_is_login is true; otherwise it keeps its empty default.
		SharedPreferences sp = getSharedPreferences("user_info", MODE_PRIVATE);
		if (sp != null && sp.getBoolean("user_is_login", false)) {
			mobile = sp.getString("user_id", "");
		}
		
		density = getResources().getDisplayMetrics().density;
	}
	
	private void initData() {
		getTopAds();
		RequestParams params = new RequestParams();
		params.put("mobile", mobile);
		// A missing extra sends id "0".
		params.put("id", String.valueOf(getIntent().getLongExtra("id", 0)));
		client.post("http://api.school.example/handler/service.asmx/get_organ_info", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				try{
					object = new JSONObject(content);
					
					// isfav picks the starting favorite icon; addFavorite later switches it only
					// to the selected state.
					if (object.getBoolean("isfav")) {
						addFavorite.setImageResource(R.drawable.selected);
					} else {
						addFavorite.setImageResource(R.drawable.freedemo_ico_01);
					}
					
					organName.setText(object.getJSONObject("organ").getString("Name"));
					organTitle.setText(object.getJSONObject("organ").getString("Name"));
					organIntroduct.setText(object.getJSONObject("organ").getString("Introduct"));
					
					// Mark is a comma-separated list in which each token "1", "2" or "3" reveals
					// one flag view and any other token is ignored. For example, "1,3" shows
					// flag_ling and flag_bu, and flags not named keep their layout visibility.
					if (object.getJSONObject("organ").getString("Mark") != null) {
						flag_layout.setVisibility(View.VISIBLE);
						String[] marks = object.getJSONObject("organ").getString("Mark").split(",");
						if (marks != null) {
							for (String m : marks){
								if (m.equals("1")) {
									flag_ling.setVisibility(View.VISIBLE);
								} else if (m.equals("2")) {
									flag_fen.setVisibility(View.VISIBLE);
								} else if (m.equals("3")) {
									flag_bu.setVisibility(View.VISIBLE);
								}
							}
						} else {
							flag_layout.setVisibility(View.GONE);
						}
					} else {
						flag_layout.setVisibility(View.GONE);
					}
					
					JSONArray openAreas = object.getJSONArray("nets");
					// Only the first venue is shown. With no nets the venue texts keep their
					// layout values, and the distance flag appears only for a logged-in user.
					if (openAreas.length() > 0) {
						JSONObject net = openAreas.getJSONObject(0);
						openArea.setText(net.getString("Name"));
						openAreaAddr.setText(net.getString("Address"));
						
						if (!mobile.isEmpty()) {
							distanceFlag.setVisibility(View.VISIBLE);
						} else {
							distanceFlag.setVisibility(View.GONE);
						}
					}
					
					viewAreas.setText("查看全部 " + object.getInt("netCount") + " 个开课地点");
					
					organContent.loadData(object.getJSONObject("organ").getString("Content"), "text/html; charset=UTF-8", null);
					//添加口碑客课程列表
					courseListLayout.removeAllViews();
					courseCount.setText("("+object.getInt("courseCount")+")");
					JSONArray organCourses = object.getJSONArray("courses");
					CourseAdapter adapter =  new CourseAdapter(OrganizationActivity.this, organCourses);
					// CourseAdapter is used only as a row factory: getView with a null convertView
					// and parent builds a fresh view for each course.
					for (int i = 0; i < adapter.getCount(); i++) {
						final View v = adapter.getView(i, null, null);
						v.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent();
								// The tags come from CourseAdapter. equals(2) matches only an
								// Integer tag, so type 2 or 3 opens TimeshopDetailActivity and
								// anything else opens FreeListenDetailActivity, with the course_id
								// tag parsed to a long.
								if (v.getTag(R.id.type).equals(2) || v.getTag(R.id.type).equals(3)) {
									intent.setClass(OrganizationActivity.this, TimeshopDetailActivity.class);
								} else {
									intent.setClass(OrganizationActivity.this, FreeListenDetailActivity.class);
								}
								intent.putExtra("id", Long.parseLong(v.getTag(R.id.course_id).toString()));
								startActivity(intent);
							}
						});
						courseListLayout.addView(v);
					}
					viewCourses.setText("查看全部 " + object.getInt("courseCount") + " 个课程");
					
					//添加评论列表
					commentListLayout.removeAllViews();
					commentCount.setText(String.valueOf(object.getInt("commentCount")));
					JSONArray comments = object.getJSONArray("comments");
					for (int i = 0; i < comments.length(); i++){
						View commentView = View.inflate(OrganizationActivity.this, R.layout.detail_content, null);
						TextView nickNameView = (TextView)commentView.findViewById(R.id.tv_name);
						TextView phoneView = (TextView)commentView.findViewById(R.id.tv_number);
						TextView timeView = (TextView)commentView.findViewById(R.id.tv_time);
						TextView contentView = (TextView)commentView.findViewById(R.id.content);
						
						nickNameView.setText(comments.getJSONObject(i).getString("NickName"));
						// Masks the middle of the number: "13812345678" becomes "138****5678".
						// Mobile needs at least 11 characters, or substring throws and the catch
						// below takes over.
						phoneView.setText(new StringBuilder().append(comments.getJSONObject(i).getString("Mobile").substring(0, 3))
								.append("****")
								.append(comments.getJSONObject(i).getString("Mobile").substring(7, 11)).toString());
						// Keeps only the first ten characters of BookDate.
						timeView.setText("报名时间：" + comments.getJSONObject(i).getString("BookDate").substring(0, 10));
						contentView.setText(comments.getJSONObject(i).getString("Content"));
						
						commentListLayout.addView(commentView);
					}
					viewComments.setText("查看全部 " + object.getInt("commentCount") + " 条评价");
					 
					// Replaces the bare number set earlier with the same count in parentheses.
					commentCount.setText("("+object.getInt("commentCount")+")");
				}catch(Exception ex){
					ex.printStackTrace();
					Toast.makeText(OrganizationActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
				}
			}
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				Toast.makeText(OrganizationActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * Toggles the HTML view between full height and a collapsed 100 dp. The pixel value rounds to
	 * the nearest integer: at density 1.5, 100 * 1.5 + 0.5 = 150.5, which gives 150.
	 */
	public void showAll(View v){
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)organContent.getLayoutParams();
		if (IsShow) {
			IsShow = false;
			showAllTxt.setText("展开更多详情");
			showAllICON .setImageResource(R.drawable.fenlei_ico_bottom);
			params.height = (int)(100 * density + 0.5f);
		} else {
			IsShow = true;
			params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
			showAllTxt.setText("收起更多详情");
			showAllICON .setImageResource(R.drawable.fenlei_ico_top);
		}
		organContent.setLayoutParams(params);
	}
	
	public void addFavorite(View v){
		// Without a login the request is never sent.
		if (mobile.equals("")) {
			Toast.makeText(OrganizationActivity.this, "请先登录!", Toast.LENGTH_SHORT).show();
		} else {
			RequestParams params = new RequestParams();
			params.put("organ_id", String.valueOf(getIntent().getLongExtra("id", 0)));
			params.put("mobile", mobile);
			// remark is whatever the name view shows, which is the layout text if the info
			// response has not arrived.
			params.put("remark", organName.getText().toString());
			client.post("http://api.school.example/handler/service.asmx/add_favorite_organ", params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(String content) {
					super.onSuccess(content);
					// Only the exact body "y" counts as success; any other body shows the failure
					// toast.
					if (content.equals("y")) {
						addFavorite.setImageResource(R.drawable.selected);
						Toast.makeText(OrganizationActivity.this, "添加收藏成功!", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(OrganizationActivity.this, "添加收藏失败!", Toast.LENGTH_SHORT).show();
					}
				}
				@Override
				public void onFailure(Throwable error, String content) {
					super.onFailure(error, content);
					Toast.makeText(OrganizationActivity.this, "添加收藏失败!", Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
	
	public void back(View v){
		finish();
	}
	
	public void showCommentActivity(View v){
		try {
			// Uses the stored info JSON, so the screen opens only when the loaded count is
			// non-zero; type "1" and the organization id are passed on.
			int tmpCount = object.getInt("commentCount");
			if (tmpCount != 0) {
				Intent intent = new Intent(OrganizationActivity.this,CommentListActivity.class);
				intent.putExtra("type", "1");
				intent.putExtra("id", getIntent().getLongExtra("id", 0));
				startActivity(intent);
			} else{
				Toast.makeText(OrganizationActivity.this, "暂无评论！", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void showNetActivity(View v){
		try {
			// Same pattern as the comment list, gated on netCount.
			int tmpCount = object.getInt("netCount");
			if(tmpCount != 0){
				Intent intent = new Intent(OrganizationActivity.this,NetListActivity.class);
				intent.putExtra("type", "1");
				intent.putExtra("id", getIntent().getLongExtra("id", 0));
				startActivity(intent);
			}else{
				Toast.makeText(OrganizationActivity.this, "暂无开课地点！", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	public void showCourseActivity(View v){
		try {
			// Same pattern, gated on courseCount, with no type extra.
			int tmpCount = object.getInt("courseCount");
			if(tmpCount != 0){
				Intent intent = new Intent(OrganizationActivity.this,CourseListActivity.class);
				intent.putExtra("id", getIntent().getLongExtra("id", 0));
				startActivity(intent);
			}else{
				Toast.makeText(OrganizationActivity.this, "暂无开设课程！", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	//获取轮播图片
	private void getTopAds(){
		RequestParams requestParams = new RequestParams();
		// Banner request keyed only by the organization id; no mobile is sent.
		requestParams.put("id", String.valueOf(getIntent().getLongExtra("id", 0)));
		client.post("http://api.school.example/handler/service.asmx/get_organ_image", requestParams, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				try {
					// The response is expected to be a JSON array of path strings, each appended
					// to the host to form an image URL.
					adArray = new JSONArray(content);
					//创建id 图片当前的导航栏
					LinearLayout lineargroup = (LinearLayout) findViewById(R.id.viewGroup);
					// Clears dots from any earlier response before adding new ones.
					lineargroup.removeAllViews();
					//显示图片下 当前显示的是第几张
					tips = new ImageView[adArray.length()];
					for (int i = 0; i < tips.length; i++) {
						ImageView imageView = new ImageView(OrganizationActivity.this);
						RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
						imageView.setLayoutParams(params);
						tips[i] = imageView;
						// Page 0 is shown first, so dot 0 starts with the selected drawable.
						if (i == 0) {
							tips[i].setBackgroundResource(R.drawable.index_banner_ico_02);
						} else {
							tips[i].setBackgroundResource(R.drawable.index_banner_ico_01);
						}
						// Each dot sits in its own 10 by 10 wrapper so the row spaces the dots
						// evenly.
						LinearLayout linearLayout = (LinearLayout) getLinearLayout(imageView,10, 10);
						lineargroup.addView(linearLayout);
					}
					mImageViews = new ImageView[adArray.length()];
					for (int i = 0; i < mImageViews.length; i++) {
						ImageView imageView = new ImageView(OrganizationActivity.this);
						RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
						imageView.setLayoutParams(params);
						imageView.setScaleType(ImageView.ScaleType.FIT_XY);
						mImageViews[i] = imageView;
						ImageUtil.displayImage(OrganizationActivity.this,"http://api.school.example" + adArray.getString(i), imageView);
					}
					// The adapter is set only after both arrays exist, because getCount reads tips
					// and instantiateItem reads mImageViews.
					adAdapter = new MyAdapter();
					viewPager.setAdapter(adAdapter);
				} catch (Exception e) {
					Toast.makeText(OrganizationActivity.this,"获取数据失败!", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				Toast.makeText(OrganizationActivity.this,"获取数据失败!", Toast.LENGTH_SHORT).show(); 
			}
		});
	}
	
	/**
	 * Serves one full-size ImageView per banner path and reuses the views built in getTopAds.
	 */
	public class MyAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return tips.length;
		}
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		
		@Override
		public void destroyItem(View container, int position,Object object) {
			((ViewPager) container).removeView((View) object);
		}
		
		@Override
		public Object instantiateItem(View container, int position) {
			// The modulo keeps the index inside the array. An addView failure is swallowed and the
			// same view is still returned, so the pager's bookkeeping stays consistent.
			try {
				((ViewPager)container).addView(mImageViews[position % mImageViews.length],0);
			} catch (Exception e) {
			}
			return mImageViews[position % mImageViews.length];
		}
	}
	
	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}
	
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}
	
	@Override
	public void onPageSelected(int pos) {
		// Fires for swipes and for the timer's setCurrentItem, so a swipe also moves where the
		// next automatic step starts.
		setImageBackground(pos % mImageViews.length);
	}

	/**
	 * The parameter shadows the field and is written into it. On each pass the selected dot is set
	 * and every other dot is cleared, so with three dots and index 1 only dot 1 ends highlighted.
	 */
	private void setImageBackground(int selectItems) {
		this.selectItems = selectItems;
		for (int i = 0; i < tips.length; i++) {
			tips[this.selectItems].setBackgroundResource(R.drawable.index_banner_ico_02);
			if (this.selectItems != i) {
				tips[i].setBackgroundResource(R.drawable.index_banner_ico_01);
			}
		}
	}
	
	/**
	 * 创建线性布局 装载点点的
	 */
	public View getLinearLayout(View view, int w, int h) {
		// Weight 1.0 shares the row width among dots. The padding values are raw pixels, not
		// scaled by density.
		LinearLayout linerLayout = new LinearLayout(this);
		LinearLayout.LayoutParams linerLayoutParames = new LinearLayout.LayoutParams(w, h, 1.0F);
		linerLayout.setPadding(10, 0, 10, 10);
		linerLayout.addView(view, linerLayoutParames);
		return linerLayout;
	}
	
	/**  
	* 启动定时轮播任务  
	*/
	@Override
	protected void onStart() {
		// A new executor is needed on each start because onStop shuts the previous one down. The
		// first step comes five seconds after start and repeats every five seconds.
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 5, 5, TimeUnit.SECONDS);//执行调度
		super.onStart();
	}
	
	//定义一个handle 更新ui
	@SuppressLint("HandlerLeak")
	private Handler Act_Handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (viewPager.getAdapter() != null && selectItems >= 0) {
				// 切换到第几个页面显示
				viewPager.setCurrentItem(selectItems);
			}
		};
	};

	@Override
	protected void onStop() {
		// Stops future steps. A step already running finishes and may still post one message.
		scheduledExecutorService.shutdown();
		super.onStop();
	}

	//执行任务 一个Runable
	private class ScrollTask implements Runnable {
		@Override
		public void run() {
			// Holds the pager's lock while reading and advancing the index.
			synchronized (viewPager) {
				// 图片尚未加载时跳过，避免异常导致定时任务被取消
				if (mImageViews == null || mImageViews.length == 0) {
					return;
				}
				// Wraps around: with 3 images, index 2 becomes (2 + 1) % 3 = 0.
				selectItems = (selectItems + 1) % mImageViews.length;
				// Sends an empty message; the Handler needs no content because it reads
				// selectItems directly.
				Act_Handler.obtainMessage().sendToTarget();
			}
		}
	}
	
}

/*
 * Shows the detail page for one course, whose id comes from the launching Intent's "id" long
 * extra. On creation it reads the saved login data and posts once to get_course_detail, then fills
 * the header, prices, tags, school limits, HTML tabs, first venue and comments from the JSON
 * reply. The reply and the values taken from it (object, limits, limits_school_area, phone,
 * organId) are stored in fields. The favorite, consult and dialog handlers read those fields
 * later, so they depend on that first request having succeeded. Consulting checks login, then the
 * organization phone, then the school limit, and finally posts an order.
 */
package com.drameren.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.jallero.drameren.R;
import com.drameren.control.CountDownView;
import com.drameren.util.ImageUtil;

import java.text.SimpleDateFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every network call goes through the shared client and reports back through callbacks that update
 * views directly.
 */
public class TimeshopDetailActivity extends Activity {

	private WebView courseContent;
	private LinearLayout lv_comment_list;
	private ImageView iv_back,add_collect,courseLogo;
	private TextView organName,courseTitle,courseBrief,bookNum,uuPrice,orginPrice,priseTxt,giftTxt,
						limit_nums,commentCount,comment_count_view,school_list,net_name,net_addr,tv_find_net;
	private View gift,net_flag,limit_school;
	private CountDownView countDownCiew;
	private View prise_gift_layout,prise;
	private View flag_layout,flag_ling,flag_bu,flag_fen;
	private SimpleDateFormat format;
	/**
	 * Shared by the detail, favorite and order requests.
	 */
	private AsyncHttpClient client = new AsyncHttpClient();
	private RelativeLayout rl_mobile;
	private ImageView iv_phonecalltask;
	private TextView tv_phonenumber;
	private TextView tv_course_recommend;
	private TextView tv_course_parameter;
	private View v_recommend_line;
	private View v_parameter_line;
	private WebView wv_course_parameter;
	/**
	 * Taken from the "user_id" preference and sent as the "mobile" parameter; it stays empty when
	 * not logged in, and collect and net_flag test for that.
	 */
	private String mobile = "";
	private String phone = "";//机构的电话
	/**
	 * Full get_course_detail reply, kept so ask() can read the organization phone again; null
	 * until the first reply parses.
	 */
	private JSONObject object;
	/**
	 * Stays null if the reply never arrived, and ask() then treats the course as having no school
	 * limit.
	 */
	private JSONArray limits;
	private StringBuilder builder;
	private String userschool = "";
	private boolean isLogin = false;
	private String limits_school_area = "";//用户的学校是否在该课程的学校分类的某个学校内
	/**
	 * Read from "user_gid" with "0" as default, and sent as "userid" when an order is added.
	 */
	private String userId = "";
	/**
	 * Stays 0 until the detail reply supplies the organization Id.
	 */
	private int organId = 0 ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_timeshop_detail);
		// The layout must be set before init() looks up its views.
		init();
	}

	private void init() {
		iv_back = (ImageView)findViewById(R.id.iv_back);
		iv_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		add_collect = (ImageView)findViewById(R.id.add_favorite);
		organName = (TextView)findViewById(R.id.organ_title);
		courseLogo = (ImageView)findViewById(R.id.course_logo);
		courseTitle = (TextView)findViewById(R.id.course_title);
		courseBrief = (TextView)findViewById(R.id.course_breif);
		bookNum = (TextView)findViewById(R.id.book_num);
		uuPrice = (TextView)findViewById(R.id.uu_price);
		orginPrice = (TextView)findViewById(R.id.orgin_price);
		// Keeps the paint's other flags cleared and draws the market price struck through.
		orginPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		prise_gift_layout = (LinearLayout)findViewById(R.id.prise_gift_layout);
		prise = (LinearLayout)findViewById(R.id.prise);
		priseTxt = (TextView)findViewById(R.id.prise_txt);
		gift = (LinearLayout)findViewById(R.id.gift);
		giftTxt= (TextView)findViewById(R.id.gift_txt);
		flag_layout= (LinearLayout)findViewById(R.id.flag_layout);
		flag_ling = findViewById(R.id.flag_ling);
		flag_bu = findViewById(R.id.flag_bu);
		flag_fen = findViewById(R.id.flag_fen);
		limit_school = findViewById(R.id.limit_school);
		school_list = (TextView)findViewById(R.id.school_list);
		courseContent = (WebView)findViewById(R.id.course_content);
		net_name = (TextView)findViewById(R.id.net_name);
		net_addr = (TextView)findViewById(R.id.net_addr);
		net_flag = (TextView)findViewById(R.id.net_flag);
		tv_find_net = (TextView)findViewById(R.id.view_nets);
		lv_comment_list = (LinearLayout)findViewById(R.id.comment_list);
		commentCount = (TextView)findViewById(R.id.commentCount);
		comment_count_view = (TextView)findViewById(R.id.comment_count);
		countDownCiew = (CountDownView)findViewById(R.id.countDownCiew);
		limit_nums = (TextView)findViewById(R.id.limit_nums);
		rl_mobile = (RelativeLayout)findViewById(R.id.rl_mobile1);
		iv_phonecalltask = (ImageView)findViewById(R.id.iv_phonecalltask1);
		tv_phonenumber = (TextView)findViewById(R.id.tv_phonenumber1);
		tv_course_recommend = (TextView)findViewById(R.id.tv_title2);
		tv_course_parameter = (TextView)findViewById(R.id.tv_title3);
		v_recommend_line = findViewById(R.id.view2);
		v_parameter_line = findViewById(R.id.view3);
		wv_course_parameter = (WebView)findViewById(R.id.course_parameter);
		iv_phonecalltask.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Uses whatever phone holds at click time, which is empty until the detail reply
				// has set it.
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
				startActivity(intent);
			}
		});

		//优品推荐
		tv_course_recommend.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// This tab and the parameter tab below switch in opposite ways: each shows its own
				// underline and WebView, hides the other pair and takes the highlight color.
				v_recommend_line.setVisibility(View.VISIBLE);
				v_parameter_line.setVisibility(View.GONE);
				wv_course_parameter.setVisibility(View.GONE);
				courseContent.setVisibility(View.VISIBLE);
				tv_course_recommend.setTextColor(Color.parseColor("#2BA397"));
				tv_course_parameter.setTextColor(Color.parseColor("#333333"));
			}
		});
		//课程参数
		tv_course_parameter.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				v_recommend_line.setVisibility(View.GONE);
				v_parameter_line.setVisibility(View.VISIBLE);
				wv_course_parameter.setVisibility(View.VISIBLE);
				courseContent.setVisibility(View.GONE);
				tv_course_recommend.setTextColor(Color.parseColor("#333333"));
				tv_course_parameter.setTextColor(Color.parseColor("#2BA397"));
			}
		});

		// Login data is read only when "user_is_login" is true, so a logged-out user keeps empty
		// mobile and school and userId "".
		SharedPreferences mysharedpreferences = getSharedPreferences("user_info", Context.MODE_PRIVATE);
		if (mysharedpreferences != null) {
			isLogin = mysharedpreferences.getBoolean("user_is_login", false);
			if (isLogin) {
				mobile = mysharedpreferences.getString("user_id", "");
				userId = mysharedpreferences.getString("user_gid","0");//为GID
				userschool = mysharedpreferences.getString("user_school", "");
			}
			
		}
		// Created before the request is sent, because the success callback parses OpenDate and
		// CloseDate with it.
		format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		get_course_detail();
	}

	/**
	 * Fills every section from one reply inside a single try block, so one missing key, bad date
	 * or short string stops filling at that point, leaves the later sections unset and shows the
	 * failure toast.
	 */
	private void get_course_detail() {
		RequestParams params = new RequestParams();
		params.put("mobile", mobile);
		// A missing extra gives id "0".
		params.put("id", String.valueOf(getIntent().getLongExtra("id", 0))); 
		client.post("http://service.example/handler/service.asmx/get_course_detail", params,new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				Log.e("content+++++++++++++", content);
				try {
					// Kept in the field for ask(); isfav and isbooked set the favorite icon and
					// show the phone row.
					object = new JSONObject(content);
					//判断该课程是否被添加收藏过
					if(object.getBoolean("isfav")){
						add_collect.setImageResource(R.drawable.selected);
					}else{
						add_collect.setImageResource(R.drawable.freedemo_ico_01);
					}
					//判断该用户是否订购过此课程
					if(object.getBoolean("isbooked")){
						rl_mobile.setVisibility(View.VISIBLE);
					}else{
						rl_mobile.setVisibility(View.GONE);
					}
					JSONObject course = object.getJSONObject("course");
					courseTitle.setText(course.getString("Name"));
					courseBrief.setText(course.getString("Remark"));
					ImageUtil.displayImage(TimeshopDetailActivity.this, "http://service.example"+course.getString("Logo"),courseLogo);
					uuPrice.setText(course.getDouble("UUPrice")+"元");
					orginPrice.setText(course.getDouble("MarketPrice")+"元");
					bookNum.setText(course.getInt("Booked")+" 人预定");
					boolean isReceivePrise = false ;
					// Either a scholarship above 0 or a gift sets isReceivePrise, and that alone
					// decides whether the shared layout is shown. For example, Scholarship 0 with
					// gift "book" hides the prize row but shows the layout with the gift row.
					if (course.getDouble("Scholarship")>0) {  //“Scholarship”金额
						isReceivePrise = true ;
						priseTxt.setText("悠学宝报名享悠悠奖学金"+course.getDouble("Scholarship")+"元");
					}else{
						prise.setVisibility(View.GONE);
					} 
					// org.json returns a JSON null as the text "null", so that literal means there
					// is no gift; the same holds for Mark below.
					if (!object.getString("gift").equals("null")) {
						isReceivePrise = true ;
						giftTxt.setText(object.getString("gift"));
					}else{
						gift.setVisibility(View.GONE);
					}
					if (isReceivePrise) {
						prise_gift_layout.setVisibility(View.VISIBLE);
					}else{
						prise_gift_layout.setVisibility(View.GONE);
					}
					//“Mark”  凌优惠，分佣，补贴
					flag_ling.setVisibility(View.GONE);
					// All three tags start hidden, so only the codes listed in Mark reappear.
					flag_fen.setVisibility(View.GONE);
					flag_bu.setVisibility(View.GONE);
					if (!course.getString("Mark").equals("null")) {
						flag_layout.setVisibility(View.VISIBLE);
						// Mark is a comma list of codes. For "1,3", flag_ling and flag_bu show and
						// flag_fen stays hidden; any other code is ignored.
						String[] marks = course.getString("Mark").split(",");
						if (marks != null) {
							for (String string : marks) {
								if (string.equals("1")) {
									flag_ling.setVisibility(View.VISIBLE);
								}else if(string.equals("2")){
									flag_fen.setVisibility(View.VISIBLE);
								}else if(string.equals("3")){
									flag_bu.setVisibility(View.VISIBLE);
								}
							}
						}else
							flag_layout.setVisibility(View.GONE);
					}else
						flag_layout.setVisibility(View.GONE);
					// Both dates must match yyyy-MM-dd HH:mm:ss, or parse throws into the catch
					// below.
					countDownCiew.setDateRange(format.parse(course.getString("OpenDate")), format.parse(course.getString("CloseDate")));
					// For example, BookMax 30 shows "/限30人", and 0 or less shows "/不限人数".
					if (course.getInt("BookMax")>0) {
						limit_nums.setText("/限"+course.getInt("BookMax")+"人");
					}else
						limit_nums.setText("/不限人数");
					organName.setText(object.getJSONObject("organ").getString("Name"));
					// Stored for the call button and ask(); organId feeds the add_order request.
					phone = object.getJSONObject("organ").getString("Phone");
					organId = object.getJSONObject("organ").getInt("Id");
					tv_phonenumber.setText(phone);
					// Joins school names with commas and no trailing comma, so ["A","B"] gives
					// "A,B". It also records the name that equals the user's school; with no match
					// limits_school_area stays "", which ask() reads as "not allowed".
					builder = new StringBuilder();
					limits = object.getJSONArray("limit");
					if (limits.length()>0) {
						for (int i = 0; i < limits.length(); i++) {
							builder.append(limits.getJSONObject(i).getString("SchoolName"));
							if (i!=limits.length()-1) {
								builder.append(",");
							}
							if (limits.getJSONObject(i).getString("SchoolName").equals(userschool)) {
								limits_school_area = limits.getJSONObject(i).getString("SchoolName");
								Log.e("limits_school_area++++++++++", limits_school_area);
							}
							Log.e("limits++++++++++++++++++++++", limits.getJSONObject(i).getString("SchoolName"));
						}
						limit_school.setVisibility(View.VISIBLE);
						school_list.setText(builder.toString());
						Log.e("userSchool+++++++++++++++++", userschool);
						Log.e("builder.toString()++++++++++++++++++", builder.toString());
					}else{
						limit_school.setVisibility(View.GONE);
					}
					// The HTML strings go straight into the two tab WebViews, with no encoding
					// argument.
					courseContent.loadData(course.getString("Content"), "text/html; charset=UTF-8", null);
					wv_course_parameter.loadData(course.getString("CourseInfo"), "text/html; charset=UTF-8", null);
					JSONArray array = object.getJSONArray("net");
					// Only the first venue is shown; netCount gives the total for the "view all"
					// link.
					if (array.length()>0) {
						net_name.setText(array.getJSONObject(0).getString("Name"));
						net_addr.setText(array.getJSONObject(0).getString("Address"));
					}
					// Depends on whether a user is logged in, not on the venue data.
					if (!mobile.isEmpty()){
						net_flag.setVisibility(View.VISIBLE);
					}else{
						net_flag.setVisibility(View.GONE);
					}
					tv_find_net.setText("查看全部"+object.getInt("netCount")+"个开课地点");
					JSONArray comments = object.getJSONArray("comments");
					// Rows are appended to the container. Because get_course_detail runs once from
					// init, the list is filled only once.
					for (int i = 0; i < comments.length(); i++) {
						View view = View.inflate(TimeshopDetailActivity.this, R.layout.detail_content, null);
						TextView tv_name = (TextView)view.findViewById(R.id.tv_name);
						TextView tv_number = (TextView)view.findViewById(R.id.tv_number);
						TextView tv_time = (TextView)view.findViewById(R.id.tv_time);
						TextView tv_weber_content = (TextView)view.findViewById(R.id.content);
						tv_name.setText(comments.getJSONObject(i).getString("NickName"));
						// Keeps the first three and the last four characters of an 11-character
						// number, so "12345678901" becomes "123****8901"; a shorter string throws
						// into the catch. BookDate keeps its first 10 characters, the date part.
						tv_number.setText(comments.getJSONObject(i).getString("Mobile").substring(0, 3)+"****"+comments.getJSONObject(i).getString("Mobile").substring(7, 11));
						tv_time.setText("报名时间："+comments.getJSONObject(i).getString("BookDate").substring(0, 10));
						tv_weber_content.setText(comments.getJSONObject(i).getString("Content"));
						lv_comment_list.addView(view);
					}
					comment_count_view.setText("("+object.getInt("commentCount")+")");
					commentCount.setText("查看全部 "+object.getInt("commentCount")+" 条评价");
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(TimeshopDetailActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
				}
			}
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				Toast.makeText(TimeshopDetailActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * Requires a logged-in mobile. It only adds a favorite, and a successful reply sets the icon
	 * to selected.
	 */
	public void collect(View view){
		if (mobile.equals("")) {
			Toast.makeText(this, "请先登录!", Toast.LENGTH_SHORT).show();
		}else{
			RequestParams params = new RequestParams();
			params.put("course_id", String.valueOf(getIntent().getLongExtra("id", 0))); 
			params.put("mobile", mobile);
			params.put("remark", "");
			client.post("http://service.example/handler/service.asmx/add_favorite_course", params,new AsyncHttpResponseHandler(){
				@Override
				public void onSuccess(String content) {
					super.onSuccess(content);
					// The service reports success with the exact body "y"; any other body counts
					// as failure.
					if (content.equals("y")) {
						add_collect.setImageResource(R.drawable.selected);
						Toast.makeText(TimeshopDetailActivity.this, "添加收藏成功!", Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(TimeshopDetailActivity.this, "添加收藏失败!", Toast.LENGTH_SHORT).show();
					}
				}
				@Override
				public void onFailure(Throwable error, String content) {
					super.onFailure(error, content);
					Toast.makeText(TimeshopDetailActivity.this, "添加收藏失败!", Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
	
	/**
	 * The list activity gets type "2" and the same course id; showNetActivity below passes the
	 * same pair.
	 */
	public void showCommentActivity(View view){
		Intent intent = new Intent(this, CommentListActivity.class);
		intent.putExtra("type", "2");
		intent.putExtra("id", getIntent().getLongExtra("id", 0));
		startActivity(intent);
	}
	
	
	public void showNetActivity(View view){
		Intent intent = new Intent(this, NetListActivity.class);
		intent.putExtra("type", "2");
		intent.putExtra("id", getIntent().getLongExtra("id", 0));
		startActivity(intent);
	}

	/**
	 * Checks run in a fixed order, each returning early. Not logged in opens the login dialog. An
	 * empty phone shows a toast. A school limit with no school set opens the profile dialog. A
	 * school not in the list shows a toast. Only when all pass does the confirm dialog appear.
	 */
	public void ask(View view){
		// 需要先判断 用户是否登录；  再判断用户有没有填写过学校； 再判断学校是否符合课程的分类；
		if (!isLogin) {
			showLoginDialog();
		}else {
			// 课程数据未加载成功时，phone 保持为空
			if (object != null) {
				try {
					// Reads the phone again from the stored reply. A JSONException is only logged
					// and leaves phone at its earlier value.
					phone = object.getJSONObject("organ").getString("Phone");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if (phone.equals("")) {
				Toast.makeText(TimeshopDetailActivity.this, "无法获取机构的联系方式!", Toast.LENGTH_SHORT).show();
			}else {
				// A null or empty limits array means the course is open to every school, so the
				// school checks are skipped.
				if (limits != null && limits.length()>0) {  //如果为零或未取到就说明不限制
					if (userschool==null||userschool.equals("")) {//判断用户是否填写学校，没填写则提示
						showUserInfoDialog();
						return ;
					}else { //输入了学校就判断是否满足机构的分类
						if (limits_school_area.equals("")) {  //如果为空说明，该课程的学校分类中没有用户的学校
							Toast.makeText(TimeshopDetailActivity.this, "很抱歉，该课程不支持你的学校!", Toast.LENGTH_SHORT).show();
							return;
						}
					}
				}
				showAskDialog();
			}
		}
	}
	

	/**
	 * Builds a custom confirm dialog. Its OK button posts add_order with userId, course id and
	 * organId, then closes at once without waiting for the reply.
	 */
	public void showAskDialog() {
		LinearLayout linearLayout =(LinearLayout) View.inflate(TimeshopDetailActivity.this, R.layout.dialog_end, null);
		((TextView)linearLayout.findViewById(R.id.dlg_title)).setText("为提供优质服务,小悠将把你的号码发送给机构的咨询老师,是否继续？");
		final AlertDialog dlg =  new AlertDialog.Builder(this).create();
		// Content is set on the window after show(), because the dialog builds its own default
		// layout when first shown.
		dlg.show();
		dlg.setCanceledOnTouchOutside(true);
		Window window = dlg.getWindow();
		window.setContentView(linearLayout);
		Button btn_sure = (Button) window.findViewById(R.id.btn_sure);
		btn_sure.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				RequestParams params = new RequestParams();
				params.put("userid", userId);
				params.put("courseid", String.valueOf(getIntent().getLongExtra("id", 0)));
				params.put("organid", String.valueOf(organId));
				// Any success reply reveals the phone row, whatever the body says; a failure
				// changes nothing.
				client.post("http://service.example/handler/service.asmx/add_order", params, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						rl_mobile.setVisibility(View.VISIBLE);
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
					}
				});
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
	
	/**
	 * Uses the same custom dialog pattern. Confirming opens UxbBarActivity with tab 2.
	 */
	public void showLoginDialog() {
		LinearLayout linearLayout = (LinearLayout) View.inflate(TimeshopDetailActivity.this, R.layout.dialog_end, null);
		((TextView)linearLayout.findViewById(R.id.dlg_title)).setText("您还没有登陆，请先登陆？");
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		dlg.setCanceledOnTouchOutside(true);
		Window window = dlg.getWindow();
		window.setContentView(linearLayout);
		Button btn_sure = (Button) window.findViewById(R.id.btn_sure);
		btn_sure.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dlg.cancel();
				Intent intent = new Intent(TimeshopDetailActivity.this, UxbBarActivity.class);
				intent.putExtra("tab", 2);
				startActivity(intent);
			}
		});

		Button btn_cancle = (Button)window.findViewById(R.id.btn_cancle);
		btn_cancle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dlg.cancel();
			}
		});
	}

	/**
	 * Relabels the shared dialog buttons as yes/no; yes opens the user info screen so a school can
	 * be filled in.
	 */
	public void showUserInfoDialog() {
		LinearLayout linearLayout = (LinearLayout) View.inflate(TimeshopDetailActivity.this, R.layout.dialog_end, null);
		((TextView)linearLayout.findViewById(R.id.dlg_title)).setText("填写学校后才能咨询，是否进入个人信息页去填写？");
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		dlg.setCanceledOnTouchOutside(true);
		Window window = dlg.getWindow();
		window.setContentView(linearLayout);
		Button btn_sure = (Button) window.findViewById(R.id.btn_sure);
		btn_sure.setText("是");
		btn_sure.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dlg.cancel();
				Intent intent = new Intent(TimeshopDetailActivity.this, UserInfoAcitivity.class);
				startActivity(intent);
			}
		});

		Button btn_cancle = (Button)window.findViewById(R.id.btn_cancle);
		btn_cancle.setText("否");
		btn_cancle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dlg.cancel();
			}
		});
	}
	
}

/*
 * Shows the detail page of one exam. It reads the exam id from the starting intent and the
 * logged-in user id from preferences, posts both to the service, and fills the banner, the title,
 * a table of contents and one title-plus-HTML block per info entry from the JSON reply. The first
 * entry's HTML is kept in a field so that the share button can build its text from it, and the
 * collect button posts the same id and user to add a favourite. Both buttons depend on earlier
 * state: collect needs the user id read in init, and share refuses to run until the reply has set
 * the title.
 */
package com.drameren.view;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.system.email.Email;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.twitter.Twitter;
import cn.sharesdk.wechat.favorite.WechatFavorite;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.jallero.drameren.R;
import com.drameren.util.ImageUtil;

import org.json.JSONObject;

/**
 * 考试百科详情界面
 */
public class ExamAalDetailActivity extends Activity {

	/**
	 * One client serves both the detail request and the favourite request.
	 */
	private AsyncHttpClient client = new AsyncHttpClient();
	private ImageView logoView;
	private TextView titleView;
	private TextView iv_exam_cal_collect;
	private LinearLayout dirList;
	private LinearLayout infoList;
	/**
	 * Screen density truncated to an int, used to scale margins and the divider height; a density
	 * of 1.5 becomes 1, so the 10 * density top margin is 10 pixels.
	 */
	private int density;
	private ImageView iv_back;

	/**
	 * Stays empty unless the preferences say a user is logged in; collect uses the empty value to
	 * demand a login first, while getData sends it as is.
	 */
	private String mobile = "";
	/**
	 * HTML of the first info entry, set by the detail reply and later stripped to plain text by
	 * share, which is also the text the WeChat callback sends.
	 */
	private String content = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exam_cal_detail);
		init();
		// init must run first because the reply writes into the views it looks up, and the request
		// sends the mobile it reads.
		getData();
	}

	private void init() {
		logoView = (ImageView) findViewById(R.id.banner);
		iv_exam_cal_collect = (TextView) findViewById(R.id.iv_exam_cal_collect);
		titleView = (TextView) findViewById(R.id.tv_title);
		dirList = (LinearLayout) findViewById(R.id.dir_list);
		infoList = (LinearLayout) findViewById(R.id.info_list);
		density = (int) getResources().getDisplayMetrics().density;
		// 返回键
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 获取用户id
		SharedPreferences userPreference = getSharedPreferences("user_info",
				Activity.MODE_PRIVATE);
		if (userPreference != null
				&& userPreference.getBoolean("user_is_login", false)) {
			mobile = userPreference.getString("user_id", "");
		}
	}
	/**
	 * 获取数据
	 */
	private void getData() {
		RequestParams params = new RequestParams();
		// A missing id extra is sent as 0.
		params.put("Id", String.valueOf(getIntent().getIntExtra("id", 0)));//接受传来的Id
		params.put("mobile",mobile );
		client.post("http://service.example/handler/service.asmx/get_exambaike_detail", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						try {
							// Any missing key or malformed reply throws here or below and lands in
							// the catch, which shows a failure toast; views filled before the
							// error stay filled.
							JSONObject object = new JSONObject(content);
							// 加载头部LOGO图片
							ImageUtil.displayImage(
									ExamAalDetailActivity.this,
									"http://service.example"
											+ object.getJSONObject("Baike")
													.getJSONObject("Exam")
													.getString("Logo"),
									logoView);
							// 开启缓存模式
							logoView.setDrawingCacheEnabled(true);
							// 获取标题
							titleView.setText(object.getJSONObject("Baike")
									.getJSONObject("Exam").getString("Name"));
							// In this reply only a true HasCollect changes the star; otherwise the
							// layout's default drawable stays.
							if (object.getBoolean("HasCollect")) {
								iv_exam_cal_collect.setCompoundDrawablesWithIntrinsicBounds(getResources()
										.getDrawable(R.drawable.green_star), null,null,null);
							}
							// Each entry in Baike.InfoList adds one text line to dirList and, to
							// infoList, an inflated item followed by a divider, so three entries
							// give three lines and six views in infoList.
							for (int i = 0; i < object.getJSONObject("Baike")
									.getJSONArray("InfoList").length(); i++) {
								// 添加目录
								TextView item = new TextView(
										ExamAalDetailActivity.this);
								item.setTextColor(Color.BLACK);
								item.setTextSize(14);
								LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
										LinearLayout.LayoutParams.WRAP_CONTENT,
										LinearLayout.LayoutParams.WRAP_CONTENT);
								params.setMargins(0, 10 * density, 0, 0);
								item.setLayoutParams(params);
								item.setText(object.getJSONObject("Baike")
										.getJSONArray("InfoList")
										.getJSONObject(i).getString("Title"));
								dirList.addView(item);
								// 添加标题和内容
								View view = View.inflate(
										ExamAalDetailActivity.this,
										R.layout.exam_info_item, null);
								TextView title = (TextView) view
										.findViewById(R.id.title);
								WebView webView = (WebView) view
										.findViewById(R.id.content);
								title.setText(object.getJSONObject("Baike")
										.getJSONArray("InfoList")
										.getJSONObject(i).getString("Title"));
								webView.loadData(object.getJSONObject("Baike")
										.getJSONArray("InfoList")
										.getJSONObject(i).getString("Content"),
										"text/html;charset=UTF-8", null);
								// 保存分享内容
								if (i == 0) {
									// The handler's own content parameter shadows the field, so
									// the field is named through the outer instance; only entry 0
									// is stored, and with an empty list the field stays empty.
									ExamAalDetailActivity.this.content = object
											.getJSONObject("Baike")
											.getJSONArray("InfoList")
											.getJSONObject(i)
											.getString("Content");
								}
								infoList.addView(view);
								// 添加分割线
								View line = new View(ExamAalDetailActivity.this);
								// The divider spans the full width and is 5 * density pixels tall.
								LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
										LinearLayout.LayoutParams.MATCH_PARENT,
										5 * density);
								line.setLayoutParams(layoutParams);
								line.setBackgroundColor(getResources().getColor(R.color.bg));
								infoList.addView(line);
							}
						} catch (Exception ex) {
							ex.printStackTrace();
							Toast.makeText(ExamAalDetailActivity.this, "获取信息失败!", Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						Toast.makeText(ExamAalDetailActivity.this, "获取信息失败!", Toast.LENGTH_SHORT).show();
					}

				});
	}

	//收藏
	public void collect(View view){
		// mobile is empty when no user was logged in at init time, so no request is sent.
		if(mobile.equals("")){
			Toast.makeText(this, "请先登录!", Toast.LENGTH_SHORT).show();
		}else{
			RequestParams params=new RequestParams();
			params.put("Id", String.valueOf(getIntent().getIntExtra("id", 0)));
			params.put("mobile",mobile );
			client.post("http://service.example/handler/service.asmx/add_to_favorite",params,new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(String content) {
							super.onSuccess(content);
							// The response body is compared to the exact text y; anything else
							// counts as a failure.
							if(content.equals("y")){
								iv_exam_cal_collect.setCompoundDrawablesWithIntrinsicBounds(getResources()
										.getDrawable(R.drawable.green_star), null,null,null);
								Toast.makeText(ExamAalDetailActivity.this, "添加收藏成功!", Toast.LENGTH_SHORT).show();
							}else{
								Toast.makeText(ExamAalDetailActivity.this, "添加收藏失败!", Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void onFailure(Throwable error, String content) {
							super.onFailure(error, content);
							Toast.makeText(ExamAalDetailActivity.this, "添加收藏失败!", Toast.LENGTH_SHORT).show();
						}
					});
		}
	}
	// 分享
	public void share(View view) {
		// The title is only set by a successful detail reply, so an empty title means the data has
		// not arrived.
		if(titleView.getText().length()==0){
			Toast.makeText(this, "客官，稍等会，数据还在路上...", Toast.LENGTH_SHORT).show();
		}else{
			ShareSDK.initSDK(this);
			OnekeyShare oks = new OnekeyShare();

			// 分享时Notification的图标和文字
			 oks.setNotification(R.drawable.ic_launcher, getString(R.string.app_name));
			// site是分享此内容的网站名称
			oks.setSite("悠学宝");

			oks.setDialogMode();
			
			// These platforms are left out of the share dialog.
			oks.addHiddenPlatform(WechatFavorite.NAME);
			oks.addHiddenPlatform(Facebook.NAME);
			oks.addHiddenPlatform(Twitter.NAME);
			oks.addHiddenPlatform(TencentWeibo.NAME);
			oks.addHiddenPlatform(Email.NAME);

			// The first replacement removes anything shaped like a tag, the second non-breaking
			// space entities, and the third tabs, carriage returns and the remaining listed
			// patterns. The result is written back to the field, so the WeChat callback also sees
			// plain text, and a later share works on text that was already stripped.
			if (content != null && !content.isEmpty()) {
				// 抽取实体内容
				content = content.replaceAll("</?[^>]+>", "");
				// 分享内容替换nbsp空格
				content = content.replaceAll("(&nbsp;)", "");
				// 结束标签出现换行问题
				content = content.replaceAll("<a>\\s*|\t|\r|\n</a>", "");
			}
			// Text longer than 30 characters is cut to its first 29 plus an ellipsis, so a
			// 40-character text keeps 29. Title and text are built the same way, with the page
			// title appended.
			oks.setTitle(((content.length() > 30) ? content.substring(0, 29) + "..."
					: content)
					+ ", 了解更多 "
					+ titleView.getText().toString()
					+ "信息，请下载 悠学宝 APP 客户端 http://share.example/app");
			oks.setText(((content.length() > 30) ? content.substring(0, 29) + "..."
					: content)
					+ ", 了解更多 "
					+ titleView.getText().toString()
					+ "信息，请下载 悠学宝 APP 客户端 http://share.example/app");
			oks.setTitleUrl("http://share.example/page");
			oks.setUrl("http://share.example/page");
			oks.setShareContentCustomizeCallback(new MyShareContentCustomizeCallback());
			oks.show(this);
		}
	}

	/**
	 * Called by the share dialog for the chosen platform. Only the two WeChat targets get their
	 * text replaced with the full stripped content instead of the shortened summary, along with a
	 * share type.
	 */
	class MyShareContentCustomizeCallback implements
			ShareContentCustomizeCallback {

		@Override
		public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
			// 微信平台单独设置分享内容和分享类型
			if (platform.getName().equals(WechatMoments.NAME)
					|| platform.getName().equals(Wechat.NAME)) {
				paramsToShare.setText(content);
				paramsToShare.setShareType(4);
			}

		}

	}
}

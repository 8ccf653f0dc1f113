/*
 * Shows either a login form or the signed-in user's menu, depending on the "user_is_login" flag in
 * the private "user_info" preferences. onCreate picks the layout. On the login layout, login
 * checks both fields and posts them together with the stored push ids. On a "y" status it writes
 * the returned profile into the same preferences, then switches to the menu layout and calls init.
 * init reads the avatar, name and phone back from those preferences and wires each menu row to its
 * screen, and onStart repeats init whenever the flag is set.
 */
package com.drameren.view;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.pushservice.PushManager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.jallero.drameren.R;
import com.drameren.control.UserAvatarNoWhite;
import com.drameren.util.ImageUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 我的优学宝页面，未登录时显示登录界面
 */
public class MineActivity extends Activity {

	/**
	 * Shared by every click listener; each handler overwrites it just before starting its screen.
	 */
	private Intent intent = null;

	private RelativeLayout rl_help_choose_course;// 帮我择课

	private RelativeLayout rl_collect_cyclopedia;// 收藏百科

	private RelativeLayout rl_comment_bonus;// 评论领取红包

	private RelativeLayout rl_buy_limit;// 限时购

	private RelativeLayout lv_free_listen; // 免费

	private RelativeLayout rl_collect_organ;// 收藏的组织

	private RelativeLayout rl_notification;// 通知

	private RelativeLayout rl_collect_course;// 收藏课程

	private RelativeLayout rl_course_orders;// 课程订单

	private ImageView iv_for_info;// 从这里设置个人信息

	private TextView btnForgetPwd, btnReg;// 登陆页面，忘记密码和注册按钮

	private UserAvatarNoWhite ivUserAvatar;// 用户的头像

	private TextView txtUserName, txtPhone;// 用户的名称和手机号

	/**
	 * Set once in onCreate and read by login, init and onStart; it holds the login flag, account
	 * id, token and profile fields.
	 */
	private SharedPreferences userPreference;

	private TextView btnLogin;

	private AsyncHttpClient client = new AsyncHttpClient();

	/**
	 * Holds the parsed login response; only the success callback writes it.
	 */
	private JSONObject object;

	/**
	 * Assigned only when onCreate shows the login layout with non-null preferences; login reads
	 * them, so it relies on that layout being active.
	 */
	private TextView txtMobile, txtPwd;

	private TextView tv_register;// 立即注册

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 从共享存储中加载登录状态和保存的账号
		userPreference = this.getSharedPreferences("user_info",
				Activity.MODE_PRIVATE);

		// When this is null the login layout is shown without looking up fields or setting
		// listeners, and onStart returns early.
		if (userPreference != null) {
			boolean isLogin = userPreference
					.getBoolean("user_is_login", false);
			if (isLogin) {
				this.setContentView(R.layout.uxb_mine);
				init();
			} else {
				// Prefills the phone field with the last account id, which stays stored after
				// logout because logout clears only the flag.
				String mobile = userPreference.getString("user_id", "");
				this.setContentView(R.layout.activity_login);
				txtMobile = (TextView) findViewById(R.id.mobile);
				txtPwd = (TextView) findViewById(R.id.password);
				// loginInit must run after setContentView so that its findViewById calls find the
				// login layout's views.
				this.loginInit();
				if (!mobile.isEmpty()) {
					txtMobile.setText(mobile);
				}
			}
		} else {
			this.setContentView(R.layout.activity_login);
		}
	}

	/**
	 * Wires the register and forgot-password links; both start their screens and leave this
	 * activity running below them.
	 */
	private void loginInit() {
		tv_register = (TextView) findViewById(R.id.tv_register);
		tv_register.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				intent = new Intent(MineActivity.this, RegActivity.class);
				startActivity(intent);
			}
		});

		btnForgetPwd = (TextView) findViewById(R.id.tv_find_pasword);
		btnForgetPwd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				intent = new Intent(MineActivity.this, FindPaswordActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * 登陆
	 * 
	 * @param v
	 */
	public void login(View v) {
		// v is the pressed button; it is kept in btnLogin so the async callbacks can restore its
		// text and enable it again. Disabling it first stops repeated taps from sending a second
		// request while one is pending, and every exit path below undoes this.
		btnLogin = (TextView) v;
		btnLogin.setText("登录中...");
		btnLogin.setEnabled(false);
		final String mobile = txtMobile.getText().toString();
		// An empty phone number sends no request.
		if (mobile.isEmpty()) {
			Toast.makeText(this, "请填写手机号后再试", Toast.LENGTH_SHORT).show();
			btnLogin.setText("登录");
			btnLogin.setEnabled(true);
		} else {
			final String pwd = txtPwd.getText().toString();
			if (pwd.isEmpty()) {
				Toast.makeText(this, "请填写密码后再试", Toast.LENGTH_SHORT).show();
				btnLogin.setText("登录");
				btnLogin.setEnabled(true);
			} else {
				RequestParams params = new RequestParams();
				params.put("user_id", mobile);
				params.put("user_token", pwd);
				// The push user id and channel id are sent along; when they are absent, empty
				// strings are posted.
				params.put("bd_userid",
						userPreference.getString("BDPUSH_USERID", ""));
				params.put("bd_channelid",
						userPreference.getString("BDPUSH_CHANNELID", ""));
				client.post("http://api.example/handler/service.asmx//login",
						params, new AsyncHttpResponseHandler() {
							@Override
							public void onSuccess(String content) {
								super.onSuccess(content);
								try {
									object = new JSONObject(content);
									// Only a status of exactly "y" counts as success; any other
									// value shows the server's msg text.
									if (object.getString("status").equals("y")) {
										// 设置推送标签
										List<String> tags = new ArrayList<String>();
										// Two tags are set: the school, and the school with a sex
										// suffix. For example, school "A" with sex "男" gives "A"
										// and "AM"; any other sex value gives "AF".
										tags.add(object.getString("school"));
										tags.add(object.getString("school")
												+ (object.getString("sex")
														.equals("男") ? "M" : "F"));
										PushManager.setTags(MineActivity.this,
												tags);

										SharedPreferences.Editor edit = userPreference.edit();
										edit.putBoolean("user_is_login", true);
										edit.putString("user_id", mobile);
										edit.putString("user_token",
												object.getString("token"));
										// A literal "null" name string is replaced by the default
										// display name.
										edit.putString("user_name", object
												.getString("name").equals(
														"null") ? "悠小宝"
												: object.getString("name"));
										edit.putString("user_avatar",
												object.getString("avatar"));
										edit.putString("user_school",
												object.getString("school"));
										edit.putString("user_sex",
												object.getString("sex"));
										edit.putString("user_nickname",
												object.getString("nickname"));
										edit.putString("user_gid",
												object.getString("id"));
										
										// commit writes synchronously, so init below reads the new
										// values from the preferences.
										edit.commit();
										// 更新进入主界面
										MineActivity.this
												.setContentView(R.layout.uxb_mine);
										// init must follow the layout switch, because its lookups
										// target views of the menu layout.
										init();

									} else {
										Toast.makeText(MineActivity.this,
												object.getString("msg"),
												Toast.LENGTH_SHORT).show();
										btnLogin.setText("登录");
										btnLogin.setEnabled(true);
									}

								} catch (Exception ex) {
									// A missing JSON key or a malformed body lands here, even
									// after earlier steps such as setting tags have run, and the
									// button is restored.
									ex.printStackTrace();
									Toast.makeText(MineActivity.this,
											"登录失败，请稍后再试", Toast.LENGTH_SHORT)
											.show();
									btnLogin.setText("登录");
									btnLogin.setEnabled(true);
								}
							}

							@Override
							public void onFailure(Throwable error, String content) {
								// On a network or HTTP failure the button is restored so the user
								// can retry.
								super.onFailure(error, content);
								Toast.makeText(MineActivity.this, "网络错误，请稍后再试",
										Toast.LENGTH_SHORT).show();
								btnLogin.setText("登录");
								btnLogin.setEnabled(true);
							}
						});
			}
		}
	}

	/**
	 * 进入注册页
	 * 
	 * @param v
	 */
	public void reg(View v) {
		// Uses a local intent, unlike the listeners that reuse the field.
		Intent intent = new Intent(this, RegActivity.class);
		this.startActivity(intent);
	}

	/**
	 * 初始化
	 */
	private void init() {

		// 头像，个人信息(用户名和手机号)
		ivUserAvatar = (UserAvatarNoWhite) findViewById(R.id.iv_portrait);
		txtUserName = (TextView) findViewById(R.id.tv_user_name);
		txtPhone = (TextView) findViewById(R.id.tv_phone);

		// The stored avatar is a relative path appended to the service host; an empty value leaves
		// the view's default image.
		String avatar = userPreference.getString("user_avatar", "");
		if (!avatar.isEmpty()) {
			ImageUtil.displayImage(MineActivity.this, "http://api.example/" + avatar,
					ivUserAvatar);
		}
		txtUserName.setText(userPreference.getString("user_name", ""));
		// The stored account id is the phone number entered at login.
		txtPhone.setText(userPreference.getString("user_id", ""));

		// 课程订单
		rl_course_orders = (RelativeLayout) findViewById(R.id.rl_course_orders);
		rl_course_orders.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				intent = new Intent(MineActivity.this,
						MyCourseOrderActivity.class);
				startActivity(intent);
			}
		});

		// 帮我择课
		rl_help_choose_course = (RelativeLayout) findViewById(R.id.rl_help_choose_course);
		rl_help_choose_course.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				intent = new Intent(MineActivity.this,
						HelpIcourseActivity.class);
				startActivity(intent);
			}
		});

		// 百科收藏
		rl_collect_cyclopedia = (RelativeLayout) findViewById(R.id.rl_collect_cyclopedia);
		rl_collect_cyclopedia.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				intent = new Intent(MineActivity.this, CollectCyclopediaActivity.class);
				startActivity(intent);
			}
		});

		// 评论领取红包
		rl_comment_bonus = (RelativeLayout) findViewById(R.id.rl_comment_bonus);
		rl_comment_bonus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				intent = new Intent(MineActivity.this, ApplyBonusActivity.class);
				startActivity(intent);
			}
		});

		// 限时购
		rl_buy_limit = (RelativeLayout) findViewById(R.id.rl_buy_limit);
		rl_buy_limit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				intent = new Intent(MineActivity.this, MyBookCourseActivity.class);
				// This row and the free row open the same screen and are told apart by the type
				// extra: 2 here, 3 below.
				intent.putExtra("type", 2);
				startActivity(intent);
			}
		});

		// 免费
		lv_free_listen = (RelativeLayout) findViewById(R.id.lv_free_listen);
		lv_free_listen.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				intent = new Intent(MineActivity.this, MyBookCourseActivity.class);
				intent.putExtra("type", 3);
				startActivity(intent);
			}
		});

		// 收藏机构
		rl_collect_organ = (RelativeLayout) findViewById(R.id.rl_collect_organ);
		rl_collect_organ.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				intent = new Intent(MineActivity.this, CollectOrganazitionActivity.class);
				startActivity(intent);
			}
		});

		// 通知
		rl_notification = (RelativeLayout) findViewById(R.id.rl_notification);
		// 有未读通知时显示提示标记
		int nums = getSharedPreferences("user_info", MODE_PRIVATE).getInt(
				"SYS_NOTIFICATION_NUMBERS", 0);
		// The unread count is read fresh on each init, so every start while logged in updates the
		// badge.
		if (nums > 0) {
			((ImageView) rl_notification
					.findViewById(R.id.iv_mine_edititon)).setVisibility(View.VISIBLE);
		} else {
			((ImageView) rl_notification
					.findViewById(R.id.iv_mine_edititon)).setVisibility(View.GONE);
		}
		rl_notification.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				intent = new Intent(MineActivity.this, NotificationActivity.class);
				startActivity(intent);
			}
		});

		// 收藏课程
		rl_collect_course = (RelativeLayout) findViewById(R.id.rl_collect_course);
		rl_collect_course.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				intent = new Intent(MineActivity.this,
						CollectCourseActivity.class);
				startActivity(intent);
			}
		});

		// 个人设置
		iv_for_info = (ImageView) findViewById(R.id.iv_for_infor);
		iv_for_info.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				intent = new Intent(MineActivity.this, UserInfoAcitivity.class);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Covers the case where onCreate found no preferences.
		if (userPreference == null) {
			return;
		} else {
			boolean isLogin = userPreference
					.getBoolean("user_is_login", false);
			// On the first start init has already run from onCreate, so the listeners are simply
			// set again. When the flag is false nothing changes here, because the layout is chosen
			// only in onCreate and after a successful login.
			if (isLogin) {
				init();
			}
		}
	}
}

/*
 * Collects a free-text course request and posts it, with a mobile number, to a web service. init
 * pre-fills the name and mobile fields from the "user_info" preferences when the logged-in flag is
 * set, and stores the mobile in a field that submit's response handler reads later. submit takes
 * the pressed button as v, disables it while the request runs, and onFinish enables it again. A
 * "y" status closes the screen. Any other status opens a registration dialog, but only when no
 * mobile was stored.
 */
package com.drameren.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.jallero.drameren.R;

import org.json.JSONObject;

public class HelpIcourseActivity extends Activity {

	private Button btn_my_choose_course;
	private ImageView iv_back;
	private TextView txtRealName;
	private TextView txtMobile;
	private TextView txtContent;
	/**
	 * Shared by both navigation handlers; it holds only the last Intent started.
	 */
	private Intent intent = null;

	/**
	 * The loopj handler callbacks are delivered on the thread that created the handler, here the
	 * UI thread, so they can change views directly.
	 */
	private AsyncHttpClient client = new AsyncHttpClient();
	/**
	 * Stays empty until init finds a logged-in user; the response handler tests it to decide
	 * whether to offer registration.
	 */
	private String mobile = "";
	private String realName = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_helpme);
		init();
	}

	private void init() {
		btn_my_choose_course = (Button) findViewById(R.id.btn_my_choose_course);
		btn_my_choose_course.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				intent = new Intent(HelpIcourseActivity.this,
						MyChooseCourseActivity.class);
				startActivity(intent);
			}
		});
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		txtRealName = (TextView) findViewById(R.id.txt_realname);
		txtMobile = (TextView) findViewById(R.id.txt_mobile);
		txtContent = (TextView) findViewById(R.id.txt_content);
		SharedPreferences preferences = getSharedPreferences("user_info",
				Activity.MODE_PRIVATE);
		// A missing flag reads as false, so no fields are pre-filled.
		if (preferences != null && preferences.getBoolean("user_is_login", false)) {

			// The user_id key supplies the number shown in txtMobile, which submit then posts as
			// "mobile".
			mobile = preferences.getString("user_id", "");
			realName = preferences.getString("user_name", "");

			// Known values are filled in and locked against editing
			if (!realName.isEmpty()) {
				txtRealName.setText(realName);
				txtRealName.setFocusable(false);
			} else {
				txtRealName.setFocusable(true);
			}

			if (!mobile.isEmpty()) {
				txtMobile.setText(mobile);
				txtMobile.setFocusable(false);
			} else {
				txtMobile.setFocusable(true);
			}
		} else {
			// A logged-out state writes the flag as false; commit writes synchronously before
			// returning.
			SharedPreferences.Editor editor = preferences.edit();
			editor.putBoolean("user_is_login", false);
			editor.commit();
		}

	}

	public void submit(final View v) {
		((Button) v).setText("提交中...");
		v.setEnabled(false);
		// Empty content shows a prompt and restores the button at once; no request is sent.
		if (txtContent.getText().toString().isEmpty()) {
			Toast.makeText(this, "请认真填写你的课程需求，小悠会在24小时内回复你哦!",
					Toast.LENGTH_SHORT).show();
			((Button) v).setText("提交");
			v.setEnabled(true);
		} else {
			String url = "http://app.example/handler/service.asmx/select_course";
			RequestParams params = new RequestParams();
			params.put("content", txtContent.getText().toString());
			// Posts the field's current text, so a number typed by the user is sent when none was
			// stored.
			params.put("mobile", txtMobile.getText().toString());

			client.post(url, params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(String content) {
					super.onSuccess(content);
					try {
						JSONObject jsonObject = new JSONObject(content);
						// A reply without "status" or with invalid JSON throws here and lands in
						// the catch, which shows the failure toast.
						if (jsonObject.getString("status").equals("y")) {
							Toast.makeText(HelpIcourseActivity.this, "选课成功!",
									Toast.LENGTH_SHORT).show();
							HelpIcourseActivity.this.finish();
						} else {
							// Users without a mobile number are asked to register
							if (mobile == null || mobile.equals("")) {
								showRegisterDialog();
							}
						}
					} catch (Exception ex) {
						ex.printStackTrace();
						Toast.makeText(HelpIcourseActivity.this, "选课失败!",
								Toast.LENGTH_SHORT).show();
					}
				};

				@Override
				public void onFailure(Throwable error, String content) {
					super.onFailure(error, content);
					Toast.makeText(HelpIcourseActivity.this, "选课失败!",
							Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onFinish() {
					super.onFinish();
					((Button) v).setText("提交");
					v.setEnabled(true);
				}
			});
		}

	}

	private void showRegisterDialog() {
		LinearLayout ly = (LinearLayout) LayoutInflater.from(
				HelpIcourseActivity.this).inflate(R.layout.dialog_register,
				null);
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		// The dialog's own layout is installed when it is shown, so the custom content is set
		// afterwards; setting it first would be replaced.
		dlg.show();
		dlg.setCanceledOnTouchOutside(true);
		Window window = dlg.getWindow();
		window.setContentView(ly);

		// Looked up through the window because ly is now its content view.
		Button btn_register = (Button) window.findViewById(R.id.btn_register);
		Button btn_cancle = (Button) window.findViewById(R.id.btn_cancle);

		btn_register.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens registration and closes the dialog; this screen stays open behind it.
				intent = new Intent(HelpIcourseActivity.this, RegActivity.class);
				startActivity(intent);
				dlg.cancel();
			}
		});
		btn_cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.cancel();
			}
		});

	}

}

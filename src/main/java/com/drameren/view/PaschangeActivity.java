/*
 * Lets a logged-in user change their password. The submit button checks that all three fields are
 * filled and that the new entry matches the confirmation. It then reads the login flag and
 * credentials from the "user_info" preferences and starts a worker thread. The runnable calls the
 * update-password interface with both passwords hashed, turns the parsed status into a message
 * code, and the handler shows the matching toast and closes the screen on success. The fields
 * passWordOld, passWordNew, phoneNumber and token are written on the UI thread before the thread
 * starts and read by the runnable.
 */
package com.drameren.view;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.jallero.drameren.R;
import com.drameren.analysis.xml.Gsons;
import com.drameren.analysis.xml.Interfaces;
import com.drameren.model.SetPassword;
import com.drameren.util.MD5Crypt;
import com.drameren.util.S;

public class PaschangeActivity extends Activity {
	
	private ImageView iv_back;
	private EditText et_old_password; //旧密码
	private EditText et_new_password; //新密码
	private EditText et_sure_password; //再次确定
	private Button change_finish_btn;
	/**
	 * Filled on each submit click and read later by the worker thread, so the request uses the
	 * values captured at the last click.
	 */
	private String passWordOld;//旧密码

	private String passWordNew;//新密码

	private String passWordSure; //确认密码


	private String phoneNumber;
	private String token;

	/**
	 * Parsed reply of the last request; only the worker thread writes it.
	 */
	private SetPassword setpassword;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.password_change);
		init();
	}
	
		//更改密码界面初始化
		private void init() {
			
			iv_back=(ImageView) findViewById(R.id.iv_paschange);
			iv_back.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					PaschangeActivity.this.finish();
				}
			});
			
			et_old_password=(EditText) findViewById(R.id.et_old_password);
			et_new_password=(EditText) findViewById(R.id.et_new_password);
			et_sure_password=(EditText) findViewById(R.id.et_sure_password);
			
			change_finish_btn=(Button) findViewById(R.id.change_finish_btn);//提交监听
			change_finish_btn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// Values are read fresh on every click. The checks run new, old, then
					// confirmation, so with both old and new empty the user sees only the first
					// warning.
					passWordOld = et_old_password.getText().toString();
					passWordNew = et_new_password.getText().toString();
					passWordSure = et_sure_password.getText().toString();
					if (passWordNew == null || passWordNew.equals("")) {
						Toast.makeText(PaschangeActivity.this, "密码不能为空!", Toast.LENGTH_LONG).show();
					} else if (passWordOld == null || passWordOld.equals("")) {
						Toast.makeText(PaschangeActivity.this, "密码不能为空!", Toast.LENGTH_LONG).show();
					} else if (passWordSure == null || passWordSure.equals("")) {
						Toast.makeText(PaschangeActivity.this, "确认密码不能为空!", Toast.LENGTH_LONG).show();

					}else if (!passWordNew.equals(passWordSure)) {
						Toast.makeText(PaschangeActivity.this, "两次输入密码不一致!", Toast.LENGTH_LONG).show();
					} else {
						// A request is only made when "user_is_login" is true; a missing key falls
						// back to false and shows the not-logged-in toast instead.
						SharedPreferences preferences = getSharedPreferences("user_info", Context.MODE_PRIVATE);
						if (preferences != null && preferences.getBoolean("user_is_login", false)) {
							// Missing keys give empty strings, which are passed to the request
							// unchanged.
							phoneNumber = preferences.getString("user_id", "");
							token = preferences.getString("user_token", "");
							// Network work runs off the UI thread; its outcome comes back only
							// through handler.
							new Thread(runnable).start();
						}else{
							Toast.makeText(PaschangeActivity.this, "您未登录!", Toast.LENGTH_SHORT).show();
						}
					}
				}

			});
	}
		
	private Runnable runnable = new Runnable() {
		
		@Override
		public void run() {
			// With no connection, a what=0 message carries the text to display, and no request is
			// sent.
			if (!S.getNetWorkStatus(PaschangeActivity.this)) {
				handler.obtainMessage(0, "无网络，请检查网络连接！").sendToTarget();
			}else {
				// Each password goes through md5 twice, the second call hashing the output of the
				// first; the phone number and token go as stored.
				String result = Interfaces.getupdatePassword(phoneNumber, token, MD5Crypt.md5(MD5Crypt.md5(passWordOld)), MD5Crypt.md5(MD5Crypt.md5(passWordNew)));
				setpassword = Gsons.setPassword(result);
				Log.e("result+++++++", result);
					if (setpassword != null&&!setpassword.equals("")) {
							if (setpassword != null) {
								// Only "y" and "n" map to messages; any other status sends
								// nothing, so the user gets no toast.
								if (setpassword.getStatus().equals("y")) {
									Message msg = handler.obtainMessage();
									msg.what = 1;
									handler.sendMessage(msg);
								} else if (setpassword.getStatus().equals("n")) {
									Message msg = handler.obtainMessage();
									msg.what = 2;
									handler.sendMessage(msg);
								} 
							}
						} else {
							handler.obtainMessage(0, "服务器异常我们会尽管解决！")
									.sendToTarget();
						}	
			}
		}
	};

		/**
		 * Created while the activity is constructed on the main thread, so handleMessage runs
		 * there and can show toasts. Code 0 shows msg.obj, 1 reports success and finishes, 2
		 * reports rejection.
		 */
		private Handler handler = new Handler() {

			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					Toast.makeText(PaschangeActivity.this, msg.obj.toString(),
							Toast.LENGTH_LONG).show();
					break;
				case 1:
					Toast.makeText(PaschangeActivity.this, "更改密码成功", Toast.LENGTH_LONG).show();
					// Finishing only on success leaves the form open for another try after code 2.
					PaschangeActivity.this.finish();
					break;
				case 2:
					Toast.makeText(PaschangeActivity.this, "密码未设置成功",
							Toast.LENGTH_LONG).show();
					break;
				
				}
			}
		};
}

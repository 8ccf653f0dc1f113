/*
 * Walks a new user through registration inside one activity by swapping three layouts with
 * setContentView: phone entry, code entry, then password entry. Each network step runs a runnable
 * on a new thread, which posts a what code to handler on the main thread. Code 1 after a sent code
 * moves to the second layout, and code 3 after a saved password opens UxbBarActivity on tab 2. The
 * reply to the code request is kept in code and compared with what the user types before the third
 * layout appears. A timer service reports to mCodeHandler to lock and relabel the resend button,
 * and is stopped in onDestroy.
 */
package com.drameren.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dosion.http.RegisterCodeTimerService;
import com.jallero.drameren.R;
import com.drameren.analysis.xml.Gsons;
import com.drameren.analysis.xml.Interfaces;
import com.drameren.model.SetPassword;
import com.drameren.model.VerificationCode;
import com.drameren.util.RegisterCodeTimer;
import com.drameren.util.S;

public class RegActivity extends Activity {
    private TextView btnNextView;
    private ImageView iv_back;
    private Button btn_get_code, btn_commit_code, btn_finish;
    private EditText et_phone, et_code, et_pasword, et_again_pasword;
    /**
     * Shared between click listeners and worker threads: phoneNumber is set on the first layout
     * and reused by both runnables, and result holds the last raw reply.
     */
    private String phoneNumber, phoneCode, pasword, again_pasword, result;
    /**
     * Reply of the last code request. The commit check on the second layout reads it, and that
     * layout only appears after case 1, which requires a parsed reply.
     */
    private VerificationCode code;
    private SetPassword setpassword;
    private TextView tv_old_login;
    /**
     * Reused for activity launches and, from initNext on, for the timer service intent that the
     * resend click starts again.
     */
    private Intent intent = null;

    private Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Toast.makeText(RegActivity.this, msg.obj.toString(),
                            Toast.LENGTH_LONG).show();
                    break;
                case 1:
                    // Stores the number and the trimmed code in S statics before the layout
                    // changes.
                    S.phoneNumber = phoneNumber;
                    S.code = code.getCode().trim();
                    Toast.makeText(RegActivity.this, "短信已发出，请注意查收!",
                            Toast.LENGTH_LONG).show();
                    // A resent code keeps the second screen and its timer as they are.
                    if (et_code == null) {
                        // et_code is only assigned inside initNext, so it stays null until the
                        // first successful code request.
                        setContentView(R.layout.activity_register_2);
                        initNext();
                    }
                    break;
                case 2:
                    Toast.makeText(RegActivity.this, "手机号码已注册",
                            Toast.LENGTH_LONG).show();
                    break;
                case 3:
                    Toast.makeText(RegActivity.this, "设置密码成功", Toast.LENGTH_LONG).show();
                    // Registration ends by opening UxbBarActivity on tab 2 and finishing this
                    // activity.
                    intent = new Intent(RegActivity.this, UxbBarActivity.class);
                    intent.putExtra("tab", 2);
                    startActivity(intent);
                    RegActivity.this.finish();
                    break;
                case 4:
                    Toast.makeText(RegActivity.this, "密码未设置成功",
                            Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    /**
     * Requests a code with the purpose "validate_mobile". Status "y" maps to 1 (sent), "n" to 2
     * (number already registered), a null parse to 0 with a server message, and any other status
     * to no message.
     */
    private Runnable codeRunnable = new Runnable() {

        @Override
        public void run() {
            if (!S.getNetWorkStatus(RegActivity.this)) {
                handler.obtainMessage(0, "无网络，请检查网络连接！").sendToTarget();
            } else {
                result = Interfaces.getVerificationCode(phoneNumber, "validate_mobile");
                code = Gsons.getVerificationCode(result);
                Log.e("result+++++++", result);
                if (code != null && !code.equals("")) {
                    if (code != null) {
                        if (code.getStatus().equals("y")) {
                            Message msg = handler.obtainMessage();
                            msg.what = 1;
                            handler.sendMessage(msg);
                        } else if (code.getStatus().equals("n")) {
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
     * Sends phoneNumber, the password as typed and the fixed "0" argument. Status "y" gives 3, "n"
     * gives 4, and a null parse gives 0.
     */
    private Runnable setPasswordRunnable = new Runnable() {

        @Override
        public void run() {
            if (!S.getNetWorkStatus(RegActivity.this)) {
                handler.obtainMessage(0, "无网络，请检查网络连接！").sendToTarget();
            } else {
                result = Interfaces.getSetPassword(phoneNumber, pasword, "0");
                setpassword = Gsons.setPassword(result);
                Log.e("result+++++++", result);
                if (setpassword != null && !setpassword.equals("")) {
                    if (setpassword != null) {
                        if (setpassword.getStatus().equals("y")) {
                            Message msg = handler.obtainMessage();
                            msg.what = 3;
                            handler.sendMessage(msg);
                        } else if (setpassword.getStatus().equals("n")) {
                            Message msg = handler.obtainMessage();
                            msg.what = 4;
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
     * Receives messages from the timer. While it is running, the resend button stays disabled with
     * msg.obj as its label; at the end it is enabled again with the final label.
     */
    Handler mCodeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == RegisterCodeTimer.IN_RUNNING) {
                btn_get_code.setEnabled(false);
                btn_get_code.setText(msg.obj.toString());
            } else if (msg.what == RegisterCodeTimer.END_RUNNING) {
                btn_get_code.setEnabled(true);
                btn_get_code.setText(msg.obj.toString());
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register1);
        init();
    }

    /**
     * Wires only the first layout; views of the later layouts can only be found after their
     * setContentView.
     */
    private void init() {
        tv_old_login = (TextView) findViewById(R.id.tv_old_login);
        tv_old_login.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Opens UxbBarActivity on tab 2 but keeps this activity alive, unlike the back
                // icon, which also finishes.
                intent = new Intent(RegActivity.this, UxbBarActivity.class);
                intent.putExtra("tab", 2);
                startActivity(intent);
            }
        });
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(RegActivity.this, UxbBarActivity.class);
                intent.putExtra("tab", 2);
                startActivity(intent);
                finish();
            }
        });
        et_phone = (EditText) findViewById(R.id.et_phone);
        btnNextView = (Button) findViewById(R.id.btn_next);
        btnNextView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                phoneNumber = et_phone.getText().toString();
                if (phoneNumber == null || phoneNumber.equals("")) {
                    Toast.makeText(RegActivity.this, "手机号不能为空", Toast.LENGTH_LONG).show();
                } else if (phoneNumber.length() != 11) {
                    Toast.makeText(RegActivity.this, "请输入正确的手机号", Toast.LENGTH_LONG).show();
                } else {
                    new Thread(codeRunnable).start();
                }
            }
        });
    }

    /**
     * Must run after activity_register_2 is set, since it looks up that layout's views. It also
     * registers mCodeHandler with the service and starts the timer once right away, because a code
     * has just been sent.
     */
    protected void initNext() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        et_code = (EditText) findViewById(R.id.et_code);
        btn_commit_code = (Button) findViewById(R.id.btn_commit_code);
        btn_commit_code.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                phoneCode = et_code.getText().toString();
                if (phoneCode == null || phoneCode.equals("")) {
                    Toast.makeText(RegActivity.this, "请输入验证码", Toast.LENGTH_SHORT).show();
                } else if (phoneCode.equals(code.getCode())) {
                    setContentView(R.layout.activity_register3);
                    initLast();
                } else {
                    Toast.makeText(RegActivity.this, "验证码不正确", Toast.LENGTH_SHORT).show();
                }
            }
        });

        btn_get_code = (Button) findViewById(R.id.btn_get_code);

        // Registered before the service starts, so the service's messages go to this activity's
        // handler.
        RegisterCodeTimerService.setHandler(mCodeHandler);
        intent = new Intent(this, RegisterCodeTimerService.class);
        startService(intent);

        btn_get_code.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled at once so repeated taps during a request cannot start more threads;
                // the timer's END_RUNNING message enables it again.
                btn_get_code.setEnabled(false);
                // Relies on intent still holding the service intent set above.
                startService(intent);
                new Thread(codeRunnable).start();
            }
        });
    }

    /**
     * Runs after activity_register3 is set; both password fields must be non-empty and equal
     * before setPasswordRunnable starts.
     */
    protected void initLast() {
        et_pasword = (EditText) findViewById(R.id.et_pasword);
        et_again_pasword = (EditText) findViewById(R.id.et_again_pasword);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btn_finish = (Button) findViewById(R.id.btn_finish);
        btn_finish.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pasword = et_pasword.getText().toString();
                again_pasword = et_again_pasword.getText().toString();
                if (pasword == null || pasword.equals("")) {
                    Toast.makeText(RegActivity.this, "密码不能为空", Toast.LENGTH_LONG).show();
                } else if (again_pasword == null || again_pasword.equals("")) {
                    Toast.makeText(RegActivity.this, "请在输入一次密码", Toast.LENGTH_LONG).show();
                } else if (!pasword.equals(again_pasword)) {
                    Toast.makeText(RegActivity.this, "两次密码不一致", Toast.LENGTH_LONG).show();
                } else {
                    new Thread(setPasswordRunnable).start();
                }

            }
        });
    }

    /**
     * Every step lives in this one activity, so back ends registration entirely instead of
     * returning to the previous layout.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the timer service started in initNext together with the activity; this call is
        // made even if initNext never ran.
        RegisterCodeTimerService.stop();
    }
}

/*
 * Screen for sending a suggestion to the server. init prefills the mobile field from stored login
 * data. submit takes the pressed button, rejects empty content, and posts the content with the
 * stored mobile to add_suggestion. A "y" status closes the screen, while any other status, a parse
 * error or a network failure shows a failure toast. The button stays disabled while a request is
 * in flight.
 */
package com.drameren.view;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.jallero.drameren.R;
import com.drameren.util.S;

import org.json.JSONObject;

public class AddSuggestionActivity extends Activity {

    private ImageView iv_back;
    private TextView txtMobile;
    private TextView txtContent;
    private Button btn_my_choose_course;

    private Intent intent = null;

    private AsyncHttpClient client = new AsyncHttpClient();
    private String mobile = "";
    private String realName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggestion);
        init();
    }

    private void init() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AddSuggestionActivity.this.finish();
            }
        });

        txtMobile = (TextView) findViewById(R.id.txt_mobile);
        txtContent = (TextView) findViewById(R.id.txt_content);

        SharedPreferences sharedPreferences = getSharedPreferences(S.USER_INFO, MODE_PRIVATE);
        // A missing USER_IS_LOGIN flag counts as logged out, and mobile then stays empty.
        if (sharedPreferences != null && sharedPreferences.getBoolean(S.USER_IS_LOGIN, false)) {
            mobile = sharedPreferences.getString(S.USER_ID, "");
            if (!mobile.isEmpty()) {
                txtMobile.setText(mobile);
            }
        } else {
            // When not logged in, the flag is written back as false; commit writes it
            // synchronously.
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("user_is_login", false);
            editor.commit();
        }

    }

    public void submit(final View view) {
        ((Button)view).setText("提交中...");
        // Disabling the button blocks a second submission until the request's onFinish restores
        // it.
        view.setEnabled(false);

        if (txtContent.getText().toString().isEmpty()) {
            Toast.makeText(AddSuggestionActivity.this, "请填写你的建议!", Toast.LENGTH_SHORT).show();
            ((Button)view).setText("提交");
            view.setEnabled(true);
        } else {
            RequestParams requestParams = new RequestParams();
            requestParams.put("content", txtContent.getText().toString());
            // Sends the mobile read in init, not whatever the user typed into txtMobile; it is
            // empty when the user is not logged in.
            requestParams.put("mobile", mobile);
            client.post(S.WEBSERVICE + "add_suggestion", requestParams, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(String s) {
                    super.onSuccess(s);
                    try {
                        JSONObject jo = new JSONObject(s);
                        // A missing status key throws, which lands in the catch below and shows
                        // the same failure toast.
                        if (jo.getString("status").equals("y")) {
                            Toast.makeText(AddSuggestionActivity.this, "你的意见很宝贵，小悠很珍惜!", Toast.LENGTH_SHORT).show();
                            AddSuggestionActivity.this.finish();
                        } else {
                            Toast.makeText(AddSuggestionActivity.this, "提交失败!", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(AddSuggestionActivity.this, "提交失败!", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Throwable throwable, String s) {
                    super.onFailure(throwable, s);
                    Toast.makeText(AddSuggestionActivity.this, "提交失败!", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFinish() {
                    // Runs after either success or failure, so the button is always re-enabled,
                    // even when the activity is finishing.
                    super.onFinish();
                    ((Button)view).setText("提交");
                    view.setEnabled(true);
                }
            });
        }
    }
}

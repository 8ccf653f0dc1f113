/*
 * Shows one fixed remote page inside a progress-bar web view, with scripts, script-opened windows
 * and plugins turned on, and a back icon that closes the screen.
 */
package com.drameren.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.ImageView;

import com.jallero.drameren.R;
import com.drameren.control.ProgressWebView;

@SuppressLint("SetJavaScriptEnabled")
public class FunctionProductActivity extends Activity {
	private ProgressWebView webView;
	private ImageView iv_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_function_introduct_list);
		init();
	}

	private void init() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		String url = "http://app.example/action.aspx";

		webView = (ProgressWebView) findViewById(R.id.web_content);
		// Paints the view with the app's bg color resource, so that color shows where the page
		// draws nothing.
		webView.setBackgroundColor(getResources().getColor(R.color.bg));

		WebSettings webSettings = webView.getSettings();
		// Overview mode zooms the page out so its full width fits the screen.
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setJavaScriptEnabled(true);
		// Lets page scripts open new windows with window.open without a user gesture.
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setPluginState(WebSettings.PluginState.ON);

		// Loading starts only after every setting above is applied, so the first page already runs
		// under them.
		webView.loadUrl(url);

	}

}

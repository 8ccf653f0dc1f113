/*
 * Opens the URL from the "url" intent extra in a ProgressWebView with JavaScript, script-opened
 * windows and plugins enabled. back() finishes the activity, and onDestroy stops and destroys the
 * web view.
 */
package com.drameren.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;

import com.jallero.drameren.R;
import com.drameren.control.ProgressWebView;

/**
 * 网页浏览
 * 
 */
public class WebViewer extends Activity {
	private ProgressWebView webView;

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_news_details);
		String url = this.getIntent().getStringExtra("url");
		webView = (ProgressWebView) findViewById(R.id.web_content);
		webView.setBackgroundColor(getResources().getColor(R.color.bg)); 
		WebSettings webSettings = webView.getSettings();
		// Overview mode zooms the page out to fit the screen width on first load.
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setPluginState(WebSettings.PluginState.ON);
		webView.loadUrl(url);
	}

	/**
	 * 返回按钮
	 * 
	 * @param v
	 */
	public void back(View v) {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Loading is stopped before destroy() so no page load outlives the activity.
		webView.stopLoading();
		webView.destroy();
	}
}

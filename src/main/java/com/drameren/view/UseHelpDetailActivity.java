/*
 * Shows the title and content of one help entry, chosen by the index string in the "id" extra. As
 * in the list screen, a worker thread checks the network, fetches and parses the full help data,
 * and posts what 1 to handler (or what 0 when offline). showContent then runs on the main thread
 * and reads entry Integer.parseInt(id) from the detail list.
 */
package com.drameren.view;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jallero.drameren.R;
import com.drameren.analysis.xml.Gsons;
import com.drameren.analysis.xml.Interfaces;
import com.drameren.model.Help;
import com.drameren.util.S;

public class UseHelpDetailActivity extends Activity {
	private ImageView iv_back;
	private String result;
	private Help help;
	/**
	 * Index of the entry to show, taken as a string from the launching intent.
	 */
	private String id = "";
	private String usehlep_title;
	private String usehlep_detail;
	//标题
	private TextView tv_usehlep_title;
	//问题详情
	private TextView tv_usehlep_detail;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(UseHelpDetailActivity.this, "网络访问异常",
						Toast.LENGTH_LONG).show();
				break;

			case 1:
				if (help == null || help.equals("")) {
					Toast.makeText(UseHelpDetailActivity.this, "数据获取异常",
							Toast.LENGTH_LONG).show();
				} else {
					showContent();
				}
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_usehelp_detail);
		new Thread(runnable).start();
		// Read after the thread starts, but id is only used in showContent, which runs from a
		// handler message after onCreate returns.
		id = getIntent().getStringExtra("id");
		init();
	}
	/**
	 * 线程 得到数据
	 *
	 */
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			if (!S.getNetWorkStatus(UseHelpDetailActivity.this)) {
				handler.obtainMessage(0, "无网络，请检查网络连接！")
						.sendToTarget();
				return;
			} else {
				result = Interfaces.getHelpInfo();
			}
			Log.e("result++++++++++", result);
			help = Gsons.getHelpInfo(result);
			Message m = handler.obtainMessage();
			m.what = 1;
			handler.sendMessage(m);
		}
	};
	private void showContent() {
		if (help.getHelpdetail() == null ||help == null) {
		}else{
		tv_usehlep_title = (TextView) findViewById(R.id.tv_usehlep_title);
		tv_usehlep_detail = (TextView) findViewById(R.id.tv_usehlep_detail);
		// The index is parsed from id; for example, "2" selects the third entry.
		usehlep_title = help.getHelpdetail().get(Integer.parseInt(id)).getTitle();
		usehlep_detail = help.getHelpdetail().get(Integer.parseInt(id)).getContent();
		// A null or empty title is shown blank.
		if(usehlep_title == null || usehlep_title.equals("")){
			tv_usehlep_title.setText("");	
		}else{
			tv_usehlep_title.setText(usehlep_title);
		}
		// A null or empty content shows a fixed placeholder text.
		if(usehlep_detail == null || usehlep_detail.equals("")){
			tv_usehlep_detail.setText("无内容");	
		}else{
			tv_usehlep_detail.setText(usehlep_detail);
		}
		}
	}
	private void init() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}

/*
 * Shows the titles of the help topics. onCreate starts a worker thread that checks the network,
 * fetches the help data through Interfaces.getHelpInfo and parses it with Gsons into help. The
 * worker then posts what 1 to handler, or what 0 when there is no network. The handler runs on the
 * main thread and either shows a toast or calls showContent, which builds the list. Tapping a row
 * passes its position as a string to UseHelpDetailActivity, which fetches the same data again and
 * looks up that index.
 */
package com.drameren.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jallero.drameren.R;
import com.drameren.analysis.xml.Gsons;
import com.drameren.analysis.xml.Interfaces;
import com.drameren.model.Help;
import com.drameren.model.HelpDetail;
import com.drameren.util.S;

import java.util.List;

public class UseHelpActivity extends Activity {
	private Intent intent = null;
	private UseHelpAdapter adapter;
	// 返回按钮
	private ImageView iv_back;
	private ListView lv_list;
	private String result;
	private Help help;
	private List<HelpDetail> helpDetail;
	/**
	 * Created on the main thread, so handleMessage runs there; this is where the worker's results
	 * reach the views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(UseHelpActivity.this, "网络访问异常",
						Toast.LENGTH_LONG).show();
				break;

			case 1:
				// With what 1, a null help shows an error toast and no list.
				if (help == null || help.equals("")) {
					Toast.makeText(UseHelpActivity.this, "数据获取异常",
							Toast.LENGTH_LONG).show();
				} else {
					showContent();
				}
			}
		}
	};
	private int id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_usehlep_list);
		// The worker only touches views through handler messages, which run after onCreate
		// returns, so init still comes first.
		new Thread(runnable).start();
		init();
	}

	/**
	 * 线程 得到数据
	 *
	 */
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			if (!S.getNetWorkStatus(UseHelpActivity.this)) {
				// The text attached here is not read by the handler, which shows its own message
				// for what 0.
				handler.obtainMessage(0, "无网络，请检查网络连接！")
						.sendToTarget();
				return;
			} else {
				// help is assigned here on the worker thread and read on the main thread only
				// after the what 1 message.
				result = Interfaces.getHelpInfo();
			}
			Log.e("result++++++++++", result);
			help = Gsons.getHelpInfo(result);
			Message m = handler.obtainMessage();
			m.what = 1;
			handler.sendMessage(m);
		}
	};

	/**
	 * A missing or empty detail list leaves the screen without a list.
	 */
	private void showContent() {
		if ( help.getHelpdetail() == null || help == null
				|| 0 == help.getHelpdetail().size()) {
			
		}else{
		helpDetail = help.getHelpdetail();
		lv_list = (ListView) findViewById(R.id.list_use_help);
		adapter = new UseHelpAdapter(this, helpDetail);
		lv_list.setAdapter(adapter);
		lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				intent = new Intent(UseHelpActivity.this,
						UseHelpDetailActivity.class);
				// The position is sent as a string. The detail screen parses it as an index into
				// its own freshly fetched list, so both lists have to come back in the same order.
				intent.putExtra("id", String.valueOf(position));
				startActivity(intent);
			}
		});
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

	/**
	 * Wraps the help detail list; each item id equals its position.
	 */
	class UseHelpAdapter extends BaseAdapter {
		private Context context;
		private List<HelpDetail> helpDetail;
		private TextView tv_usehlep_title;

		public UseHelpAdapter(Context context, List<HelpDetail> helpDetail) {
			this.context = context;
			this.helpDetail = helpDetail;
		}

		@Override
		public int getCount() {
			return helpDetail.size();
		}

		@Override
		public Object getItem(int position) {
			return helpDetail.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = View.inflate(context, R.layout.usehlep_item, null);
			tv_usehlep_title = (TextView) view
					.findViewById(R.id.tv_usehlep_title1);
			Log.e("helpDetail", String.valueOf(helpDetail.get(position).getTitle()));
			// A null title is shown as an empty string.
			if (helpDetail.get(position).getTitle() == null) {
				tv_usehlep_title.setText("");
			} else {
				tv_usehlep_title.setText(helpDetail.get(position).getTitle());
			}
			return view;
		}
	}
}

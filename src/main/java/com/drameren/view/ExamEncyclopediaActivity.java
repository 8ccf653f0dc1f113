/*
 * Lists exam encyclopedia categories. It posts to the service, parses the reply as a JSON array,
 * hands it to a CategoryAdapter with group clicks turned off, and then expands every group. A
 * parse failure shows a toast, while a request failure is only logged.
 */
package com.drameren.view;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.jallero.drameren.R;
import com.drameren.adapter.CategoryAdapter;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 考试百科主条目界面
 */
public class ExamEncyclopediaActivity extends Activity {

	ExpandableListView expandable_list;
	AsyncHttpClient client = new AsyncHttpClient();
	/**
	 * Starts empty and is replaced by the parsed reply.
	 */
	JSONArray categoryArray = new JSONArray();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exam_encyclopedia_list);
		init();
	}

	private void init() {
		expandable_list = (ExpandableListView) findViewById(R.id.expandable_list);
		// 隐藏自带展开收起箭头
		expandable_list.setGroupIndicator(null);
		getData();
	}

	/**
	 * 获取数据
	 */
	private void getData() {
		client.post("http://service.example/handler/service.asmx//get_exambaike_list", new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				try {
					categoryArray = new JSONArray(content);
					Log.e("result++++++++++++++++", content);
					CategoryAdapter adapter = new CategoryAdapter(ExamEncyclopediaActivity.this, categoryArray, 2);
					// With group clicks off and every group expanded below, the children stay
					// visible.
					adapter.setGroupClickable(false);
					expandable_list.setAdapter(adapter);
					// 默认展开所有组
					for (int i = 0; i < categoryArray.length(); i++) {
						// Each index of the parsed array is expanded, so all groups are open when
						// the data arrives.
						expandable_list.expandGroup(i);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(ExamEncyclopediaActivity.this, "获取数据失败!", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				// Unlike a parse error, a request failure shows nothing to the user.
				Log.i("CategoryActivity->getData", "获取分类失败");
			}
		});
	}

	/**
	 * 返回按钮
	 */
	public void back(View view) {
		finish();
	}
}

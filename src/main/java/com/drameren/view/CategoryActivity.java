/*
 * Loads the course category list from the server as a JSON array and shows it in an expandable
 * list through `CategoryAdapter`. A search button opens `SearchActivity`. A failed request is only
 * logged and a parse error only printed, so in both cases the list stays empty.
 */
package com.drameren.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.jallero.drameren.R;
import com.drameren.adapter.CategoryAdapter;

import org.json.JSONArray;
import org.json.JSONException;

public class CategoryActivity extends Activity{
	ExpandableListView expandable_list;
	AsyncHttpClient client = new AsyncHttpClient();
	JSONArray categoryArray = new JSONArray();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.uxb_category);
		init();
	}
	
	
	private void init(){
		expandable_list = (ExpandableListView) findViewById(R.id.expandable_list);
		// Passing null hides the default group expand indicator.
		expandable_list.setGroupIndicator(null);
		getData();
	}
	
	
	private void getData(){
		client.post("http://api.example/handler/service.asmx//get_course_category", new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				try {
					// Kept in a field so it stays in step with the adapter that shows it.
					categoryArray = new JSONArray(content);
					CategoryAdapter adapter = new CategoryAdapter(CategoryActivity.this, categoryArray,1);
					expandable_list.setAdapter(adapter);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				Log.i("CategoryActivity->getData", "获取分类失败");
			}
		});
	}
	
	
	
	/**
	 * Has the layout onClick handler signature and only starts the search screen.
	 */
	public void search(View view){
		Intent intent = new Intent(this, SearchActivity.class);
		startActivity(intent);
	}
}

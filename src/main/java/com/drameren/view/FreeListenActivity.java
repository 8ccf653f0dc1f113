/*
 * Shows courses of type 3 in a pull-to-refresh list, loaded page by page with a POST request.
 * Pulling down resets page to 1 and rebuilds the backing array and adapter. Pulling up appends the
 * next page to the same array. Tapping a row opens FreeListenDetailActivity with that row's id.
 */
package com.drameren.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.jallero.drameren.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.drameren.adapter.CourseAdapter;

import org.json.JSONArray;

public class FreeListenActivity extends Activity
        implements PullToRefreshListView.OnRefreshListener2<ListView> {
    private PullToRefreshListView lv_free_listenting;
    private ImageView iv_back,iv_search;
    private Intent intent=null;
    private JSONArray courseArray;
    AsyncHttpClient client = new AsyncHttpClient();
    /**
     * Next page to request. It advances only after a response parses as a JSON array.
     */
    private int page=1;
    private CourseAdapter adapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.free_listening_lsit);
        init();
    }

    private void init() {
        iv_back = (ImageView) findViewById(R.id.iv_acc_backbtn);
        iv_back.setOnClickListener(new View.OnClickListener() {


            public void onClick(View v) {
                finish();
            }
        });
        iv_search=(ImageView)findViewById(R.id.iv_acc_search);
        iv_search.setOnClickListener(new View.OnClickListener(){

            public void onClick(View v) {
                intent=new Intent(FreeListenActivity.this,SearchActivity.class);
                startActivity(intent);
            }
        });
        lv_free_listenting = (PullToRefreshListView) findViewById(R.id.lv_free_listening);
        lv_free_listenting.setOnItemClickListener(new OnItemClickListener());
        lv_free_listenting.setOnRefreshListener(this);
        // Puts the list into the refreshing state, and the library reports this to the listener
        // set just above, which loads page 1 on entry.
        lv_free_listenting.setRefreshing();
    }

    private void getCourseList() {
        RequestParams params = new RequestParams();
        params.put("type", String.valueOf(3));
        params.put("page", String.valueOf(page));
        client.post("http://api.example/handler/service.asmx//get_course_list_by_type", params,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String content) {
                        super.onSuccess(content);
                        try {
                            JSONArray jsonData = new JSONArray(content);
                            // Post-increment: page 1 is compared as 1 and becomes 2. A fresh empty
                            // array and adapter then replace any earlier data, so a pull-down
                            // refresh drops old rows instead of appending duplicates.
                            if (page++ == 1) {
                                courseArray = new JSONArray();
                                adapter = new CourseAdapter(FreeListenActivity.this, courseArray);
                                lv_free_listenting.setAdapter(adapter);
                            }
                            for (int i = 0; i < jsonData.length(); i++) {
                                // Putting at index length() appends, so rows keep server order
                                // across pages.
                                courseArray.put(courseArray.length(), jsonData.getJSONObject(i));
                            }

                            adapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        super.onFailure(error, content);
                        // Failures are only logged. The list keeps its rows and page is unchanged.
                        Log.i("FreeListenActivity->getCourseList", "获取列表失败");
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Runs after both success and failure, so the refresh indicator always
                        // closes.
                        lv_free_listenting.onRefreshComplete();
                    }
                }
        );
    }


    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Resets paging so that onSuccess takes its page-1 branch and rebuilds the list.
        page=1;
        getCourseList();
    }


    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        getCourseList();
    }

    class OnItemClickListener implements AdapterView.OnItemClickListener {

        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent=new Intent(FreeListenActivity.this,FreeListenDetailActivity.class);
            // Sends the row id the adapter reports for the tapped row, not its position, so the
            // pull-to-refresh header does not shift the value passed.
            intent.putExtra("id",id);
            startActivity(intent);
        }

    }
}

/*
 * Shows the signed-in user's selected courses as a paged pull-to-refresh list. init checks the
 * stored login and starts a refresh. A pull-down resets page to 1, a pull-up keeps the current
 * page, and both then call getData. Each successful reply is appended to courseArray, the one
 * array the adapter shows, and page moves forward so the next pull-up asks for the following page.
 */
package com.drameren.view;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.jallero.drameren.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.drameren.adapter.SelectCourseAdapter;

import org.json.JSONArray;

/**
 * 我的选课课程列表
 */
public class MyChooseCourseActivity extends Activity implements PullToRefreshBase.OnRefreshListener2<ListView> {
    PullToRefreshListView refreshListView;
    SelectCourseAdapter courseAdapter;
    AsyncHttpClient client = new AsyncHttpClient();
    /**
     * Page to request next; a pull-down resets it to 1 and each parsed reply increases it.
     */
    int page = 1;
    String userId = "0";
    /**
     * The adapter reads this same instance, so rows are appended to it in place; it is replaced
     * only when a new adapter is created along with it.
     */
    JSONArray courseArray = new JSONArray();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_choosecourse_list);
        init();
    }

    private void init() {
        refreshListView = (PullToRefreshListView) findViewById(R.id.listview);
        refreshListView.setOnRefreshListener(this);

        SharedPreferences preferences = getSharedPreferences("user_info", MODE_PRIVATE);
        if (preferences.getBoolean("user_is_login", false) && !preferences.getString("user_gid", "").isEmpty()) {
            userId = preferences.getString("user_gid", "0");
            // The library reports this programmatic refresh through the pull-down callback, which
            // sends the first request with page 1.
            refreshListView.setRefreshing();
        } else {
            Toast.makeText(MyChooseCourseActivity.this, "请先登录!", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private void getData() {
        RequestParams params = new RequestParams();
        params.put("userid", userId);
        params.put("page", String.valueOf(page));

        client.post("http://service.example/handler/service.asmx/get_my_select_course", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                Log.e("mychoosecourse+++++++++++++",content);
                try {
                    // The reply must be a bare JSON array; if parsing fails here, page is not
                    // increased, so the next pull asks for the same page again.
                    JSONArray array = new JSONArray(content);
                    // Post-increment compares the old value and then raises page. Example: after a
                    // pull-down page is 1, so the array and adapter are recreated and page becomes
                    // 2; a later pull-up sends page=2 and its rows are only appended.
                    if(page++==1){
                        courseArray = new JSONArray();
                        courseAdapter = new SelectCourseAdapter(MyChooseCourseActivity.this, courseArray);
                        refreshListView.setAdapter(courseAdapter);
                    }
                    for(int i=0;i<array.length();i++){
                        // Putting at index length() adds each row at the end; an empty reply adds
                        // nothing, but page has still moved forward.
                        courseArray.put(courseArray.length(),array.getJSONObject(i));
                    }

                    // Needed because the rows were added to an array the adapter already holds.
                    courseAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    Toast.makeText(MyChooseCourseActivity.this, "获取数据失败!", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                Toast.makeText(MyChooseCourseActivity.this, "获取数据失败!", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs after both success and failure and ends the pull animation.
                refreshListView.onRefreshComplete();
            }
        });
    }

    public void back(View view) {
        finish();
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        page=1;
        getData();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        getData();
    }
}

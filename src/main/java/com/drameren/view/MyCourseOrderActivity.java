/*
 * Lists the logged-in user's orders page by page with pull-to-refresh. init checks the login flag
 * and starts a refresh; a pull-down resets page to 1, a pull-up asks for the next page, and
 * getData's handler appends each reply to orderArray behind a single OrderAdapter. The user is
 * identified by the "user_id" preference, which is sent as the "mobile" parameter, and when the
 * user is not logged in the activity finishes without a message.
 */
package com.drameren.view;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.jallero.drameren.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.drameren.adapter.OrderAdapter;

import org.json.JSONArray;

public class MyCourseOrderActivity extends Activity implements PullToRefreshBase.OnRefreshListener2<ListView> {
    private ImageView iv_back;
    private AsyncHttpClient client = new AsyncHttpClient();
    private PullToRefreshListView lv_list;
    /**
     * Taken from the "user_id" preference once the login check passes; otherwise it stays empty.
     */
    private String mobile = "";

    private int page=1;
    private OrderAdapter adapter;
    /**
     * The adapter displays this array; it is recreated only together with a new adapter when page
     * 1 arrives.
     */
    private JSONArray orderArray=new JSONArray();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mine_orders_list);
        init();
    }

    private void init() {
        lv_list = (PullToRefreshListView) findViewById(R.id.lv_mine_orders);
        lv_list.setOnRefreshListener(this);

        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyCourseOrderActivity.this.finish();
            }
        });

        SharedPreferences preferences = getSharedPreferences("user_info", MODE_PRIVATE);
        // Only the login flag is checked, so an empty "user_id" still passes and is sent as an
        // empty mobile.
        if (preferences!=null&&preferences.getBoolean("user_is_login", false)) {
            mobile = preferences.getString("user_id", "");

            // The library reports this refresh to onPullDownToRefresh, which loads page 1.
            lv_list.setRefreshing();
        } else {
            finish();
        }
    }

    public void getData() {
        RequestParams params = new RequestParams();
        params.put("mobile", mobile);
        params.put("page",String.valueOf(page));
        client.post("http://service.example/handler/service.asmx/get_order_list", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                try {
                    JSONArray array=new JSONArray(content);
                    // Post-increment: when the old page is 1, the list restarts with a new array
                    // and adapter, and page becomes 2; with any later page the rows are simply
                    // appended.
                    if(page++==1){
                        orderArray = new JSONArray();
                        adapter = new OrderAdapter(orderArray, MyCourseOrderActivity.this);
                        lv_list.setAdapter(adapter);
                    }
                    for(int i=0;i<array.length();i++) {
                        // Each order object goes to the end of the shared array, so earlier pages
                        // stay above the new ones.
                        orderArray.put(orderArray.length(),array.getJSONObject(i));
                    }

                    // Redraws the list from the array the adapter already holds.
                    adapter.notifyDataSetChanged();

                } catch (Exception e) {
                    Toast.makeText(MyCourseOrderActivity.this, "获取订单失败", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                Toast.makeText(MyCourseOrderActivity.this, "获取订单失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs whether the request succeeded or failed and ends the refresh indicator.
                lv_list.onRefreshComplete();
            }
        });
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

/*
 * Shows the logged-in user's messages as a paged pull-to-refresh list and opens a tapped message
 * in WebViewer. init checks the stored login and starts a refresh. A pull-down resets page to 1, a
 * pull-up continues from the current page, and getData appends each reply to msgArray. Loading the
 * first page also sets the stored SYS_NOTIFICATION_NUMBERS count to 0 before the new adapter is
 * installed.
 */
package com.drameren.view;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.jallero.drameren.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.drameren.adapter.NotificationAdapter;

import org.json.JSONArray;

/**
 * 我的消息
 */
public class NotificationActivity extends Activity implements PullToRefreshBase.OnRefreshListener2<ListView> {
    PullToRefreshListView refreshListView;
    NotificationAdapter msgAdapter;
    AsyncHttpClient client = new AsyncHttpClient();
    int page=1;
    String userId="0";
    /**
     * Rows are appended to this instance in place; it is replaced only together with a new adapter
     * when page 1 arrives.
     */
    JSONArray msgArray=new JSONArray();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications_list);
        init();
    }

    private void init(){
        refreshListView = (PullToRefreshListView)findViewById(R.id.listview);
        refreshListView.setOnRefreshListener(this);

        SharedPreferences preferences=getSharedPreferences("user_info", MODE_PRIVATE);
        // A true login flag and a non-empty "user_gid" are both required before any request is
        // made.
        if(preferences.getBoolean("user_is_login", false)&&!preferences.getString("user_gid","").isEmpty()) {
            userId = preferences.getString("user_gid", "0");
            // The library reports this refresh to onPullDownToRefresh, which loads page 1.
            refreshListView.setRefreshing();
        } else {
            Toast.makeText(NotificationActivity.this,"请先登录!",Toast.LENGTH_SHORT).show();
            finish();
        }

        // Uses the row id that the list passes in, not the position, to choose the message page to
        // open.
        refreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent=new Intent(NotificationActivity.this,WebViewer.class);
                // The row id is appended as the "id" query value of the page shown in WebViewer.
                intent.putExtra("url","http://service.example/news.aspx?id="+id);
                startActivity(intent);
            }
        });
    }

    private void getData(){
        RequestParams params=new RequestParams();
        params.put("userid",userId);
        params.put("page", String.valueOf(page));

        client.post("http://service.example/handler/service.asmx/get_my_msg_list", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                try {
                    JSONArray array= new JSONArray(content);
                    // Post-increment: page 1 resets the array and page becomes 2; later replies
                    // only append.
                    if(page++==1){
                        msgArray=new JSONArray();

                        SharedPreferences preferences=getSharedPreferences("user_info",MODE_PRIVATE);
                        SharedPreferences.Editor editor=preferences.edit();
                        // Only the first page clears the count, so paging further does not write
                        // the preference again; commit writes it synchronously before the adapter
                        // is set.
                        editor.putInt("SYS_NOTIFICATION_NUMBERS",0);
                        editor.commit();
                        msgAdapter = new NotificationAdapter(NotificationActivity.this, msgArray);
                        refreshListView.setAdapter(msgAdapter);
                    }
                    for(int i=0;i<array.length();i++){
                        // Each message object is added at the end of the array the adapter shows.
                        msgArray.put(msgArray.length(),array.getJSONObject(i));
                    }

                    // Needed because the rows were added to an array the adapter already holds.
                    msgAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    Toast.makeText(NotificationActivity.this,"获取数据失败!",Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                Toast.makeText(NotificationActivity.this,"获取数据失败!",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs after success or failure and ends the refresh animation.
                refreshListView.onRefreshComplete();
            }
        });
    }

    public void back(View view){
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

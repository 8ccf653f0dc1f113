/*
 * Shows the comments for the item named by the type and id intent extras, one page at a time,
 * fetched by POST from the web service. Pulling down sets page back to 1 and reloads. Pulling up
 * requests page as it stands, which already points past the last page loaded. A reply to page 1
 * replaces commentArray and the adapter; later replies are appended to the same array, and
 * notifying the adapter redraws the longer list.
 */
package com.drameren.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.jallero.drameren.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.drameren.adapter.CommentAdapter;

import org.json.JSONArray;

/**
 * 点评列表：type 为 1 机构、2 课程，id 为其编号
 */
public class CommentListActivity extends Activity implements PullToRefreshBase.OnRefreshListener2<ListView> {
    private PullToRefreshListView refreshListView;
    private AsyncHttpClient client = new AsyncHttpClient();
    /**
     * Next page to request; it moves on only once a reply has parsed as a JSON array.
     */
    private int page=1;
    private CommentAdapter adapter;
    /**
     * Read in place by the adapter, so appending to it and notifying the adapter is enough to show
     * new rows.
     */
    private JSONArray commentArray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_comment_list);

        refreshListView = (PullToRefreshListView)findViewById(R.id.listview);
        refreshListView.setOnRefreshListener(this);

        // Starts the first load through the listener registered just above, so that registration
        // has to come first.
        refreshListView.setRefreshing();
    }

    private void getData(){
        RequestParams params = new RequestParams();
        params.put("page", String.valueOf(page));
        params.put("type",getIntent().getStringExtra("type"));
        // A missing id extra is sent as "0".
        params.put("id",String.valueOf(getIntent().getLongExtra("id", 0)));
        client.post("http://api.example/handler/service.asmx/get_comment_list", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                try {
                    // A body that is not a JSON array throws here, before page is advanced, so the
                    // next pull asks for the same page again.
                    JSONArray array=new JSONArray(content);
                    // The post-increment tests the page just fetched. For example, a reply to page
                    // 1 builds a new array and adapter and leaves page at 2, so the next pull-up
                    // sends page=2.
                    if(page++==1){
                        commentArray=new JSONArray();
                        adapter = new CommentAdapter(CommentListActivity.this, commentArray);
                        refreshListView.setAdapter(adapter);
                    }
                    for(int i=0;i<array.length();i++){
                        // Putting at index length() appends after the last row.
                        commentArray.put(commentArray.length(),array.getJSONObject(i));
                    }

                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    Toast.makeText(CommentListActivity.this, "获取点评失败!", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                Toast.makeText(CommentListActivity.this, "获取点评失败!", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // onFinish runs after success and failure alike, so the refresh indicator stops in
                // both cases.
                refreshListView.onRefreshComplete();
            }
        });
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Resetting before the request makes the reply rebuild the list instead of appending to
        // it.
        page=1;
        getData();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        getData();
    }

    public void back(View view){
        finish();
    }
}

/*
 * Shows a paged list from get_net_list, filtered by the "type" string and "id" long passed in the
 * launching Intent. onCreate starts a refresh right away, with no login check. A pull-down resets
 * page to 1, a pull-up continues from the current page, and getData appends each reply to
 * netArray, which the adapter shows.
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
import com.drameren.adapter.NetAdapter;

import org.json.JSONArray;

public class NetListActivity extends Activity implements PullToRefreshBase.OnRefreshListener2<ListView> {
    private PullToRefreshListView refreshListView;
    private AsyncHttpClient client = new AsyncHttpClient();
    private int page=1;
    private NetAdapter adapter;
    /**
     * Created, together with the adapter, only when page 1 is parsed.
     */
    private JSONArray netArray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_net_list);

        refreshListView = (PullToRefreshListView)findViewById(R.id.listview);
        refreshListView.setOnRefreshListener(this);

        // The library reports this refresh through the pull-down callback, which sends the first
        // request.
        refreshListView.setRefreshing();
    }

    private void getData(){
        RequestParams params = new RequestParams();
        params.put("page", String.valueOf(page));
        // The extras are read on every request, so every page uses the same filters; a missing
        // "id" is sent as "0".
        params.put("type",getIntent().getStringExtra("type"));
        params.put("id",String.valueOf(getIntent().getLongExtra("id", 0)));
        client.post("http://service.example/handler/service.asmx/get_net_list", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                try {
                    JSONArray array=new JSONArray(content);
                    // Post-increment: page 1 recreates the array and adapter and leaves page at 2;
                    // each later reply only appends and raises page by one.
                    if(page++==1){
                        netArray=new JSONArray();
                        adapter = new NetAdapter(NetListActivity.this, netArray);
                        refreshListView.setAdapter(adapter);
                    }
                    for(int i=0;i<array.length();i++){
                        // Appends to the end of the array the adapter holds; an empty reply adds
                        // no rows, but page has still moved forward.
                        netArray.put(netArray.length(),array.getJSONObject(i));
                    }

                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    Toast.makeText(NetListActivity.this, "获取网点失败!", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                Toast.makeText(NetListActivity.this, "获取网点失败!", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Called after success or failure, so the pull indicator is always dismissed.
                refreshListView.onRefreshComplete();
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

    public void back(View view){
        finish();
    }
}

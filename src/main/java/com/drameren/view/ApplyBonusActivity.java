/*
 * Shows a pull-to-refresh list of bonus applications fetched page by page from get_prise_list. A
 * logged-in user who taps the apply button is sent to MyCourseOrderActivity. Pulling down resets
 * page to 1 and reloads; pulling up requests the next page. getData and its response handler share
 * page, commentArray and commentAdapter: a first-page response replaces the list, and later pages
 * append to it.
 */
package com.drameren.view;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.jallero.drameren.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.drameren.adapter.ApplyAdapter;
import com.drameren.util.S;

import org.json.JSONArray;

public class ApplyBonusActivity extends Activity implements PullToRefreshBase.OnRefreshListener2<ListView> {


    private Intent intent;
    private ImageView iv_back;
    private AsyncHttpClient client = new AsyncHttpClient();
    private PullToRefreshListView lv_list;
    private JSONArray commentArray;
    /**
     * Next page to request, starting at 1. It advances in onSuccess only after the response parses
     * as a JSON array.
     */
    int page = 1;
    ApplyAdapter commentAdapter;
    private Button btn_apply_bonus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_bonus_main);
        init();
    }

    private void init() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ApplyBonusActivity.this.finish();
            }
        });

        lv_list = (PullToRefreshListView) findViewById(R.id.lv_comment_apply);
        // The header is added before any adapter is set, which older Android ListView versions
        // require.
        lv_list.getRefreshableView().addHeaderView(View.inflate(ApplyBonusActivity.this, R.layout.comment_header_view, null));
        lv_list.setOnRefreshListener(this);
        // Shows the refreshing state as the screen opens; getData itself is started only from the
        // refresh callbacks below.
        lv_list.setRefreshing();

        btn_apply_bonus = (Button) findViewById(R.id.btn_apply_bonus);
        btn_apply_bonus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences sp = getSharedPreferences(S.USER_INFO, Activity.MODE_PRIVATE);
                // 判断是否已经登陆注册
                if (sp != null && sp.getBoolean(S.USER_IS_LOGIN, false)) {
                    intent = new Intent(ApplyBonusActivity.this, MyCourseOrderActivity.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(ApplyBonusActivity.this, "请先登录!", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    protected void getData() {
        RequestParams requestParams = new RequestParams();
        requestParams.put("page", String.valueOf(page));
        client.post(S.WEBSERVICE + "get_prise_list", requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                try {
                    JSONArray jsonArray = new JSONArray(s);
                    // the first page starts a fresh list and adapter; later pages append and notify it
                    if (page++ == 1) {
                        commentArray = new JSONArray();
                        commentAdapter = new ApplyAdapter(ApplyBonusActivity.this, commentArray);
                        lv_list.setAdapter(commentAdapter);
                    }
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // Inserting at index length() appends, so earlier pages stay in place. For
                        // example, a second page of 10 after 10 rows fills indexes 10 to 19.
                        commentArray.put(commentArray.length(), jsonArray.getJSONObject(i));
                    }
                    commentAdapter.notifyDataSetChanged();

                } catch (Exception e) {
                    // A malformed response leaves page unchanged, so the next pull-up asks for the
                    // same page again.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable throwable, String s) {
                super.onFailure(throwable, s);
                Toast.makeText(ApplyBonusActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs after success or failure, so the refresh indicator always stops.
                lv_list.onRefreshComplete();
            }
        });
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Resetting page first makes onSuccess treat the response as page 1 and rebuild the list
        // instead of appending duplicates.
        page = 1;
        getData();

    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Uses the page already advanced by the last successful load.
        getData();
    }
}

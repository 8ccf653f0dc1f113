/*
 * Shows the signed-in user's booked courses of one type next to a list of recommended courses of
 * that type, and fills both lists from a single server call. init reads the type from the
 * launching Intent, sets the two titles, checks the stored login and, if the user is logged in,
 * starts a refresh. The library reports that refresh to onRefresh, which calls getData; its
 * response handler installs fresh adapters on both lists and makes taps on the recommended list
 * open a detail screen. Without a login the activity shows a message and finishes before any
 * request is sent.
 */
package com.drameren.view;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.jallero.drameren.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.drameren.adapter.CourseAdapter;
import com.drameren.adapter.OrderAdapter;
import com.drameren.control.ListViewForScrollView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的预定的课程列表
 */
public class MyBookCourseActivity extends Activity implements PullToRefreshBase.OnRefreshListener<ScrollView> {
    private ImageView iv_back;
    private PullToRefreshScrollView refreshScrollView;
    private ListViewForScrollView lv_list1;
    private ListViewForScrollView lv_list2;
    private OrderAdapter bookedAdapter;
    private TextView titleView;
    private TextView recTitleView;
    /**
     * Course type sent to the server and used to choose the titles; it is 1 unless the Intent
     * supplies "type".
     */
    private int type = 1;
    private JSONArray courseArray, recCourseArray;
    private AsyncHttpClient client = new AsyncHttpClient();
    /**
     * Replaced by the "user_gid" preference in init; it stays "0" only when the login check fails,
     * and then the activity finishes.
     */
    String userId = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_booked_course_list);
        init();
    }

    private void init() {
        refreshScrollView = (PullToRefreshScrollView) findViewById(R.id.scrollview);
        refreshScrollView.setOnRefreshListener(this);

        lv_list1 = (ListViewForScrollView) findViewById(R.id.lv_list1);
        lv_list2 = (ListViewForScrollView) findViewById(R.id.lv_list2);

        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyBookCourseActivity.this.finish();
            }
        });

        titleView = (TextView) findViewById(R.id.tv_title);
        recTitleView = (TextView) findViewById(R.id.rec_title);

        type = getIntent().getIntExtra("type", 1);
        // Types 2 and 3 replace both titles; any other value, including the default 1, keeps the
        // text from the layout.
        if (type == 2) {
            titleView.setText("我的限时抢购");
            recTitleView.setText("热门限时抢购");
        } else if (type == 3) {
            titleView.setText("我的免费试听");
            recTitleView.setText("热门免费试听");
        }

        SharedPreferences preferences = getSharedPreferences("user_info", MODE_PRIVATE);
        // Needs both a true login flag and a non-empty "user_gid", so a stored empty id counts as
        // logged out.
        if (preferences.getBoolean("user_is_login", false) && !preferences.getString("user_gid", "").isEmpty()) {
            userId = preferences.getString("user_gid", "0");
            // Starting the refresh in code makes the library call onRefresh, and that call sends
            // the first request.
            refreshScrollView.setRefreshing();
        } else {
            Toast.makeText(MyBookCourseActivity.this, "请先登录!", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Posts the user id and type and rebuilds both lists from the reply; there is no paging, so
     * each refresh replaces everything shown.
     */
    private void getData() {
        RequestParams params = new RequestParams();
        params.put("userid", userId);
        params.put("type", String.valueOf(type));
        client.post("http://service.example/handler/service.asmx/get_my_booked_course", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                try {
                    JSONObject jobj = new JSONObject(content);
                    // getJSONArray throws when the key is missing, so a reply without
                    // "bookedCourseList" leaves both lists unchanged and falls into the catch,
                    // which shows a toast.
                    courseArray = jobj.getJSONArray("bookedCourseList");
                    bookedAdapter = new OrderAdapter(courseArray, MyBookCourseActivity.this);
                    lv_list1.setAdapter(bookedAdapter);

                    recCourseArray = jobj.getJSONArray("courseList");
                    CourseAdapter adapter = new CourseAdapter(MyBookCourseActivity.this, recCourseArray);
                    lv_list2.setAdapter(adapter);
                    // Set again on every successful refresh, and each time it replaces the
                    // previous listener.
                    lv_list2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            Intent intent = new Intent();
                            // The tag is compared with boxed Integer values, so only an Integer 2
                            // or 3 opens TimeshopDetailActivity; any other tag, for example 1,
                            // opens FreeListenDetailActivity.
                            if (!view.getTag(R.id.type).equals(2) && !view.getTag(R.id.type).equals(3))
                                intent.setClass(MyBookCourseActivity.this, FreeListenDetailActivity.class);
                            else
                                intent.setClass(MyBookCourseActivity.this, TimeshopDetailActivity.class);
                            // The course id tag is turned into a string and parsed into the long
                            // "id" extra that the detail screen receives.
                            intent.putExtra("id", Long.parseLong(view.getTag(R.id.course_id).toString()));
                            startActivity(intent);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(MyBookCourseActivity.this, "加载数据失败!", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                Toast.makeText(MyBookCourseActivity.this, "加载数据失败!", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // onFinish runs after both success and failure, so the refresh indicator is
                // cleared either way.
                refreshScrollView.onRefreshComplete();
            }
        });
    }

    public void back(View view) {
        finish();
    }

    @Override
    public void onBackPressed() {
        // Sends the system back key through back, so the back key and the back icon both just
        // finish the activity.
        back(null);
    }

    @Override
    public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
        getData();
    }
}

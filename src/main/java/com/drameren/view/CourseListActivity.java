/*
 * Lists the courses of the organisation whose id arrives as an intent extra, paging through a POST
 * to the web service in the same way as the comment list. Pull-down resets page to 1 and rebuilds
 * the list, and pull-up appends the next page to courseArray, which the adapter reads in place. A
 * tapped row opens one of two detail screens, chosen by the type tag on the row's view, and passes
 * the course id found in that row's course_id tag.
 */
package com.drameren.view;

import android.app.Activity;
import android.content.Intent;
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
import com.drameren.adapter.CourseAdapter;

import org.json.JSONArray;

/**
 * 机构开设的课程列表，id 为机构编号
 */
public class CourseListActivity extends Activity implements PullToRefreshBase.OnRefreshListener2<ListView> {
    private PullToRefreshListView refreshListView;
    private AsyncHttpClient client = new AsyncHttpClient();
    /**
     * Next page to request; it advances only after a reply has parsed as a JSON array.
     */
    private int page=1;
    private CourseAdapter adapter;
    /**
     * Created anew on each page-1 reply and shared with the adapter.
     */
    private JSONArray courseArray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_course_list);

        refreshListView = (PullToRefreshListView)findViewById(R.id.listview);
        refreshListView.setOnRefreshListener(this);
        refreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // equals compares the tag object with a boxed Integer, so only Integer tags 2 or 3
                // open the time-shopping detail. Any other value, including the strings "2" or
                // "3", opens the free-listening detail.
                if (view.getTag(R.id.type).equals(2) || view.getTag(R.id.type).equals(3)) {
                    intent.setClass(CourseListActivity.this, TimeshopDetailActivity.class);
                } else {
                    intent.setClass(CourseListActivity.this, FreeListenDetailActivity.class);
                }
                // Going through toString and parseLong gives the same id whether the tag holds a
                // number or a numeric string.
                intent.putExtra("id", Long.parseLong(view.getTag(R.id.course_id).toString()));
                startActivity(intent);
            }
        });

        // Starts the first load through the refresh listener set above.
        refreshListView.setRefreshing();
    }

    private void getData(){
        RequestParams params = new RequestParams();
        params.put("page", String.valueOf(page));
        // Sends "0" when the id extra is missing.
        params.put("id",String.valueOf(getIntent().getLongExtra("id", 0)));
        client.post("http://api.example/handler/service.asmx/get_organ_course_list", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                try {
                    // A body that is not a JSON array throws here before page moves on, so the
                    // same page is requested again next time.
                    JSONArray array=new JSONArray(content);
                    // The post-increment checks the page just fetched. A page-1 reply rebuilds the
                    // array and adapter and leaves page at 2 for the next pull-up.
                    if(page++==1){
                        courseArray=new JSONArray();
                        adapter = new CourseAdapter(CourseListActivity.this, courseArray);
                        refreshListView.setAdapter(adapter);
                    }
                    for(int i=0;i<array.length();i++){
                        // Putting at index length() appends each course after the existing rows.
                        courseArray.put(courseArray.length(),array.getJSONObject(i));
                    }

                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    Toast.makeText(CourseListActivity.this, "获取课程失败!", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                Toast.makeText(CourseListActivity.this, "获取课程失败!", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs after success or failure, so the pull indicator is released either way.
                refreshListView.onRefreshComplete();
            }
        });
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Resetting before the request makes the reply replace the list rather than extend it.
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

/*
 * Handles Baidu Frontia push callbacks. On a successful bind it stores the push user and channel
 * ids in the "user_info" preferences. If a logged-in user id is also stored there, it posts those
 * ids to a remote bind service. On a pass-through message it parses a JSON payload, shows a
 * notification that opens WebViewer on a news page for the payload's id, and raises a notification
 * counter in the same preferences. The tag callbacks only log, and the list, click and unbind
 * callbacks do nothing.
 */
package com.drameren.receiver;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.baidu.frontia.api.FrontiaPushMessageReceiver;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.drameren.util.Utils;
import com.drameren.view.WebViewer;

import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class PushMessageReceiver extends FrontiaPushMessageReceiver {

    /**
     * There is one client per receiver instance. onBind is its only user, and its post completes
     * later on the response handler.
     */
    AsyncHttpClient client = new AsyncHttpClient();

    /** 环境准备完毕，此时才能正常调用api */
    @Override
    public void onBind(Context context, int errorCode, String appid,
                       String userId, String channelId, String requestId) {
        // A failed bind (nonzero errorCode) keeps the stored ids and posts nothing.
        if (errorCode != 0) {
            return;
        }
        // onMessage keeps its notification counter in this same "user_info" file.
        SharedPreferences prefs = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("BDPUSH_USERID", userId);
        editor.putString("BDPUSH_CHANNELID", channelId);
        // The push ids are stored before the login check.
        editor.commit();
        //绑定设备信息

        String mobile = prefs.getString("user_id","");
        boolean is_login = prefs.getBoolean("user_is_login",false);
       // The bind post needs both a non-empty stored user_id and the login flag. That user_id is
       // sent as cellphone together with the new push ids.
       if(!"".equals(mobile) && is_login)
       {
           RequestParams params = new RequestParams();
           params.put("cellphone", mobile);
           params.put("bd_userid",userId);
           params.put("bd_pwd",channelId);
           // Only the reply's status is logged. onFailure is not overridden, so a failed request
           // produces no callback here.
           client.post("http://api.example/handler/service.asmx/bind_push_info", params,new AsyncHttpResponseHandler(){
               @Override
               public void onSuccess(String content) {
                   super.onSuccess(content);
                   try{
                       JSONObject json = new JSONObject(content);
                       int status = json.getInt("status");
                       Log.e(PushMessageReceiver.TAG, status+"");

                   }
                   catch (Exception e)
                   {
                       e.printStackTrace();
                   }
               }
           });

       }
    }

    @Override
    public void onDelTags(Context context, int errorCode,
                          List<String> sucessTags, List<String> failTags, String requestId) {
        // Tag results are only logged, and nothing else reacts to them.
        String responseString = "onDelTags errorCode=" + errorCode
                + " sucessTags=" + sucessTags + " failTags=" + failTags
                + " requestId=" + requestId;
        Log.i(TAG, responseString);
    }

    @Override
    public void onListTags(Context context, int errorCode, List<String> tags,
                           String requestId) {
    }

    /** 接收透传消息 */
    @Override
    public void onMessage(Context context, String message, String customContentString) {
            if (message != null){

                try {
                    JSONObject object = new JSONObject(message);
                    // getInt throws on a missing or non-numeric id, and the catch then skips both
                    // the notification and the counter increment.
                    int id = object.getInt("id");
                    Intent intent = new Intent();
                    intent.setClass(context,WebViewer.class);
                    intent.putExtra("url","http://api.example/news.aspx?id="+String.valueOf(id));
                    // The news id doubles as the PendingIntent request code, so each id gets its
                    // own PendingIntent. FLAG_ACTIVITY_NEW_TASK is needed to start an activity
                    // from a receiver's context.
                    PendingIntent open = PendingIntent.getActivity(context,id,intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), 0);
                    // The notification id is the current time in milliseconds cast to int, which
                    // keeps only the low 32 bits. Successive messages therefore normally get
                    // distinct notifications rather than replacing one another.
                    Utils.sendNotify(context,(int) new Date().getTime(),object.getString("description"), "\u6765\u81ea\u60a0\u5b66\u5b9d", open);

                    SharedPreferences preferences = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
                    // The counter defaults to 0 when absent and is bumped only after the
                    // notification call returns without throwing.
                    int nums = preferences.getInt("SYS_NOTIFICATION_NUMBERS",0);
                    SharedPreferences.Editor edit = preferences.edit();
                    edit.putInt("SYS_NOTIFICATION_NUMBERS",nums+1);
                    edit.commit();

                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

            }
    }

    /** 接收通知点击的事件，通知已经展现在通知栏 */
    @Override
    public void onNotificationClicked(Context context, String title,
                                      String description, String customContentString) {
    }

    @Override
    public void onSetTags(Context context, int errorCode,
                          List<String> sucessTags, List<String> failTags, String requestId) {
        String responseString = "onSetTags errorCode=" + errorCode
                + " sucessTags=" + sucessTags + " failTags=" + failTags
                + " requestId=" + requestId;

        Log.i(TAG, responseString);
    }

    @Override
    public void onUnbind(Context context, int errorCode, String requestId) {
    }

}

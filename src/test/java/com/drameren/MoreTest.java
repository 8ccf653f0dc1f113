/*
 * Covers the settings screen and what opens from it: the version line and update download, cache
 * clearing, help pages, suggestions and logout. It also covers the notification list and the push
 * broadcasts that feed it. openMore waits for the version text, so each test starts after the
 * version check has filled that line. Shared preferences, read through AccountTest.prefs, carry
 * the login flag and the unread-notification counter between broadcasts, screens and assertions.
 */
package com.drameren;

import static com.drameren.AccountTest.prefs;
import static com.drameren.SearchTest.clickRow;
import static com.drameren.SearchTest.listOf;
import static com.drameren.SearchTest.pullUpAppends;
import static com.drameren.SearchTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.frontia.api.FrontiaPushMessageReceiver;
import com.drameren.util.S;
import com.drameren.view.AddSuggestionActivity;
import com.drameren.view.MoreActivity;
import com.drameren.view.NotificationActivity;
import com.drameren.view.UseHelpActivity;
import com.drameren.view.UseHelpDetailActivity;
import com.jallero.drameren.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MoreTest extends AppTest {

	private MoreActivity openMore() {
		MoreActivity more = launch(MoreActivity.class, null);
		TextView version = (TextView) more.findViewById(R.id.tv_version_num);
		await(() -> version.getText().length() > 0);
		return more;
	}

	@Test
	public void versionLineAndUpdateDownloadTheNewPackage() {
		// A lifecycle callback is registered before launch, so it records every start and resume.
		// Loading the screen must start it once and resume it once.
		List<String> lifecycle = new ArrayList<>();
		RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			public void onActivityCreated(Activity a, Bundle b) {}
			public void onActivityStarted(Activity a) { lifecycle.add("started"); }
			public void onActivityResumed(Activity a) { lifecycle.add("resumed"); }
			public void onActivityPaused(Activity a) {}
			public void onActivityStopped(Activity a) {}
			public void onActivitySaveInstanceState(Activity a, Bundle b) {}
			public void onActivityDestroyed(Activity a) {}
		});
		MoreActivity more = openMore();
		assertEquals(Arrays.asList("started", "resumed"), lifecycle);
		// The server's edition 1.1 is newer than the app's, so the line shows the new version and
		// its marker icon is visible.
		assertEquals("有新版本  1.1", ((TextView) more.findViewById(R.id.tv_version_num)).getText().toString());
		assertEquals(View.VISIBLE, more.findViewById(R.id.iv_more_edititon).getVisibility());

		more.findViewById(R.id.rl_more_edition).performClick();
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// Confirming the update dialog ends in an ACTION_VIEW intent for an Android package whose
		// path ends with S.Name.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent install = started(more);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(install.getData().getPath().endsWith(S.Name));
	}

	@Test
	public void currentVersionNeedsNoUpdate() {
		// Setting the server's edition to 1.0, code 1, makes the app current. The line then shows
		// the current version, and tapping the update row only toasts.
		server.data.getAsJsonObject("edition").addProperty("VersionName", "1.0");
		server.data.getAsJsonObject("edition").addProperty("VersionCode", 1);
		MoreActivity more = openMore();
		assertEquals("当前版本：1.0", ((TextView) more.findViewById(R.id.tv_version_num)).getText().toString());
		more.findViewById(R.id.rl_more_edition).performClick();
		awaitToast("已经是最新版本");
	}

	@Test
	public void cacheHelpFunctionSuggestionAndLogout() {
		MoreActivity more = openMore();
		// Changing the password needs a login. Storage is marked as mounted before the cache is
		// cleared through the dialog's btn_cache_sure.
		more.findViewById(R.id.rl_more_paschange).performClick();
		assertEquals("请先登录!", toast());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		more.findViewById(R.id.rl_more_cache).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_cache_sure).performClick();
		assertEquals("清除完成", toast());
		more.findViewById(R.id.re_pasrevise).performClick();
		assertEquals("FunctionProductActivity", screenOf(shadowOf(more).getNextStartedActivity()));
		more.suggestion(null);
		assertEquals("AddSuggestionActivity", screenOf(shadowOf(more).getNextStartedActivity()));

		// Logout is confirmed first. The default of true passed to getBoolean shows that false was
		// really written, and UxbBarActivity opens next.
		login("北京大学");
		more.findViewById(R.id.rl_exit_btn).performClick();
		confirm();
		assertEquals("已退出", toast());
		assertEquals(false, prefs().getBoolean(S.USER_IS_LOGIN, true));
		assertEquals("UxbBarActivity", screenOf(shadowOf(more).getNextStartedActivity()));
	}

	@Test
	public void helpListOpensItsDetail() {
		UseHelpActivity help = launch(UseHelpActivity.class, null);
		ListView list = (ListView) help.findViewById(R.id.list_use_help);
		await(() -> list.getAdapter() != null);
		// Row 1 carries help id "1" as a string extra. The detail screen is launched with that
		// same intent and loads its title.
		assertEquals(2, list.getAdapter().getCount());
		clickRow(list, 1);
		Intent detail = shadowOf(help).getNextStartedActivity();
		assertEquals("1", detail.getStringExtra("id"));
		UseHelpDetailActivity page = launch(UseHelpDetailActivity.class, detail);
		TextView title = (TextView) page.findViewById(R.id.tv_usehlep_title);
		await(() -> title.getText().length() > 0);
		assertEquals("如何领取奖金", title.getText().toString());
	}

	@Test
	public void suggestionIsRefusedEmptyAndSentWithTheMobile() {
		login("北京大学");
		AddSuggestionActivity suggestion = launch(AddSuggestionActivity.class, null);
		android.widget.Button submit = new android.widget.Button(suggestion);
		// An empty suggestion is refused. A filled one reaches the suggestions table together with
		// the user's mobile number.
		suggestion.submit(submit);
		assertEquals("请填写你的建议!", toast());
		((TextView) suggestion.findViewById(R.id.txt_content)).setText("希望增加夜校课程");
		suggestion.submit(submit);
		await(() -> server.table("suggestions").size() == 1);
		assertEquals(MOBILE, server.table("suggestions").get(0).getAsJsonObject().get("Mobile").getAsString());
	}

	@Test
	public void notificationsNeedLoginPageAndResetTheCounter() {
		NotificationActivity refused = launch(NotificationActivity.class, null);
		assertEquals("请先登录!", toast());
		assertTrue(refused.isFinishing());

		login("北京大学");
		// The counter starts at 3 and must be 0 after the screen opens. The -1 default shows the
		// value was written and is not simply missing.
		prefs().edit().putInt(S.SYS_NOTIFICATION_NUMBERS, 3).commit();
		NotificationActivity messages = launch(NotificationActivity.class, null);
		ListView list = listOf(messages, R.id.listview);
		await(() -> rows(list) == 2);
		assertEquals(0, prefs().getInt(S.SYS_NOTIFICATION_NUMBERS, -1));
		clickRow(list, 0);
		// Row 0 opens the news page for id 2 as a url extra.
		assertEquals("http://service.example/news.aspx?id=2",
				shadowOf(messages).getNextStartedActivity().getStringExtra("url"));
		// A copy of the first message adds one row, so the pull-up has more to load.
		server.table("messages").add(server.table("messages").get(0).getAsJsonObject().deepCopy());
		pullUpAppends(messages, list);
	}

	@Test
	public void pushBindStoresIdsAndAMessageRaisesTheCounter() {
		login("北京大学");
		Context app = RuntimeEnvironment.getApplication();
		// The bind broadcast is limited to the app's own package. It must store the push user id
		// in prefs and send both ids to the user's record on the server.
		app.sendBroadcast(new Intent(FrontiaPushMessageReceiver.ACTION_BIND).setPackage(app.getPackageName())
				.putExtra("user_id", "bd-user").putExtra("channel_id", "bd-channel"));
		await(() -> server.table("users").get(0).getAsJsonObject().has("BdUserId"));
		assertEquals("bd-user", prefs().getString(S.BDPUSH_USERID, ""));
		assertEquals("bd-channel", server.table("users").get(0).getAsJsonObject().get("BdChannelId").getAsString());

		// One valid message and one that is not JSON are sent. Only the valid one counts, so after
		// the bad one is handled the counter is 1 and one notification carries the valid message's
		// description.
		app.sendBroadcast(new Intent(FrontiaPushMessageReceiver.ACTION_MESSAGE).setPackage(app.getPackageName())
				.putExtra("message", "{\"id\": 1, \"description\": \"开课提醒\"}"));
		app.sendBroadcast(new Intent(FrontiaPushMessageReceiver.ACTION_MESSAGE).setPackage(app.getPackageName())
				.putExtra("message", "not json"));
		await(() -> prefs().getInt(S.SYS_NOTIFICATION_NUMBERS, 0) > 0);
		// Idling the main looper runs any pending work, so a late increment caused by the bad
		// message would show in the count.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(1, prefs().getInt(S.SYS_NOTIFICATION_NUMBERS, 0));
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(notifications).getAllNotifications().size());
		Notification first = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals("开课提醒", shadowOf(first).getContentText().toString());
		// A second message raises the counter to 2. The first notification's pending intent must
		// stay live and still open id=1, so a later message must not cancel or replace it.
		app.sendBroadcast(new Intent(FrontiaPushMessageReceiver.ACTION_MESSAGE).setPackage(app.getPackageName())
				.putExtra("message", "{\"id\": 2, \"description\": \"报名提醒\"}"));
		await(() -> prefs().getInt(S.SYS_NOTIFICATION_NUMBERS, 0) == 2);
		assertFalse("an earlier notification still opens", shadowOf(first.contentIntent).isCanceled());
		assertTrue(shadowOf(first.contentIntent).getSavedIntent().getStringExtra("url").endsWith("id=1"));
	}
}

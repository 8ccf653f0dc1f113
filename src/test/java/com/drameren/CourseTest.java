/*
 * Exercises the course screens against the stub server: the free-listening and time-shopping lists
 * and details, the organisation's net, comment and course lists, and the two web pages. List tests
 * use the SearchTest helpers listOf, rows, pullUpAppends and clickRow. Several of them first add a
 * copy of a stub row with a new Id, so that a pull-up has a further row to append. Detail tests
 * open a course by id through openCourse and check what a logged-out user, a user whose school
 * does not match, and a logged-in user are offered.
 */
package com.drameren;

import static com.drameren.SearchTest.clickRow;
import static com.drameren.SearchTest.listOf;
import static com.drameren.SearchTest.pullUpAppends;
import static com.drameren.SearchTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drameren.view.CommentListActivity;
import com.drameren.view.CourseListActivity;
import com.drameren.view.FreeListenActivity;
import com.drameren.view.FreeListenDetailActivity;
import com.drameren.view.FunctionProductActivity;
import com.drameren.view.NetListActivity;
import com.drameren.view.TimeShopActivity;
import com.drameren.view.TimeshopDetailActivity;
import com.drameren.view.WebViewer;
import com.google.gson.JsonObject;
import com.jallero.drameren.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CourseTest extends AppTest {

	private static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String dialogTitle() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return ((TextView) dialog.findViewById(R.id.dlg_title)).getText().toString();
	}

	@Test
	public void freeListeningListPagesAndOpensADetail() {
		// deepCopy keeps the seeded row untouched; only the copy gets Id 7.
		JsonObject extra = server.table("courses").get(4).getAsJsonObject().deepCopy();
		extra.addProperty("Id", 7);
		server.table("courses").add(extra);
		FreeListenActivity list = launch(FreeListenActivity.class, null);
		android.widget.ListView courses = listOf(list, R.id.lv_free_listening);
		await(() -> rows(courses) == 2);
		pullUpAppends(list, courses);
		// Row 2 is the appended copy, so its detail intent carries id 7.
		clickRow(courses, 2);
		Intent detail = shadowOf(list).getNextStartedActivity();
		assertEquals("FreeListenDetailActivity", screenOf(detail));
		assertEquals(7L, detail.getLongExtra("id", 0));
	}

	private static <T extends android.app.Activity> T openCourse(Class<T> type, long id) {
		T detail = launch(type, intent(type).putExtra("id", id));
		// A non-empty course_title marks the detail reply as shown.
		await(() -> text(detail, R.id.course_title).length() > 0);
		return detail;
	}

	@Test
	public void freeListeningDetailAsksALoginThenPostsTheOrder() {
		FreeListenDetailActivity detail = openCourse(FreeListenDetailActivity.class, 3);
		assertEquals("会计从业免费试听", text(detail, R.id.course_title));
		assertEquals("西城校区", text(detail, R.id.net_name));
		assertEquals(1, ((LinearLayout) detail.findViewById(R.id.comment_list)).getChildCount());
		// Logged out, collecting only shows a toast, and asking shows a login dialog whose confirm
		// opens tab 2, the mine screen.
		detail.collect(null);
		assertEquals("请先登录!", toast());
		detail.ask(null);
		assertEquals("您还没有登陆，请先登陆？", dialogTitle());
		confirm();
		Intent mine = shadowOf(detail).getNextStartedActivity();
		assertEquals("UxbBarActivity", screenOf(mine));
		assertEquals(2, mine.getIntExtra("tab", 0));

		login("北京大学");
		FreeListenDetailActivity logged = openCourse(FreeListenDetailActivity.class, 3);
		logged.collect(null);
		awaitToast("添加收藏成功!");
		logged.ask(null);
		confirm();
		// The stub's orders table reaching four rows marks the posted order.
		await(() -> server.table("orders").size() == 4);
		assertEquals(View.VISIBLE, logged.findViewById(R.id.rl_mobile).getVisibility());

		// Id 99 has no stub course, so asking finds no contact number.
		FreeListenDetailActivity missing = launch(FreeListenDetailActivity.class, intent(FreeListenDetailActivity.class).putExtra("id", 99L));
		missing.ask(null);
		assertEquals("无法获取机构的联系方式!", toast());
		// The phone icon places the call to the number the detail loaded.
		logged.findViewById(R.id.iv_phonecalltask).performClick();
		Intent call = shadowOf(logged).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:01087654321", call.getDataString());
	}

	@Test
	public void timeShoppingDetailChecksTheUsersSchool() {
		// An empty school makes asking prompt for the profile. A school outside the course's list
		// is refused with a toast, and a listed school reaches the consult dialog.
		login("");
		TimeshopDetailActivity detail = openCourse(TimeshopDetailActivity.class, 2);
		assertEquals("/限10人", text(detail, R.id.limit_nums));
		assertEquals("北京大学", text(detail, R.id.school_list).trim());
		assertTrue(text(detail, R.id.countDownCiew).endsWith("秒"));
		detail.findViewById(R.id.tv_title3).performClick();
		assertEquals(View.VISIBLE, detail.findViewById(R.id.course_parameter).getVisibility());
		detail.ask(null);
		assertEquals("填写学校后才能咨询，是否进入个人信息页去填写？", dialogTitle());

		login("中国人民大学");
		detail = openCourse(TimeshopDetailActivity.class, 2);
		detail.ask(null);
		assertEquals("很抱歉，该课程不支持你的学校!", toast());

		login("北京大学");
		detail = openCourse(TimeshopDetailActivity.class, 2);
		detail.ask(null);
		assertTrue(dialogTitle().startsWith("为提供优质服务"));

		// OpenDate "soon" cannot be parsed as a date, yet asking still reaches the consult dialog.
		server.table("courses").get(1).getAsJsonObject().addProperty("OpenDate", "soon");
		TimeshopDetailActivity undated = openCourse(TimeshopDetailActivity.class, 2);
		undated.ask(null);
		assertTrue("a detail that failed to parse still lets the user ask", dialogTitle().startsWith("为提供优质服务"));
	}

	@Test
	public void timeShoppingListAppendsTheNextPageInPlace() {
		JsonObject extra = server.table("courses").get(5).getAsJsonObject().deepCopy();
		extra.addProperty("Id", 7);
		server.table("courses").add(extra);
		TimeShopActivity list = launch(TimeShopActivity.class, null);
		android.widget.ListView courses = listOf(list, R.id.lv_timeshopping);
		await(() -> rows(courses) == 2);
		pullUpAppends(list, courses);
	}

	@Test
	public void netCommentAndCourseListsShowTheirPages() {
		server.table("nets").add(server.table("nets").get(0).getAsJsonObject().deepCopy());
		NetListActivity nets = launch(NetListActivity.class,
				intent(NetListActivity.class).putExtra("type", "1").putExtra("id", 1L));
		await(() -> rows(listOf(nets, R.id.listview)) == 2);
		pullUpAppends(nets, listOf(nets, R.id.listview));
		CommentListActivity comments = launch(CommentListActivity.class,
				intent(CommentListActivity.class).putExtra("type", "1").putExtra("id", 1L));
		await(() -> rows(listOf(comments, R.id.listview)) == 2);
		assertEquals("匿名用户", ((TextView) listOf(comments, R.id.listview).getAdapter().getView(0, null, null)
				.findViewById(R.id.tv_name)).getText().toString());
		CourseListActivity courses = launch(CourseListActivity.class, intent(CourseListActivity.class).putExtra("id", 1L));
		await(() -> rows(listOf(courses, R.id.listview)) == 2);
		// Calling the pull-up handler directly appends the next page and takes the rows from 2 to
		// 3.
		courses.onPullUpToRefresh(null);
		await(() -> rows(listOf(courses, R.id.listview)) == 3);
		clickRow(listOf(courses, R.id.listview), 2);
		// Row 2 opens the time-shopping detail, so its type tag is the Integer 2 or 3.
		assertEquals("TimeshopDetailActivity", screenOf(shadowOf(courses).getNextStartedActivity()));
		// back ignores its View argument, so null is enough.
		courses.back(null);
		assertTrue(courses.isFinishing());
	}

	@Test
	public void webPagesLoadTheirAddress() {
		// WebViewer loads the address passed in its url extra.
		WebViewer news = launch(WebViewer.class, intent(WebViewer.class).putExtra("url", "http://api.example/news.aspx?id=1"));
		assertEquals("http://api.example/news.aspx?id=1", shadowOf((WebView) news.findViewById(R.id.web_content)).getLastLoadedUrl());
		// With no extras, FunctionProductActivity loads a fixed address.
		FunctionProductActivity function = launch(FunctionProductActivity.class, null);
		assertEquals("http://app.example/action.aspx",
				shadowOf((WebView) function.findViewById(R.id.web_content)).getLastLoadedUrl());
	}
}

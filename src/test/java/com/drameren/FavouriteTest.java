/*
 * Drives the favourites, bookings, course-request and exam-encyclopedia screens under Robolectric.
 * It checks which screen each tap starts, the extras that screen gets and how the server's tables
 * change. Each test launches an activity and uses await to wait for the asynchronous load to fill
 * a list or text. It then acts through public handlers or row clicks and reads the next started
 * intent from the activity's shadow. Tests that expect the login toast run that anonymous step
 * before calling login. The favourites helper counts rows in the server table, so deletes and
 * collects are checked on the data side as well as in the list.
 */
package com.drameren;

import static com.drameren.SearchTest.clickRow;
import static com.drameren.SearchTest.listOf;
import static com.drameren.SearchTest.pullUpAppends;
import static com.drameren.SearchTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.drameren.view.CollectCourseActivity;
import com.drameren.view.CollectCyclopediaActivity;
import com.drameren.view.CollectOrganazitionActivity;
import com.drameren.view.ExamAalDetailActivity;
import com.drameren.view.ExamAclActivity;
import com.drameren.view.ExamEncyclopediaActivity;
import com.drameren.view.HelpIcourseActivity;
import com.drameren.view.MyBookCourseActivity;
import com.drameren.view.MyChooseCourseActivity;
import com.jallero.drameren.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FavouriteTest extends AppTest {

	/**
	 * Streams the whole favorites table on every call and counts the rows whose Type field equals
	 * type. Across these tests 1 goes with the organisation screen, 2 with the course screen and 3
	 * with exam entries.
	 */
	private static int favourites(int type) {
		return (int) server.table("favorites").asList().stream()
				.filter(f -> f.getAsJsonObject().get("Type").getAsInt() == type).count();
	}

	@Test
	public void bookingsNeedLoginAndListBookedAndHotCourses() {
		// Type 3 is passed as the type extra. Without a login the screen answers with the login
		// toast and finishes itself.
		MyBookCourseActivity refused = launch(MyBookCourseActivity.class, intent(MyBookCourseActivity.class).putExtra("type", 3));
		assertEquals("请先登录!", toast());
		assertTrue(refused.isFinishing());

		login("北京大学");
		MyBookCourseActivity booked = launch(MyBookCourseActivity.class, intent(MyBookCourseActivity.class).putExtra("type", 3));
		ListView mine = (ListView) booked.findViewById(R.id.lv_list1);
		ListView hot = (ListView) booked.findViewById(R.id.lv_list2);
		// Only the booked list's adapter is awaited. The hot list is then read straight away, so
		// the test relies on it being filled by the same moment.
		await(() -> mine.getAdapter() != null);
		assertEquals("我的免费试听", ((TextView) booked.findViewById(R.id.tv_title)).getText().toString());
		assertEquals(1, mine.getAdapter().getCount());
		assertEquals(2, hot.getAdapter().getCount());
		// The second hot course must open its detail screen with 5 as a long id extra. That shows
		// the id comes from the row's data and not from its position.
		clickRow(hot, 1);
		Intent detail = shadowOf(booked).getNextStartedActivity();
		assertEquals("TimeshopDetailActivity", screenOf(detail));
		assertEquals(5L, detail.getLongExtra("id", 0));
	}

	@Test
	public void helpMeChooseRefusesEmptyOffersRegisteringAndListsRequests() {
		// An empty request only toasts. The second submit has content but no mobile number and no
		// login, and it raises a dialog whose register button starts registration.
		HelpIcourseActivity help = launch(HelpIcourseActivity.class, null);
		// A new Button serves as the clicked view, because submit takes a View in the same way a
		// click handler does.
		Button submit = new Button(help);
		help.submit(submit);
		assertEquals("请认真填写你的课程需求，小悠会在24小时内回复你哦!", toast());
		((TextView) help.findViewById(R.id.txt_content)).setText("周末的托福班");
		help.submit(submit);
		await(() -> ShadowDialog.getLatestDialog() != null);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_register).performClick();
		assertEquals("RegActivity", screenOf(shadowOf(help).getNextStartedActivity()));

		// An anonymous user who types a mobile number is let through, and the screen finishes once
		// the request is sent.
		HelpIcourseActivity typed = launch(HelpIcourseActivity.class, null);
		((TextView) typed.findViewById(R.id.txt_content)).setText("周末的托福班");
		((TextView) typed.findViewById(R.id.txt_mobile)).setText(MOBILE);
		typed.submit(new Button(typed));
		await(typed::isFinishing);

		login("北京大学");
		HelpIcourseActivity logged = launch(HelpIcourseActivity.class, null);
		((TextView) logged.findViewById(R.id.txt_content)).setText("周末的托福班");
		logged.submit(new Button(logged));
		await(logged::isFinishing);
		// The only check on the requests sent above is that the user's request list reaches two
		// rows.
		MyChooseCourseActivity requests = launch(MyChooseCourseActivity.class, null);
		await(() -> rows(listOf(requests, R.id.listview)) == 2);
	}

	@Test
	public void favouriteCoursesDeleteInDeleteModeAndBackLeavesItFirst() {
		CollectCourseActivity refused = launch(CollectCourseActivity.class, null);
		assertEquals("请先登录!", toast());
		assertTrue(refused.isFinishing());

		login("北京大学");
		// This appends two deep copies of the first favourite and retargets them to ids 2 and 3.
		// deepCopy keeps these edits off row 0, and addProperty replaces the TargetId that was
		// copied. Indices 3 and 4 assume the table starts with exactly three rows.
		server.table("favorites").add(server.table("favorites").get(0).getAsJsonObject().deepCopy());
		server.table("favorites").get(3).getAsJsonObject().addProperty("TargetId", 2);
		server.table("favorites").add(server.table("favorites").get(0).getAsJsonObject().deepCopy());
		server.table("favorites").get(4).getAsJsonObject().addProperty("TargetId", 3);
		CollectCourseActivity courses = launch(CollectCourseActivity.class, null);
		ListView list = listOf(courses, R.id.listview);
		// The first page shows two rows. pullUpAppends, shared from SearchTest, then exercises the
		// pull-up on the list.
		await(() -> rows(list) == 2);
		pullUpAppends(courses, list);
		// Outside delete mode a row's delete button is hidden.
		assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.btn_delete).getVisibility());
		// delete(null) switches the list into delete mode. The row is built again with getView
		// afterwards, because a view built before the switch would still hide its button.
		courses.delete(null);
		View row = list.getAdapter().getView(0, null, list);
		row.findViewById(R.id.btn_delete).performClick();
		// After the delete the list settles at two rows, and the table keeps two favourites of
		// type 2.
		await(() -> rows(list) == 2);
		assertEquals(2, favourites(2));
		// The first back press only leaves delete mode. The second one finishes the screen.
		courses.back(null);
		assertFalse(courses.isFinishing());
		courses.back(null);
		assertTrue(courses.isFinishing());
	}

	@Test
	public void favouriteOrganizationsAndEncyclopediaOpenAndDelete() {
		login("北京大学");
		CollectOrganazitionActivity organs = launch(CollectOrganazitionActivity.class, null);
		ListView organList = listOf(organs, R.id.listview);
		await(() -> rows(organList) == 1);
		// The single organisation favourite opens the organisation screen with its target id 2 as
		// a long extra. Deleting it in delete mode empties both the list and the type-1 count.
		clickRow(organList, 0);
		Intent organ = shadowOf(organs).getNextStartedActivity();
		assertEquals("OrganizationActivity", screenOf(organ));
		assertEquals(2L, organ.getLongExtra("id", 0));
		organs.delete(null);
		organList.getAdapter().getView(0, null, organList).findViewById(R.id.btn_delete).performClick();
		await(() -> rows(organList) == 0);
		assertEquals(0, favourites(1));

		// The exam-entry favourite opens the exam detail screen with an int id extra, unlike the
		// long ids used for courses and organisations.
		CollectCyclopediaActivity baike = launch(CollectCyclopediaActivity.class, null);
		ListView baikeList = listOf(baike, R.id.listview);
		await(() -> rows(baikeList) == 1);
		clickRow(baikeList, 0);
		Intent exam = shadowOf(baike).getNextStartedActivity();
		assertEquals("ExamAalDetailActivity", screenOf(exam));
		assertEquals(1, exam.getIntExtra("id", 0));
		baike.delete(null);
		baikeList.getAdapter().getView(0, null, baikeList).findViewById(R.id.btn_delete).performClick();
		await(() -> rows(baikeList) == 0);
		assertEquals(0, favourites(3));
	}

	@Test
	public void examEncyclopediaAndCalendarOpenTheDetail() {
		ExamEncyclopediaActivity encyclopedia = launch(ExamEncyclopediaActivity.class, null);
		ExpandableListView groups = (ExpandableListView) encyclopedia.findViewById(R.id.expandable_list);
		await(() -> groups.getExpandableListAdapter() != null);
		// Children of the expandable list are built straight from its adapter. Clicking the
		// rl_content2 area of the first group's first child opens exam id 2.
		groups.getExpandableListAdapter().getChildView(0, 0, false, null, groups).findViewById(R.id.rl_content2).performClick();
		Intent detail = shadowOf(encyclopedia).getNextStartedActivity();
		assertEquals("ExamAalDetailActivity", screenOf(detail));
		assertEquals(2, detail.getIntExtra("id", 0));

		ExamAclActivity calendar = launch(ExamAclActivity.class, null);
		ListView months = (ListView) calendar.findViewById(R.id.list_examcal);
		await(() -> months.getAdapter().getCount() > 0);
		// The count view reads 3 while the month list has five rows, and the first row's month
		// label is January.
		assertEquals("3", ((TextView) calendar.findViewById(R.id.countView)).getText().toString());
		assertEquals(5, months.getAdapter().getCount());
		assertEquals("1月", ((TextView) months.getAdapter().getView(0, null, months).findViewById(R.id.tv_exam_yue)).getText().toString());
		// The name in row 1 opens exam id 1. The exam in row 4 has no encyclopedia entry, so
		// tapping it only toasts.
		months.getAdapter().getView(1, null, months).findViewById(R.id.tv_exam_name).performClick();
		assertEquals(1, shadowOf(calendar).getNextStartedActivity().getIntExtra("id", 0));
		months.getAdapter().getView(4, null, months).findViewById(R.id.tv_exam_name).performClick();
		assertEquals("该考试暂无百科介绍!", toast());
	}

	@Test
	public void examDetailShowsInfoCollectsAndShares() {
		// Id 99 matches no exam, so sharing before any data has arrived toasts a wait message
		// instead of starting a chooser.
		ExamAalDetailActivity missing = launch(ExamAalDetailActivity.class, intent(ExamAalDetailActivity.class).putExtra("id", 99));
		missing.share(null);
		assertEquals("客官，稍等会，数据还在路上...", toast());
		ExamAalDetailActivity exam = launch(ExamAalDetailActivity.class, intent(ExamAalDetailActivity.class).putExtra("id", 2));
		TextView title = (TextView) exam.findViewById(R.id.tv_title);
		await(() -> title.getText().length() > 0);
		assertEquals("托福考试", title.getText().toString());
		// For exam 2, dir_list is expected to hold exactly one child view.
		assertEquals(1, ((android.view.ViewGroup) exam.findViewById(R.id.dir_list)).getChildCount());
		// Collecting is refused while logged out, but sharing is not. Share starts a chooser that
		// wraps a text intent, and that text contains the exam title.
		exam.collect(null);
		assertEquals("请先登录!", toast());
		exam.share(null);
		Intent chooser = shadowOf(exam).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).contains("托福考试"));

		// After login a fresh screen is launched and its title awaited before collect runs. The
		// success toast then appears and the table holds two type-3 favourites.
		login("北京大学");
		exam = launch(ExamAalDetailActivity.class, intent(ExamAalDetailActivity.class).putExtra("id", 2));
		TextView loggedTitle = (TextView) exam.findViewById(R.id.tv_title);
		await(() -> loggedTitle.getText().length() > 0);
		exam.collect(null);
		awaitToast("添加收藏成功!");
		assertEquals(2, favourites(3));
	}
}

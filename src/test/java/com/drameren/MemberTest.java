/*
 * Covers the member screens: the course-order list with its per-status labels and buttons, the
 * bonus list, the bonus claim form and the selected-image viewer. Tests call public handlers such
 * as submit, chooseOpenDate and next with null or throwaway views, and call confirm() after each
 * action that asks for confirmation. The claim-form test follows the form's validation order one
 * field at a time, filling each field only after its toast has been checked.
 */
package com.drameren;

import static com.drameren.AccountTest.type;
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
import android.app.DatePickerDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.drameren.util.S;
import com.drameren.view.ApplyBonusActivity;
import com.drameren.view.ApplyBonusDetailActivity;
import com.drameren.view.MyCourseOrderActivity;
import com.drameren.view.ViewSelectedImageActivity;
import com.jallero.drameren.R;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MemberTest extends AppTest {

	@Test
	public void ordersPageShowStatusesAndDeleteCallAndClaim() {
		login("北京大学");
		MyCourseOrderActivity orders = launch(MyCourseOrderActivity.class, null);
		ListView list = listOf(orders, R.id.lv_mine_orders);
		// Two rows load first. pullUpAppends then exercises the next page, after which index 2 is
		// read.
		await(() -> rows(list) == 2);
		pullUpAppends(orders, list);
		// Row 0 is an order still being processed whose claim has already succeeded. Tapping the
		// row opens the timed-sale detail.
		View newest = list.getAdapter().getView(0, null, list);
		assertEquals("处理中", ((TextView) newest.findViewById(R.id.tv_order_reserve)).getText().toString());
		assertEquals("申领成功", ((TextView) newest.findViewById(R.id.apply_order_btn)).getText().toString());
		newest.performClick();
		assertEquals("TimeshopDetailActivity", screenOf(shadowOf(orders).getNextStartedActivity()));

		// Row 2 is a paid order that can still claim. Its claim button opens the form with bookid
		// 1 and the organisation name, its call button dials a tel: URI, and tapping the row opens
		// the free-trial detail.
		View oldest = list.getAdapter().getView(2, null, list);
		assertEquals("已缴费", ((TextView) oldest.findViewById(R.id.tv_order_reserve)).getText().toString());
		oldest.findViewById(R.id.apply_order_btn).performClick();
		Intent claim = shadowOf(orders).getNextStartedActivity();
		assertEquals("ApplyBonusDetailActivity", screenOf(claim));
		assertEquals(1L, claim.getLongExtra("bookid", 0));
		assertEquals("新航道英语", claim.getStringExtra("organname"));
		oldest.findViewById(R.id.refrer_order_btn).performClick();
		assertEquals("tel:01012345678", shadowOf(orders).getNextStartedActivity().getDataString());
		oldest.performClick();
		assertEquals("FreeListenDetailActivity", screenOf(shadowOf(orders).getNextStartedActivity()));
		// Rebinding that recycled view to row 0 must disable the claim button. performClick
		// returning false means the rebound button has no click listener, so no claim opens.
		View recycled = list.getAdapter().getView(0, oldest, list).findViewById(R.id.apply_order_btn);
		assertFalse(recycled.isEnabled());
		assertFalse("a claimed order's button opens no claim", recycled.performClick());

		// Deleting the newest order waits for confirmation. The list and the orders table then
		// both end at two.
		newest.findViewById(R.id.delete_order_btn).performClick();
		confirm();
		await(() -> rows(list) == 2);
		assertEquals(2, server.table("orders").size());
	}

	@Test
	public void bonusListPagesAndApplyingNeedsLogin() {
		// The list needs no login: it shows three rows, and one pull-up brings it to five. Row 2
		// shows the anonymous-user label.
		ApplyBonusActivity bonus = launch(ApplyBonusActivity.class, null);
		ListView list = listOf(bonus, R.id.lv_comment_apply);
		await(() -> rows(list) == 3);
		bonus.onPullUpToRefresh(null);
		await(() -> rows(list) == 5);
		View anonymous = list.getAdapter().getView(2, null, list);
		assertEquals("匿名用户", ((TextView) anonymous.findViewById(R.id.nickname)).getText().toString());
		// Applying is refused until login. After login it opens the order list, where claims
		// begin.
		bonus.findViewById(R.id.btn_apply_bonus).performClick();
		assertEquals("请先登录!", toast());
		login("北京大学");
		bonus.findViewById(R.id.btn_apply_bonus).performClick();
		assertEquals("MyCourseOrderActivity", screenOf(shadowOf(bonus).getNextStartedActivity()));
	}

	@Test
	public void claimFormRefusesEachEmptyFieldInOrderThenSendsTheImages() throws Exception {
		login("北京大学");
		// The extras supply the booking details the form shows. The book date is displayed with
		// the date only, and the phone number comes from the logged-in user.
		Intent open = intent(ApplyBonusDetailActivity.class).putExtra("bookid", 1L).putExtra("organid", 1L)
				.putExtra("courseid", 1L).putExtra("organname", "新航道英语").putExtra("coursename", "雅思基础班")
				.putExtra("bookdate", "2026-12-01 10:00:00").putExtra("opendate", "2026-12-14 10:00:00");
		ApplyBonusDetailActivity form = launch(ApplyBonusDetailActivity.class, open);
		assertEquals("2026-12-01", ((TextView) form.findViewById(R.id.et_book_date)).getText().toString());
		assertEquals(MOBILE, ((TextView) form.findViewById(R.id.et_user_phone)).getText().toString());
		View submit = new android.widget.Button(form);

		// Each submit stops at the first empty field, in this order: amount, sign-up date, open
		// date, campus, school, then the text on what was liked. The book date and school are
		// emptied on purpose so that their toasts can be reached.
		form.submit(submit);
		assertEquals("请填写缴费金额", toast());
		type(form, R.id.et_course_money, "2600");
		type(form, R.id.et_book_date, "");
		form.submit(submit);
		assertEquals("请填写报名日期", toast());
		type(form, R.id.et_book_date, "2026-12-01");
		form.submit(submit);
		assertEquals("请填写开课日期", toast());
		// Accepting the date picker as it stands fills the open date as year-month-day, and the
		// day may have one digit.
		form.chooseOpenDate(null);
		((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TextView openDate = (TextView) form.findViewById(R.id.et_open_date);
		await(() -> openDate.getText().length() > 0);
		assertTrue(openDate.getText().toString().matches("\\d{4}-\\d{2}-\\d{1,2}"));
		form.submit(submit);
		assertEquals("请填写报名校区", toast());
		ListView nets = (ListView) form.findViewById(R.id.net_listview);
		// The campus list loads asynchronously with two entries. Picking position 1 fills the
		// campus field.
		await(() -> nets.getAdapter() != null && nets.getAdapter().getCount() == 2);
		form.chooseNets(null);
		nets.performItemClick(null, 1, 1);
		assertEquals("朝阳校区", ((TextView) form.findViewById(R.id.et_application_school)).getText().toString());
		type(form, R.id.et_user_school, "");
		form.submit(submit);
		assertEquals("请填写学校", toast());
		type(form, R.id.et_user_school, "北京大学");
		form.submit(submit);
		assertEquals("请填写机构的满意之处 ", toast());
		type(form, R.id.et_good_evaluate, "老师认真");

		// A copy of placeholder.png saved in S.ALBUM_PATH is fed back as the result of the album
		// request.
		File photo = new File(S.ALBUM_PATH, "claim.png");
		Files.copy(Paths.get("stubs/files/placeholder.png"), photo.toPath());
		form.selectAlbum(null);
		shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(photo)));
		ViewGroup images = (ViewGroup) form.findViewById(R.id.images);
		// One picked photo gives two children in images. Tapping the first child opens the viewer
		// with only that photo's path.
		assertEquals(2, images.getChildCount());
		images.getChildAt(0).findViewById(R.id.image).performClick();
		Intent viewer = shadowOf(form).getNextStartedActivity();
		assertEquals(Arrays.asList(photo.getPath()), viewer.getStringArrayListExtra("paths"));

		// A complete submit finishes the form, sets ApplyStatus 2 on order 1 and stores a comment
		// at index 3 that holds one image.
		form.submit(submit);
		awaitToast("提交成功!");
		assertTrue(form.isFinishing());
		assertEquals(2, server.table("orders").asList().stream()
				.filter(o -> o.getAsJsonObject().get("Id").getAsInt() == 1).findFirst().get().getAsJsonObject().get("ApplyStatus").getAsInt());
		assertEquals(1, server.table("comments").get(3).getAsJsonObject().getAsJsonArray("Images").size());
	}

	@Test
	public void selectedImagesAreDeletedAfterConfirmAndHandedBack() {
		// Two paths with selection 1 make the title read 2/2, which is the 1-based position over
		// the count.
		Intent open = intent(ViewSelectedImageActivity.class)
				.putStringArrayListExtra("paths", new ArrayList<>(Arrays.asList("/a.jpg", "/b.jpg"))).putExtra("selection", 1);
		ViewSelectedImageActivity viewer = launch(ViewSelectedImageActivity.class, open);
		TextView title = (TextView) viewer.findViewById(R.id.nav_title);
		assertEquals("2/2", title.getText().toString());
		// next asks to delete the image being shown. Once confirmed, one path is left, the title
		// ends in /1, and the gallery moves back to position 0 before the second delete.
		viewer.next(null);
		confirm();
		assertEquals(1, viewer.imgList.size());
		assertTrue(title.getText().toString().endsWith("/1"));
		AdapterView<?> gallery = (AdapterView<?>) viewer.findViewById(R.id.listview);
		await(() -> gallery.getSelectedItemPosition() == 0);
		viewer.next(null);
		confirm();
		// With nothing left the title reads 0/0 and the right button is disabled. Back then
		// returns the empty paths list as the result.
		assertEquals("0/0", title.getText().toString());
		assertFalse("nothing is left to delete", viewer.findViewById(R.id.nav_btn_right).isEnabled());
		viewer.back(null);
		assertTrue(shadowOf(viewer).getResultIntent().getStringArrayListExtra("paths").isEmpty());
	}
}

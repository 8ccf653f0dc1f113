/*
 * Checks the classification list and the organization detail screen under Robolectric, using the
 * test server behind AppTest. The list test loads a two-row first page. It breaks one row on the
 * server so the next page fails, then restores the row so the retry appends. It then steps through
 * the school, region and order menus and opens a row. openOrgan launches the detail screen and
 * returns it only once the name is filled. The two detail tests depend on that. The list helpers
 * listOf, rows and clickRow are shared with SearchTest.
 */
package com.drameren;

import static com.drameren.SearchTest.clickRow;
import static com.drameren.SearchTest.listOf;
import static com.drameren.SearchTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drameren.view.ClassificationActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.drameren.view.OrganizationActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jallero.drameren.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OrganTest extends AppTest {

	/**
	 * Clicks the menu header at index in menuArea and returns the content of the latest popup
	 * window Robolectric recorded, so the click must open its popup at once; otherwise an earlier
	 * popup, or none, is returned.
	 */
	private static View menu(ClassificationActivity list, int index) {
		ViewGroup menus = (ViewGroup) list.findViewById(R.id.menuArea);
		menus.getChildAt(index).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return popup.getContentView();
	}

	@Test
	public void menusChangeTheQueryAndPagesAppend() {
		ClassificationActivity list = launch(ClassificationActivity.class,
				intent(ClassificationActivity.class).putExtra("id", 0L).putExtra("title", "搜索课程"));
		ListView organs = listOf(list, R.id.lv_list);
		// Organization 0's first page holds two rows.
		await(() -> rows(organs) == 2);
		// Kept so the test can later prove that the next page went into this same adapter rather
		// than a new one.
		Object firstPage = organs.getAdapter();
		// A bare string in place of the first organ row makes the next page request fail; set
		// hands back the replaced row so it can be put back below.
		JsonElement organ1 = server.table("organs").set(0, new JsonPrimitive("broken"));
		// The listener is called directly with no view, doing what a finished pull-up would do.
		list.onPullUpToRefresh(null);
		awaitToast("获取数据失败");
		server.table("organs").set(0, organ1);
		list.onPullUpToRefresh(null);
		// Two rows plus the one-row second page give three.
		await(() -> rows(organs) == 3);
		assertSame("page 2 is asked again after it failed, and appended in place", firstPage, organs.getAdapter());

		ListView schools = (ListView) menu(list, 2).findViewById(R.id.listview);
		// Position 1 with id 2 in the school menu needs a logged-in user, so only the login toast
		// follows.
		schools.performItemClick(null, 1, 2);
		assertEquals("请先登录", toast());
		PullToRefreshListView refreshing = (PullToRefreshListView) list.findViewById(R.id.lv_list);
		// Waits until the list is idle so the region filter starts from a finished load.
		await(() -> !refreshing.isRefreshing());

		ListView regions = (ListView) menu(list, 1).findViewById(R.id.listview);
		// The region popup fills asynchronously, so its four entries are awaited.
		await(() -> regions.getAdapter().getCount() == 4);
		// Region at position 2 narrows the list to the single organization whose id is 2.
		regions.performItemClick(null, 2, regions.getAdapter().getItemId(2));
		await(() -> rows(organs) == 1);
		assertEquals(2, organs.getAdapter().getItemId(0));
		// Position 0 with id 0 brings back both rows.
		regions.performItemClick(null, 0, 0);
		await(() -> rows(organs) == 2 && !refreshing.isRefreshing());

		// The order popup's first child holds two lists side by side: sort fields first,
		// directions second; picking field 1 fills the directions list with two entries.
		ViewGroup order = (ViewGroup) ((ViewGroup) menu(list, 3)).getChildAt(0);
		((ListView) order.getChildAt(0)).performItemClick(null, 1, 1);
		ListView directions = (ListView) order.getChildAt(1);
		assertEquals(2, directions.getAdapter().getCount());
		directions.performItemClick(null, 0, directions.getAdapter().getItemId(0));
		// Direction 0 reorders the list so organization 3 comes first.
		await(() -> organs.getAdapter().getItemId(0) == 3);
		clickRow(organs, 0);
		assertFalse("opening a row leaves the list as it is", refreshing.isRefreshing());
		// The row's id travels to OrganizationActivity as the long extra "id".
		Intent organ = shadowOf(list).getNextStartedActivity();
		assertEquals("OrganizationActivity", screenOf(organ));
		assertEquals(3L, organ.getLongExtra("id", 0));
	}

	/**
	 * Waits for a non-empty organization name as the sign that the detail data has arrived.
	 */
	private OrganizationActivity openOrgan(long id) {
		OrganizationActivity organ = launch(OrganizationActivity.class, intent(OrganizationActivity.class).putExtra("id", id));
		TextView name = (TextView) organ.findViewById(R.id.organ_name);
		await(() -> name.getText().length() > 0);
		return organ;
	}

	@Test
	public void detailShowsTheOrganizationAndOpensItsLists() {
		OrganizationActivity organ = openOrgan(1);
		assertEquals("新航道英语", ((TextView) organ.findViewById(R.id.organ_name)).getText().toString());
		assertEquals("海淀校区", ((TextView) organ.findViewById(R.id.open_area)).getText().toString());
		// Mark "1,2": only those two marks show.
		assertEquals(View.VISIBLE, organ.findViewById(R.id.flag_ling).getVisibility());
		assertEquals(View.VISIBLE, organ.findViewById(R.id.flag_fen).getVisibility());
		assertEquals(View.GONE, organ.findViewById(R.id.flag_bu).getVisibility());
		// Organization 1 has two open courses in the fixture; its first comment's phone number
		// arrives already masked.
		assertEquals(2, ((LinearLayout) organ.findViewById(R.id.list_open_course)).getChildCount());
		LinearLayout comments = (LinearLayout) organ.findViewById(R.id.lv_comment_list);
		assertEquals("138****0002", ((TextView) comments.getChildAt(0).findViewById(R.id.tv_number)).getText().toString());
		LinearLayout dots = (LinearLayout) organ.findViewById(R.id.viewGroup);
		// Banner dots come from a separate load, so they are awaited.
		await(() -> dots.getChildCount() == 2);

		// showAll switches the details toggle to its collapse label.
		organ.showAll(null);
		assertEquals("收起更多详情", ((TextView) organ.findViewById(R.id.tv_find_news)).getText().toString());
		organ.showCommentActivity(null);
		Intent comments2 = shadowOf(organ).getNextStartedActivity();
		assertEquals("CommentListActivity", screenOf(comments2));
		// The comment list receives the type as the string "1", not a number.
		assertEquals("1", comments2.getStringExtra("type"));
		organ.showNetActivity(null);
		assertEquals("NetListActivity", screenOf(shadowOf(organ).getNextStartedActivity()));
		organ.showCourseActivity(null);
		assertEquals("CourseListActivity", screenOf(shadowOf(organ).getNextStartedActivity()));
	}

	@Test
	public void favouriteNeedsLoginAndEmptyListsAreRefused() {
		// Launched without waiting, so showNetActivity runs before any organization data arrives.
		OrganizationActivity missing = launch(OrganizationActivity.class, intent(OrganizationActivity.class).putExtra("id", 99L));
		missing.showNetActivity(null);
		assertNull("nothing opens before the organization is known", shadowOf(missing).getNextStartedActivity());
		OrganizationActivity organ = openOrgan(3);
		// Before login, adding a favourite only shows the login toast.
		organ.addFavorite(null);
		assertEquals("请先登录!", toast());
		// Organization 3 has no comments, so a toast replaces opening the comment list.
		organ.showCommentActivity(null);
		assertEquals("暂无评论！", toast());
		assertNull(shadowOf(organ).getNextStartedActivity());

		// The screen is reopened after login so a new instance reads the logged-in state.
		login("北京大学");
		organ = openOrgan(3);
		ImageView icon = (ImageView) organ.findViewById(R.id.iv_add_favorite);
		assertEquals(R.drawable.freedemo_ico_01, shadowOf(icon.getDrawable()).getCreatedFromResId());
		organ.addFavorite(null);
		// The favourite request is asynchronous; the icon changes to selected only after the
		// success toast.
		awaitToast("添加收藏成功!");
		assertEquals(R.drawable.selected, shadowOf(icon.getDrawable()).getCreatedFromResId());
		// A fresh screen also shows selected, so the favourite was stored where the detail screen
		// reads it.
		organ = openOrgan(3);
		ImageView reopened = (ImageView) organ.findViewById(R.id.iv_add_favorite);
		assertEquals(R.drawable.selected, shadowOf(reopened.getDrawable()).getCreatedFromResId());
	}
}

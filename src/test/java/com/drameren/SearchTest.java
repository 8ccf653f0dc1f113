/*
 * Checks the search screen and the category screen, and holds the static list helpers OrganTest
 * also uses. The hot-keyword test waits for three keywords, searches with the first and opens the
 * one result. The second test refuses an empty search, then switches to course results. It pulls
 * up to append a page until the server has none left, then pulls down to reload the first page.
 * The category test builds a child row from the adapter and checks the list screen it opens.
 */
package com.drameren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.drameren.view.CategoryActivity;
import com.drameren.view.SearchActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jallero.drameren.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SearchTest extends AppTest {

	/**
	 * The id finds the PullToRefreshListView wrapper; rows and adapter live on the ListView inside
	 * it.
	 */
	static ListView listOf(android.app.Activity activity, int id) {
		return ((PullToRefreshListView) activity.findViewById(id)).getRefreshableView();
	}

	/**
	 * A list with no adapter yet counts as empty, so await can poll before the first load without
	 * a NullPointerException.
	 */
	static int rows(ListView list) {
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
	}

	/** Pulls up for the next page and checks that its row is appended to the list's own adapter. */
	static void pullUpAppends(PullToRefreshBase.OnRefreshListener2<ListView> screen, ListView list) {
		// Expects exactly three rows afterwards, so it fits only a two-row first page followed by
		// a one-row page.
		Object firstPage = list.getAdapter();
		screen.onPullUpToRefresh(null);
		await(() -> rows(list) == 3);
		assertSame("the next page is appended in place", firstPage, list.getAdapter());
	}

	/** Clicks row i of a list as a tap would, with the row's view and id. */
	static void clickRow(ListView list, int i) {
		ListAdapter adapter = list.getAdapter();
		// A null convertView makes the adapter build a fresh row view, which the click listener
		// then receives like a real tap.
		list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
	}

	@Test
	public void hotKeywordSearchesOrganizationsAndARowOpensOne() {
		SearchActivity search = launch(SearchActivity.class, intent(SearchActivity.class));
		ViewGroup keywords = (ViewGroup) search.findViewById(R.id.keyword_list);
		// Hot keywords load asynchronously; the fixture has three.
		await(() -> keywords.getChildCount() == 3);

		// Clicking a keyword copies it into the search box and runs the search, which finds
		// organization 1 alone.
		keywords.getChildAt(0).performClick();
		assertEquals("雅思", ((TextView) search.findViewById(R.id.filter_edit)).getText().toString());
		ListView results = listOf(search, R.id.listview);
		await(() -> rows(results) == 1);
		clickRow(results, 0);
		Intent organ = shadowOf(search).getNextStartedActivity();
		assertEquals("OrganizationActivity", screenOf(organ));
		assertEquals(1L, organ.getLongExtra("id", 0));
	}

	@Test
	public void emptyWordIsRefusedAndCoursePagesAppendThenReplace() {
		SearchActivity search = launch(SearchActivity.class, intent(SearchActivity.class));
		// With an empty search box the search is refused with a toast, and the list must not stay
		// refreshing.
		search.search(null);
		assertEquals("请输入搜索关键词!", toast());
		assertFalse("the refresh ends", ((PullToRefreshListView) search.findViewById(R.id.listview)).isRefreshing());

		((TextView) search.findViewById(R.id.filter_edit)).setText("新航道");
		search.chooseType(null);
		ListView types = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.listview);
		// Type at position 1 relabels the search as courses and reruns the search for the text
		// already entered, giving two rows.
		types.performItemClick(null, 1, types.getAdapter().getItemId(1));
		assertEquals("课程", ((TextView) search.findViewById(R.id.iv_search_logo)).getText().toString());
		ListView results = listOf(search, R.id.listview);
		await(() -> rows(results) == 2);

		search.onPullUpToRefresh(null);
		// The second page adds one row; a third pull finds nothing, shows the no-results toast and
		// keeps all three rows.
		await(() -> rows(results) == 3);
		search.onPullUpToRefresh(null);
		// The toast follows an asynchronous request, so it is polled rather than read once.
		await(() -> "没有搜索结果，小悠正在努力中！".equals(toast()));
		assertEquals(3, rows(results));
		// Pulling down replaces the appended pages with the two-row first page.
		search.onPullDownToRefresh(null);
		await(() -> rows(results) == 2);

		// Course rows open TimeshopDetailActivity with the row's id, here 2.
		clickRow(results, 1);
		Intent detail = shadowOf(search).getNextStartedActivity();
		assertEquals("TimeshopDetailActivity", screenOf(detail));
		assertEquals(2L, detail.getLongExtra("id", 0));
	}

	@Test
	public void categoryChildOpensItsOrganizationList() {
		// CategoryActivity needs no extras, so it is launched with a null intent.
		CategoryActivity category = launch(CategoryActivity.class, null);
		ExpandableListView groups = (ExpandableListView) category.findViewById(R.id.expandable_list);
		await(() -> groups.getExpandableListAdapter() != null);
		assertEquals(2, groups.getExpandableListAdapter().getGroupCount());
		assertEquals(2, groups.getExpandableListAdapter().getChildrenCount(0));

		// The child view is built straight from the adapter, so the group need not be expanded
		// first.
		View row = groups.getExpandableListAdapter().getChildView(0, 0, false, null, groups);
		row.findViewById(R.id.rl_content2).performClick();
		// The first child of the first group carries id 12 and its title to
		// ClassificationActivity.
		Intent list = shadowOf(category).getNextStartedActivity();
		assertEquals("ClassificationActivity", screenOf(list));
		assertEquals(12L, list.getLongExtra("id", 0));
		assertEquals("考研英语", list.getStringExtra("title"));
	}
}

/*
 * Exercises the home screen: the advert pager, brand grid, course rows and eight shortcut labels
 * each must start a named screen with given extras, along with pull-to-refresh and the back key.
 * openHome launches the activity and waits until the course rows and the pager's indicator dots
 * both exist, because every test acts on views that the asynchronous load fills.
 */
package com.drameren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.drameren.view.MainActivity;
import com.jallero.drameren.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeTest extends AppTest {

	private MainActivity openHome() {
		MainActivity home = launch(MainActivity.class, null);
		LinearLayout courses = (LinearLayout) home.findViewById(R.id.lv_list_course);
		LinearLayout dots = (LinearLayout) home.findViewById(R.id.viewGroup);
		// Both layouts are awaited, since a wait on only one would not show that the other has
		// been built.
		await(() -> courses.getChildCount() > 0 && dots.getChildCount() > 0);
		return home;
	}

	@Test
	public void adClickOpensTheScreenItsTypeNames() {
		MainActivity home = openHome();
		ViewPager pager = (ViewPager) home.findViewById(R.id.viewPager);
		// Advert i must open screens[i]. The first three pass a long id, which is 2 for index 1
		// and 1 for the others, and the fourth passes a url instead.
		String[] screens = { "FreeListenDetailActivity", "TimeshopDetailActivity", "OrganizationActivity", "WebViewer" };
		for (int i = 0; i < screens.length; i++) {
			((View) pager.getAdapter().instantiateItem(pager, i)).performClick();
			Intent next = shadowOf(home).getNextStartedActivity();
			assertEquals(screens[i], screenOf(next));
			if (i < 3) {
				assertEquals(i == 1 ? 2L : 1L, next.getLongExtra("id", 0));
			} else {
				assertEquals("http://api.example/action.aspx", next.getStringExtra("url"));
			}
		}
	}

	@Test
	public void brandsCoursesAndShortcutsOpenTheirScreens() {
		MainActivity home = openHome();
		GridView brands = (GridView) home.findViewById(R.id.gridview);
		// performItemClick at position 1 drives the grid's item listener, and the brand at index 1
		// opens organisation id 2.
		brands.performItemClick(brands.getAdapter().getView(1, null, brands), 1, brands.getAdapter().getItemId(1));
		Intent organ = shadowOf(home).getNextStartedActivity();
		assertEquals("OrganizationActivity", screenOf(organ));
		assertEquals(2L, organ.getLongExtra("id", 0));

		LinearLayout courses = (LinearLayout) home.findViewById(R.id.lv_list_course);
		String[] details = { "FreeListenDetailActivity", "TimeshopDetailActivity", "TimeshopDetailActivity" };
		for (int i = 0; i < details.length; i++) {
			courses.getChildAt(i).performClick();
			Intent detail = shadowOf(home).getNextStartedActivity();
			assertEquals(details[i], screenOf(detail));
			// Course row i opens id i + 1. For example, row 2 opens a TimeshopDetailActivity with
			// id 3.
			assertEquals(i + 1L, detail.getLongExtra("id", 0));
		}

		// The shortcut ids and expected screens are parallel arrays, so they must stay the same
		// length and order.
		int[] shortcuts = { R.id.tv_main1, R.id.tv_main2, R.id.tv_main3, R.id.tv_main4, R.id.tv_main5,
				R.id.tv_main6, R.id.tv_main7, R.id.tv_main8 };
		String[] screens = { "ClassificationActivity", "FreeListenActivity", "TimeShopActivity", "HelpIcourseActivity",
				"ApplyBonusActivity", "ExamEncyclopediaActivity", "ExamAclActivity", "CollectCourseActivity" };
		for (int i = 0; i < shortcuts.length; i++) {
			home.findViewById(shortcuts[i]).performClick();
			assertEquals(screens[i], screenOf(shadowOf(home).getNextStartedActivity()));
		}
		home.search(null);
		assertEquals("SearchActivity", screenOf(shadowOf(home).getNextStartedActivity()));
	}

	@Test
	public void pullToRefreshReloadsAndBackAsksBeforeExiting() throws Exception {
		MainActivity home = openHome();
		// Two of the four adverts walked through above are removed. After onRefresh the indicator
		// dots and the pager pages both drop to two.
		server.table("adverts").remove(0);
		server.table("adverts").remove(0);
		home.onRefresh(null);
		LinearLayout dots = (LinearLayout) home.findViewById(R.id.viewGroup);
		await(() -> dots.getChildCount() == 2);
		ViewPager pager = (ViewPager) home.findViewById(R.id.viewPager);
		assertEquals("two ads get a page each, none shared", 2, pager.getAdapter().getCount());

		// A single back press only shows the press-again hint and leaves the activity open.
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", toast());
		assertFalse(home.isFinishing());
	}
}

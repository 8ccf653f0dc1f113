/*
 * Checks the tab bar screen and the home screen. The tab test starts on tab 2 and verifies that
 * each of the four tags holds its activity. It then checks that the matching radio button is
 * checked and that checking another button moves the tab. The home test waits for brands, courses
 * and banner dots, then compares their counts with the server fixture.
 */
package com.drameren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.drameren.view.CategoryActivity;
import com.drameren.view.MainActivity;
import com.drameren.view.MineActivity;
import com.drameren.view.MoreActivity;
import com.drameren.view.UxbBarActivity;
import com.jallero.drameren.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTabHost;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTest {

	@Test
	public void tabHostHoldsFourTabsAndOpensTheOneAsked() {
		UxbBarActivity bar = launch(UxbBarActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), UxbBarActivity.class).putExtra("tab", 2));
		TabHost tabs = bar.getTabHost();
		ShadowTabHost shadowTabs = shadowOf(tabs);
		String[] tags = { "home", "category", "mine", "more" };
		Class<?>[] screens = { MainActivity.class, CategoryActivity.class, MineActivity.class, MoreActivity.class };
		// tags and screens are parallel arrays: tag i must hold an intent for screens[i].
		for (int i = 0; i < tags.length; i++) {
			// Robolectric's shadow of the tab spec gives back the intent set as that tab's
			// content.
			Intent content = shadowOf(shadowTabs.getSpecByTag(tags[i])).getContentAsIntent();
			assertEquals(screens[i].getName(), content.getComponent().getClassName());
		}
		assertEquals(2, tabs.getCurrentTab());
		assertTrue(((RadioButton) bar.findViewById(R.id.radio_button2)).isChecked());

		((RadioButton) bar.findViewById(R.id.radio_button3)).setChecked(true);
		// Checking a radio button switches tabs at once, since no await comes before the assert.
		assertEquals(3, tabs.getCurrentTab());
	}

	@Test
	public void homeShowsBannerBrandsAndCoursesFromTheServer() {
		MainActivity home = launch(MainActivity.class, null);
		GridView brands = (GridView) home.findViewById(R.id.gridview);
		LinearLayout courses = (LinearLayout) home.findViewById(R.id.lv_list_course);
		LinearLayout dots = (LinearLayout) home.findViewById(R.id.viewGroup);
		// Brands, courses and banner load separately and may arrive in any order, so all three are
		// awaited together.
		await(() -> brands.getAdapter().getCount() > 0 && courses.getChildCount() > 0 && dots.getChildCount() > 0);

		// Four banner dots, two brands and three courses match the server fixture.
		assertEquals(4, dots.getChildCount());
		assertEquals(2, brands.getAdapter().getCount());
		assertEquals(3, courses.getChildCount());
		assertEquals("雅思基础班", ((TextView) courses.getChildAt(0).findViewById(R.id.course_title)).getText().toString());
	}
}

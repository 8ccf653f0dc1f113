package com.drameren;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drameren.view.UxbBarActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start (README): runs the web-service replacement, opens the launcher UxbBarActivity,
 * then its current tab's activity as the tab host would (-Dtab=0..3 picks it), waits for the data
 * and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart extends AppTest {

	@Test
	public void start() throws Exception {
		Intent launch = new Intent(RuntimeEnvironment.getApplication(), UxbBarActivity.class)
				.putExtra("tab", Integer.getInteger("tab", 0));
		UxbBarActivity bar = launch(UxbBarActivity.class, launch);
		Intent tab = shadowOf(shadowOf(bar.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
		Activity screen = launch(Class.forName(tab.getComponent().getClassName()).asSubclass(Activity.class), tab);

		String shown = "";
		for (long quiet = System.currentTimeMillis(); System.currentTimeMillis() - quiet < 1500;) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(100);
			StringBuilder text = new StringBuilder();
			collect(screen.getWindow().getDecorView(), text, "");
			if (!text.toString().equals(shown)) {
				shown = text.toString();
				quiet = System.currentTimeMillis();
			}
		}
		System.out.println("== " + screen.getClass().getSimpleName() + " (tab " + bar.getTabHost().getCurrentTab() + ")");
		System.out.print(shown);
	}

	private static void collect(View view, StringBuilder text, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			text.append(indent).append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), text, indent + (view instanceof android.widget.AdapterView ? "  " : ""));
			}
		}
	}
}

package com.drameren;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drameren.control.CountDownView;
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

		// The screen is ready once its text, countdowns aside (they tick until a course closes), has
		// stayed the same for 1.5 s; it is printed with the countdowns as they stand then.
		String settled = "";
		StringBuilder shown = new StringBuilder();
		for (long quiet = System.currentTimeMillis(); System.currentTimeMillis() - quiet < 1500;) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(100);
			shown.setLength(0);
			StringBuilder text = new StringBuilder();
			collect(screen.getWindow().getDecorView(), shown, text, "");
			if (!text.toString().equals(settled)) {
				settled = text.toString();
				quiet = System.currentTimeMillis();
			}
		}
		System.out.println("== " + screen.getClass().getSimpleName() + " (tab " + bar.getTabHost().getCurrentTab() + ")");
		System.out.print(shown);
	}

	/** Adds each visible text to shown, and to settled unless a CountDownView shows it. */
	private static void collect(View view, StringBuilder shown, StringBuilder settled, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			String line = indent + ((TextView) view).getText() + "\n";
			shown.append(line);
			settled.append(view instanceof CountDownView ? indent + "(countdown)\n" : line);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), shown, settled, indent + (view instanceof android.widget.AdapterView ? "  " : ""));
			}
		}
	}
}

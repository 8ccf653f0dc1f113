package com.drameren;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.jallero.drameren.R;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.WebServiceStub;

/**
 * Shared set-up of the screen tests: the web-service replacement runs on its seeded data, and the
 * main looper is run until the asynchronous replies have been handled.
 */
public abstract class AppTest {

	/** The seeded user (stubs/seed.json). */
	static final String MOBILE = "13912345678";
	static final String PASSWORD = "123456";

	static WebServiceStub server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = WebServiceStub.start();
	}

	@Before
	public void reseed() throws Exception {
		server.reset();
	}

	/** Stores the seeded user as logged in, as MineActivity does after a login. */
	static void login(String school) {
		RuntimeEnvironment.getApplication().getSharedPreferences("user_info", Context.MODE_PRIVATE).edit()
				.putBoolean("user_is_login", true).putString("user_id", MOBILE).putString("user_gid", "1")
				.putString("user_token", "seed-token-1").putString("user_name", "张同学")
				.putString("user_school", school).putString("user_sex", "男").commit();
	}

	/**
	 * Runs the main looper until the condition holds (at most 10 s). The clock moves on too, so that
	 * the frames a layout pass waits for are drawn and the replies queued behind them are handled.
	 */
	public static void await(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for the screen; latest toast: " + toast());
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	public static <T extends Activity> T launch(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	static Intent intent(Class<?> type) {
		return new Intent(RuntimeEnvironment.getApplication(), type);
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Waits until a toast with this text has been shown. */
	static void awaitToast(String text) {
		await(() -> ShadowToast.showedToast(text));
	}

	/** Presses the sure button of the latest dialog. */
	static void confirm() {
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
	}

	/** Waits for the activity to start another one and returns its intent. */
	static Intent started(Activity activity) {
		Intent[] next = new Intent[1];
		await(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}

	static String screenOf(Intent intent) {
		return intent.getComponent().getShortClassName().replaceAll(".*\\.", "");
	}
}

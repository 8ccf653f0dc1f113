package com.drameren;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.robolectric.Robolectric;

import stubserver.WebServiceStub;

/**
 * Shared set-up of the screen tests: the web-service replacement runs, and the main looper is run
 * until the asynchronous replies have been handled.
 */
public abstract class AppTest {

	@BeforeClass
	public static void startServer() throws Exception {
		WebServiceStub.start();
	}

	/**
	 * Runs the main looper until the condition holds (at most 10 s). The clock moves on too, so that
	 * the frames a layout pass waits for are drawn and the replies queued behind them are handled.
	 */
	public static void await(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for the screen");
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
}

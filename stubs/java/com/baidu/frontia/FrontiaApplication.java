package com.baidu.frontia;

import android.content.Context;

/**
 * Stand-in for the Baidu Frontia push SDK's start-up call. The real SDK registers the device with
 * Baidu's push servers; this stand-in has no server and keeps only the application context.
 */
public class FrontiaApplication {

	private static Context applicationContext;

	public static void initFrontiaApplication(Context context) {
		applicationContext = context.getApplicationContext();
	}
}

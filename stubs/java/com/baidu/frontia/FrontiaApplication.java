package com.baidu.frontia;

import android.content.Context;

/**
 * Stand-in for the Baidu Frontia push SDK's start-up call. The real SDK registers the device with
 * Baidu's push servers; this stand-in has no server, so there is nothing to start.
 */
public class FrontiaApplication {

	public static void initFrontiaApplication(Context context) {
	}
}

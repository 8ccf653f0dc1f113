package cn.sharesdk.framework;

import android.content.Context;

/**
 * Stand-in for the ShareSDK entry point. The real SDK signs in to its share servers here; the
 * stand-in shares through Android's own share chooser and needs no set-up.
 */
public class ShareSDK {

	public static void initSDK(Context context) {
	}
}

package com.baidu.android.pushservice;

import android.content.Context;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the Baidu push SDK's tag calls. The real SDK sends the device's tags to Baidu's push
 * servers; this stand-in has no server and keeps the device's tags in memory.
 */
public class PushManager {

	private static final Set<String> tags = new LinkedHashSet<String>();

	public static synchronized void setTags(Context context, List<String> newTags) {
		tags.addAll(newTags);
	}

	public static synchronized void delTags(Context context, List<String> oldTags) {
		tags.removeAll(oldTags);
	}
}

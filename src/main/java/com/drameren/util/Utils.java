/*
 * Unrelated static helpers: countdown text, removing one JSONArray element by identity, and
 * posting a notification on a fixed channel.
 */
package com.drameren.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;

import com.jallero.drameren.R;

import org.json.JSONArray;

public class Utils {

	private static final String NOTIFY_CHANNEL = "drameren_messages";

	/**
	 * 倒计时文字：剩余毫秒数显示为 天、时、分、秒
	 */
	public static String formatDate(long millis) {
		long seconds = millis / 1000;
		// For example, 90,061,000 ms is 90,061 s and is shown as 1天01时01分01秒.
		long days = seconds / 86400;
		long hours = seconds % 86400 / 3600;
		long minutes = seconds % 3600 / 60;
		return String.format("%d天%02d时%02d分%02d秒", days, hours, minutes, seconds % 60);
	}

	/**
	 * 从数组中删除这一项（按对象查找，不按下标，删除请求返回前列表可能已变），后面的项前移
	 */
	public static void JSONRemove(JSONArray array, Object element) {
		for (int i = 0; i < array.length(); i++) {
			// == compares references, so an equal but distinct object is left in place, and only
			// the first match is removed.
			if (array.opt(i) == element) {
				array.remove(i);
				return;
			}
		}
	}

	/**
	 * 在通知栏显示一条消息，点击后打开 intent
	 */
	public static void sendNotify(Context context, int id, String text, String title, PendingIntent intent) {
		NotificationManager manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Creating a channel with an existing id does not add a second one, so this runs on every
		// call; channels need API 26.
		manager.createNotificationChannel(new NotificationChannel(NOTIFY_CHANNEL,
				context.getString(R.string.info_remind), NotificationManager.IMPORTANCE_DEFAULT));
		Notification notification = new Notification.Builder(context, NOTIFY_CHANNEL)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(title)
				.setContentText(text)
				.setContentIntent(intent)
				.setAutoCancel(true)
				.build();
		// A later call with the same id replaces this notification.
		manager.notify(id, notification);
	}
}

/*
 * Holds app-wide static state and helpers shared by the activities: service endpoint strings,
 * network flags, client version and screen metrics, SharedPreferences key names, connectivity
 * checks, and an image store on external storage. getImage and saveFile both build file paths from
 * ALBUM_PATH and convertUrlToFileName, so an image saved for a URL is found again by the same URL.
 * The non-final fields are plain mutable statics with no synchronization.
 */
package com.drameren.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;

import com.drameren.model.SystemVersion;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

public class S {

	/**
	 * WEBSERVICE adds the service path and a trailing slash to this host, so callers append only a
	 * method name such as add_suggestion.
	 */
	public static final String HOST = "http://app.service.example";

	// 服务地址-----------------------------------
	public static final String WEBSERVICE = HOST + "/handler/service.asmx/";

	// 判断网络错误
	public static boolean Exception = false;
	public static boolean Data_Exception = false;
	public static String Name = "DrameRen.apk";

	public static String code;
	public static String phoneNumber;
	// 广告界面数据
	public static List<View> list_AdItems;
	// 更新用
	public static SystemVersion version;
	// 客户端版本信息
	public static String versionName;
	public static int versionCode;

	public static int density;
	public static int height;
	public static int height_h;
	public static int width;
	public static int width_h;

	/**
	 * Computed once, when the class loads, from the external storage root at that moment.
	 */
	public static String ALBUM_PATH = Environment
			.getExternalStorageDirectory().toString() + "/DrameRen/Image";

	public static HashMap<String, Bitmap> imageCache = new HashMap<>();

	// user_info
	public static final String USER_INFO = "user_info";
	/**
	 * Key names inside the preferences file named by USER_INFO; the activities read USER_IS_LOGIN
	 * as a boolean and USER_ID as a string.
	 */
	public static final String USER_ID = "user_id";
	public static final String USER_NAME = "user_name";
	public static final String USER_NICKNAME = "user_nickname";
	public static final String USER_PASSWORD = "user_password";
	public static final String USER_SCHOOL = "user_school";
	public static final String USER_SEX = "user_sex";
	public static final String USER_AVATAR = "user_avatar";
	public static final String USER_TOKEN = "user_token";
	public static final String USER_IS_LOGIN = "user_is_login";
	public static final String USER_GID = "user_gid";

	
	// 系统通知条数
	public static final String SYS_NOTIFICATION_NUMBERS = "SYS_NOTIFICATION_NUMBERS";
	public static final String BDPUSH_CHANNELID = "BDPUSH_CHANNELID";
	public static final String BDPUSH_USERID = "BDPUSH_USERID";

	// 判断网络链接
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// Counts a network that is still connecting as connected.
		return ni != null && ni.isConnectedOrConnecting();
	}

	/**
	 * 判断当前网络是否可用
	 */
	public static boolean getNetWorkStatus(Context context) {
		boolean revalue = false;
		ConnectivityManager cManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cManager.getActiveNetworkInfo();
		// Unlike isNetworkConnected, this tests isAvailable rather than connected-or-connecting
		// state.
		if (info != null && info.isAvailable()) {
			revalue = true;
		}
		return revalue;
	}

	public static Bitmap getImage(String url) {
		// Only reads an image already on disk; it returns null when storage isn't mounted or no
		// file exists for the URL.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File nf = Environment.getExternalStorageDirectory();
			File uxueBaofile = new File(nf + "/DrameRen");
			// Creating the DrameRen folder here lets saveFile's single-level mkdir of the Image
			// folder succeed later.
			if (!uxueBaofile.exists()) {
				uxueBaofile.mkdir();
			}

			String filename = convertUrlToFileName(url);
			String fname = ALBUM_PATH + "/" + filename;
			File file = new File(fname);
			if (file.exists()) {
				return BitmapFactory.decodeFile(fname);
			} else {
				return null;
			}
		}
		return null;
	}

	public static String convertUrlToFileName(String url) {
		if (url == null) {
			return null;
		}

		String[] url_part = url.split("/");

		if (url_part.length == 6) {
			return url_part[url_part.length - 1];
		} else if (url_part.length == 8) {
			return url_part[url_part.length - 4]
					+ url_part[url_part.length - 3]
					+ url_part[url_part.length - 2]
					+ url_part[url_part.length - 1];
		} else {
			return url_part[url_part.length - 1];
		}
	}

	public static void saveFile(Bitmap bitmap, String url) {
		if (bitmap == null) {
			return;
		}

		String filename = convertUrlToFileName(url);

		File dirFile = new File(ALBUM_PATH);
		if (!dirFile.exists()) {
			// mkdir creates only the Image level, so the DrameRen folder must already exist.
			dirFile.mkdir();
		}
		// An existing file with the same derived name is overwritten.
		File myCaptureFile = new File(ALBUM_PATH + "/" + filename);
		try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile))) {
			// PNG is lossless, so the quality value of 100 has no effect. Write errors are printed
			// and swallowed.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
			bos.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// 将目录权限改为777
	public static void PermissionDenied(String destDir) {
		try {
			// Runs chmod as a separate process and waits for it to exit. The exit status isn't
			// checked, and any exception is only printed.
			Process p = Runtime.getRuntime().exec(
					new String[] { "chmod", "777", String.valueOf(destDir) });
			p.waitFor();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

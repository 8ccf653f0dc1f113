package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.content.Intent;

import cn.sharesdk.framework.Platform;

/**
 * Stand-in for ShareSDK's one-click share dialog. The real one lists the share platforms; this one
 * hands the text to Android's share chooser, through the customize callback as the platform
 * "AndroidShare".
 */
public class OnekeyShare {

	public static final String PLATFORM_NAME = "AndroidShare";

	private String title;
	private String text;
	private String url;
	private ShareContentCustomizeCallback customizeCallback;

	/**
	 * The notification is ignored in this stub, whereas ShareSDK shows one while a share is sent.
	 */
	public void setNotification(int icon, String title) {
	}

	public void setSite(String site) {
	}

	public void setDialogMode() {
	}

	public void addHiddenPlatform(String platform) {
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setText(String text) {
		this.text = text;
	}

	/**
	 * The title link is dropped here.
	 */
	public void setTitleUrl(String titleUrl) {
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
		this.customizeCallback = callback;
	}

	public void show(Context context) {
		Platform platform = new Platform(PLATFORM_NAME);
		Platform.ShareParams params = new Platform.ShareParams();
		params.setText(text);
		if (customizeCallback != null) {
			customizeCallback.onShare(platform, params);
		}
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, title);
		send.putExtra(Intent.EXTRA_TEXT, params.getText() + (url == null ? "" : " " + url));
		Intent chooser = Intent.createChooser(send, title);
		chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(chooser);
	}
}

package cn.sharesdk.wechat.friends;

/** Stand-in for one ShareSDK platform: only its name, which the app compares and hides by. */
public class Wechat {
	public static final String NAME = "Wechat";
}

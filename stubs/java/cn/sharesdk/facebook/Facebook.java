package cn.sharesdk.facebook;

/** Stand-in for one ShareSDK platform: only its name, which the app compares and hides by. */
public class Facebook {
	public static final String NAME = "Facebook";
}

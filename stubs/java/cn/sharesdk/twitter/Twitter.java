package cn.sharesdk.twitter;

/** Stand-in for one ShareSDK platform: only its name, which the app compares and hides by. */
public class Twitter {
	public static final String NAME = "Twitter";
}

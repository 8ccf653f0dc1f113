package cn.sharesdk.system.email;

/** Stand-in for one ShareSDK platform: only its name, which the app compares and hides by. */
public class Email {
	public static final String NAME = "Email";
}

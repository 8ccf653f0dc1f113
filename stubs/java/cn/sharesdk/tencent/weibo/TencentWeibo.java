package cn.sharesdk.tencent.weibo;

/** Stand-in for one ShareSDK platform: only its name, which the app compares and hides by. */
public class TencentWeibo {
	public static final String NAME = "TencentWeibo";
}

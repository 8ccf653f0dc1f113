package cn.sharesdk.wechat.moments;

/** Stand-in for one ShareSDK platform: only its name, which the app compares and hides by. */
public class WechatMoments {
	public static final String NAME = "WechatMoments";
}

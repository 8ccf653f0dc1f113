package cn.sharesdk.wechat.favorite;

/** Stand-in for one ShareSDK platform: only its name, which the app compares and hides by. */
public class WechatFavorite {
	public static final String NAME = "WechatFavorite";
}

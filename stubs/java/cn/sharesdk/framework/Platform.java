package cn.sharesdk.framework;

/**
 * Stand-in for a ShareSDK platform: a name and the parameters one share sends to it.
 */
public class Platform {

	private final String name;

	public Platform(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public static class ShareParams {
		private String text;
		private int shareType;

		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text;
		}

		public void setShareType(int shareType) {
			this.shareType = shareType;
		}
	}
}

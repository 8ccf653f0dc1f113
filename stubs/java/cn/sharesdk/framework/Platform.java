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

		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text;
		}

		/** Android's share chooser sends plain text only, so the type changes nothing. */
		public void setShareType(int shareType) {
		}
	}
}

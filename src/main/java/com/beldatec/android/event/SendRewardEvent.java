/*
 * Message types for saving and publishing a reward, each with an empty success and a failure.
 */
package com.beldatec.android.event;

/**
 * 发布悬赏
 */
public class SendRewardEvent {

	/**
	 * Static, so one title is shared by every user of this class and lasts until overwritten.
	 */
	public static String title;

	public static class SaveRewardEvent {
	}

	public static class SaveRewardSucEvent {
	}

	public static class SaveRewardFailEvent {

		public String res_code;
		public String res_msg;
	}

	// 发布
	public static class SendRewardSucEvent {
	}

	public static class SendRewardFailEvent {

		public String res_code;
		public String res_msg;
	}

}

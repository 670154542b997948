/*
 * The outer instance is the follow request, and its success returns state and taId so a view can
 * update.
 */
package com.beldatec.android.event;

/**
 * 关注
 */
public class TaskFollowEvent {

	public String token;
	public String taId;
	public String taskType;
	public String state;

	public static class TaskFollowSucEvent {
		public String state;
		public String taId;
	}

	public static class TaskFollowFailEvent {

		public String res_code;
		public String res_msg;
	}

}

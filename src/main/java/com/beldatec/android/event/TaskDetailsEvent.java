/*
 * Message types for fetching a task's details with position and for following it. Each has success
 * and failure types.
 */
package com.beldatec.android.event;

import com.beldatec.android.model.TaskInfo;

/**
 * 获取志愿服务的详情
 */
public class TaskDetailsEvent {

	// 获取志愿服务的详情
	public static class ReqTaskDetailsEvent {

		public String token;
		public String taId;
		/**
		 * Doubles default to 0.0, so an unset position reads as the point 0,0.
		 */
		public double longitude;
		public double latitude;
	}

	public static class ReqTaskDetailsSucEvent {

		public TaskInfo ti;
	}

	public static class ReqTaskDetailsFailEvent {

		public String res_code;
		public String res_msg;
	}

	// 关注
	public static class ReqTaskFollowEvent {

		/**
		 * Same four fields as TaskFollowEvent, but a separate type with an empty success.
		 */
		public String token;
		public String taId;
		public String taskType;
		public String state;
	}

	public static class ReqTaskFollowSucEvent {
	}

	public static class ReqTaskFollowFailEvent {

		public String res_code;
		public String res_msg;
	}
}

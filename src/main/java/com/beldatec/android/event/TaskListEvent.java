/*
 * Message types for a filtered, paged task list and for applying at once. Each request has a
 * success and a failure type.
 */
package com.beldatec.android.event;

import com.beldatec.android.model.TaskListEntity;

public class TaskListEvent {

	// 服务
	public static class ReqTaskListEvent {

		public String token;

		// 行业
		public String indId;
		// 职业
		public String proId;
		// 薪酬
		public String level;
		// 有效期
		public String timeNum;
		// 付款状态
		public String state;
		// 经纬度
		public String pointX;
		public String pointY;
		public String pointXY;
		// 服务类型
		public String personFlag;
		// 付款状态
		public String payState;

		/**
		 * An int page, 0 when unset, sent with the string filters above.
		 */
		public int currentPage;
	}

	public static class ReqTaskListSucEvent {
		public TaskListEntity entity;
	}

	public static class ReqTaskListFailEvent {
		public String res_code;
		public String res_msg;
	}

	// 立即申请
	public static class ImmediatelyApplyEvent {

		/**
		 * Carries the same five fields as the outer TaskApplyEvent, but as a separate type.
		 */
		public String token;
		public String taId;
		public String state;
		public String amt;
		public String taskType;
	}

	public static class ImmediatelyApplySucEvent {
	}

	public static class ImmediatelyApplyFailEvent {
		public String res_code;
		public String res_msg;
	}
}

/*
 * The outer instance is the apply request, with the same five fields as
 * TaskListEvent.ImmediatelyApplyEvent.
 */
package com.beldatec.android.event;

/**
 * 报名
 */
public class TaskApplyEvent {

	public String token;
	public String amt;
	public String taId;
	public String taskType;
	public String state;

	public static class TaskApplySucEvent {
	}

	public static class TaskApplyFailEvent {

		public String res_code;
		public String res_msg;
	}

}

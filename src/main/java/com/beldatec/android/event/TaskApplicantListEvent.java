/*
 * The outer instance requests a task's applicant page. Nested types return paged User lists, and
 * selecting an applicant gets an empty success or a failure.
 */
package com.beldatec.android.event;

import com.beldatec.android.bean.User;

import java.util.List;

/**
 * 报名列表
 */
public class TaskApplicantListEvent {

	public String taskId;
	/**
	 * A String page number, unlike the int used by MsgsEvent and SysMsgEvent.
	 */
	public String currentPage;

	// 报名列表
	public static class TaskApplicantListSucEvent {
		public String currentPage;
		public String endPage;
		public String first;
		public String last;
		/**
		 * Applicants come back as User objects, and the paging values sit beside them as strings.
		 */
		public List<User> objects;
		public String pageSize;
		public String showSize;
		public String startPage;
		public String startRow;
		public String totalPageSize;
		public String totalResultSize;

	}

	public static class TaskApplicantListFailEvent {

		public String res_code;
		public String res_msg;
	}

	/**
	 * 选择执行者
	 */
	public static class SelectEvent {

		/**
		 * Carries token, taId, taskType and state, and the empty success returns no data.
		 */
		public String token;
		public String taId;
		public String taskType;
		public String state;
	}

	public static class SelectSucEvent {
	}

	public static class SelectFailEvent {

		public String res_code;
		public String res_msg;
	}

}

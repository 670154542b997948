/*
 * Message types for a received list and two actions on its items: hand-over by taId and approval
 * by frId. Each request is paired with a success type and a failure type, and only the list
 * success carries data.
 */
package com.beldatec.android.event;

import com.beldatec.android.model.ReceiveListEntity;

import java.util.List;

/**
 * 我接收到的
 */
public class ReceiveListEvent {

	// 获取我接收到的
	public static class ReqReceiveListEvent {

		public String token;
		public String state;
		/**
		 * A String page number here, while several other list requests in this package use an int.
		 */
		public String currentPage;
		public String stype;
	}

	/**
	 * Paging values are strings, with the page's items in objects; unset fields stay null.
	 */
	public static class ReqReceiveListSucEvent {
		public String currentPage;
		public String endPage;
		public String first;
		public String last;
		public List<ReceiveListEntity> objects;
		public String pageSize;
		public String showSize;
		public String startPage;
		public String startRow;
		public String totalPageSize;
		public String totalResultSize;
	}

	public static class ReqReceiveListFailEvent {
		public String res_code;
		public String res_msg;
	}

	// 任务移交
	public static class TaskHandOverEvent {

		public String token;
		public String taId;
	}

	public static class TaskHandOverSucEvent {
	}

	public static class TaskHandOverFailEvent {
		public String res_code;
		public String res_msg;
	}

	// 任务通过
	public static class FreeReviewedEvent {

		public String token;
		public String frId;
	}

	public static class FreeReviewedSucEvent {
	}

	public static class FreeReviewedFailEvent {
		public String res_code;
		public String res_msg;
	}
}

/*
 * Message types for a paged list of items waiting for evaluation. Its success holds
 * ReceiveListEntity items and paging strings.
 */
package com.beldatec.android.event;

import com.beldatec.android.model.ReceiveListEntity;

import java.util.List;

/**
 * 待评价
 */
public class WaitEvaluateEvent {

	// 申请列表
	public static class ReqListEvent {

		public String token;
		public String state;
		/**
		 * Page number as a string, with ustate as an extra filter beside state.
		 */
		public String currentPage;
		public String ustate;
	}

	public static class ReqListSucEvent {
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

	public static class ReqListFailEvent {
		
		public String res_code;
		public String res_msg;
	}
}

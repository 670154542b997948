/*
 * Defines the three EventBus messages of the 待付款 list: a page request with the token, page and two
 * state filters; the page that answers it, with its paging figures as strings; and the failure
 * code and message.
 */
package com.beldatec.android.event;

import com.beldatec.android.model.ReceiveListEntity;

import java.util.List;

/**
 * 待付款
 */
public class WaitPayEvent {

	// 列表请求
	public static class ReqListEvent {
		public String token;
		public String currentPage;
		public String state;
		public String ustate;
	}

	public static class ReqListSucEvent {
		public List<ReceiveListEntity> objects;
		public String currentPage;
		public String endPage;
		public String first;
		public String last;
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

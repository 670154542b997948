/*
 * Message types for a bill list: a token-only request, a paged success holding Bill objects, and a
 * failure.
 */
package com.beldatec.android.event;

import com.beldatec.android.bean.Bill;

import java.util.List;

/**
 * 我的账单
 */
public class MyAccountEvent {

	// 账单
	public static class BillEvent {

		public String token;
	}

	public static class BillSucEvent {
		/**
		 * Paging values arrive as strings; the request takes no page number, so it cannot ask for
		 * a later page.
		 */
		public String currentPage;
		public String endPage;
		public String first;
		public String last;
		public List<Bill> objects;
		public String pageSize;
		public String showSize;
		public String startPage;
		public String startRow;
		public String totalPageSize;
		public String totalResultSize;

	}

	public static class BillFailEvent {

		public String res_code;
		public String res_msg;
	}
}

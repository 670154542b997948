/*
 * The outer instance is itself the paged message request, and its nested types carry the page
 * result or a failure.
 */
package com.beldatec.android.event;

import com.beldatec.android.bean.Message;

import java.util.List;

public class MsgsEvent {
	/**
	 * Nested types are static, so a result never carries these request fields back.
	 */
	public String token;
	public int currentPage;
	
	public static class MsgsSucEvent {
		/**
		 * Every paging value is a String here, unlike the int in the request, so readers must
		 * parse it.
		 */
		public String currentPage;
		public String endPage;
		public String first;
		public String last;
		public List<Message> objects;
		public String pageSize;
		public String showSize;
		public String startPage;
		public String startRow;
		public String totalPageSize;
		public String totalResultSize;
	}
	
	public static class MsgsFailEvent {
		
		public String res_code;
		public String res_msg;
	}
}

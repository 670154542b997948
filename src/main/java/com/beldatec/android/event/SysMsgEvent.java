/*
 * The outer instance is the paged system message request, answered by a paged success or a
 * failure.
 */
package com.beldatec.android.event;

import com.beldatec.android.bean.Message;

import java.util.List;

public class SysMsgEvent {
	public String token;
	/**
	 * Page number as an int, while the success reports paging values as strings.
	 */
	public int currentPage;
	
	public static class SysMsgSucEvent {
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
	
	public static class SysMsgFailEvent {
		
		public String res_code;
		public String res_msg;
	}
}

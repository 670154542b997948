/*
 * Message types for a published list and the actions on its items: auditing, hand-over, and
 * deleting free and task records. Each request has success and failure types. The delete types
 * carry an itemID both ways, so a list can find the row to drop.
 */
package com.beldatec.android.event;

import com.beldatec.android.model.SendListChild;

import java.util.List;

/**
 * 我发布的
 */
public class SendListEvent {

	// 获取发布的服务
	public static class ReqDataEvent {

		public String token;
		/**
		 * An int page starting at 0 when unset; the success reports paging as strings.
		 */
		public int currentPage;
		public String state;
		public String stype;
	}

	public static class ReqDataSucEvent {
		/**
		 * All paging values are strings, and the page's items are in objects; readers parse the
		 * numbers themselves.
		 */
		public String currentPage;
		public String endPage;
		public String first;
		public String last;
		public List<SendListChild> objects;
		public String pageSize;
		public String showSize;
		public String startPage;
		public String startRow;
		public String totalPageSize;
		public String totalResultSize;
	}

	public static class ReqDataFailEvent {
		public String res_code;
		public String res_msg;
	}

	// 志愿记录审核
	public static class TaskAuditingEvent {

		public String token;
		public String taId;
	}

	public static class TaskAuditingSucEvent {
	}

	public static class TaskAuditingFailEvent {
		public String res_code;
		public String res_msg;
	}

	// 志愿移交
	public static class FreeHandOverEvent {

		public String token;
		public String frId;
	}

	public static class FreeHandOverSucEvent {
	}

	public static class FreeHandOverFailEvent {
		public String res_code;
		public String res_msg;
	}

	// 删除志愿记录
	public static class DelFreeEvent {
		public String token;
		public String frId;
		/**
		 * Travels alongside frId so the success event can name the row that started the delete.
		 */
		public String itemID;
	}

	public static class DelFreeSucEvent {

		/**
		 * id and itemID return on success so a receiver can match it to the row it removed.
		 */
		public String id;
		public String itemID;
	}

	public static class DelFreeFailEvent {

		public String res_code;
		public String res_msg;
	}

	// 删除服务记录
	public static class DelTaskEvent {
		public String token;
		public String taId;
		/**
		 * As in DelFreeEvent, itemID rides along with taId so the result can be matched to its
		 * list row.
		 */
		public String itemID;
	}

	public static class DelTaskSucEvent {

		public String id;
		public String itemID;
	}

	public static class DelTaskFailEvent {

		public String res_code;
		public String res_msg;
	}
}

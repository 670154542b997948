/*
 * The outer instance is the publish request: token, TaskInfo and position. Nested types cover base
 * data, saving, fetching details, an amount dictionary, the WeChat prepay step and the publish
 * outcome, each with success and failure holders. GetWXPartnerIdSucEvent carries prepay_id and
 * nonce_str back.
 */
package com.beldatec.android.event;

import com.beldatec.android.model.Dictionaries;
import com.beldatec.android.model.TaskInfo;

import java.util.List;

/**
 * 发布志愿服务
 */
public class SendTaskEvent {

	/**
	 * Static nested types do not share these fields, so results do not carry the request back.
	 */
	public String token;
	public TaskInfo ti;
	public double longitude;
	/**
	 * Unset coordinates read 0.0, which a reader cannot tell apart from a real point at 0,0.
	 */
	public double latitude;

	public static class GetBaseDataEvent {
	}

	public static class GetBaseDataSucEvent {

		/**
		 * Two dictionary lists arrive together, and either stays null if the producer leaves it
		 * unset.
		 */
		public List<Dictionaries> requireList;
		public List<Dictionaries> validityList;
	}

	public static class GetBaseDataFailEvent {

		public String res_code;
		public String res_msg;
	}

	// 保存悬赏信息
	public static class SaveTaskEvent {

		/**
		 * Saving sends a TaskInfo, and SaveTaskSucEvent returns one.
		 */
		public TaskInfo ti;
		public String token;
	}

	public static class SaveTaskSucEvent {

		public TaskInfo ti;
	}

	public static class SaveTaskFailEvent {

		public String res_code;
		public String res_msg;
	}

	// 获取服务详情
	public static class ReqTaskDetailsEvent {

		public String token;
		public String taId;
	}

	public static class ReqTaskDetailsSucEvent {

		public TaskInfo ti;
	}

	public static class ReqTaskDetailsFailEvent {

		public String res_code;
		public String res_msg;
	}

	// 获取金额字典
	public static class GetAmtEvent {

		public String token;
	}

	public static class GetAmtSucEvent {

		/**
		 * The amount dictionary comes back as one raw string, not as parsed entries.
		 */
		public String data;
	}

	public static class GetAmtFailEvent {

		public String res_code;
		public String res_msg;
	}

	// 获取 微信部分
	public static class GetWXPartnerIdEvent {

		public String token;
		public String amt;
		/**
		 * The same four fields and names as the type of the same name in RollInEvent, but a
		 * separate type.
		 */
		public String stype;
		public String orderNo;
	}

	public static class GetWXPartnerIdSucEvent {

		/**
		 * The WeChat prepay id and nonce string, kept as the strings received.
		 */
		public String prepay_id;
		public String nonce_str;
	}

	public static class GetWXPartnerIdFailEvent {

		public String res_code;
		public String res_msg;
	}

	// 发布志愿
	public static class SendTaskSucEvent {

		/**
		 * On success only the new task's id comes back, not the full TaskInfo.
		 */
		public String taskID;
	}

	public static class SendTaskFailEvent {

		public String res_code;
		public String res_msg;
	}
}

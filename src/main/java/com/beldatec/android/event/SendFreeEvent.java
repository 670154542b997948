/*
 * The outer instance is the publish request: token, FreeInfo and position. Nested types cover base
 * data, saving and fetching drafts, and the publish outcome, each with success and failure
 * holders.
 */
package com.beldatec.android.event;

import com.beldatec.android.model.FreeInfo;

/**
 * 发布志愿服务
 */
public class SendFreeEvent {

	public String token;
	public FreeInfo fi;
	/**
	 * Unset doubles read 0.0, so an unset position cannot be told apart from a real point at 0,0.
	 */
	public double longitude;
	public double latitude;

	// 获取服务行业和职业
	public static class GetBaseDataEvent {
	}

	/**
	 * Plain string arrays for the industry and occupation choices, not dictionary objects.
	 */
	public static class GetBaseDataSucEvent {

		// 服务行业
		public String[] industryArr;

		// 服务职业
		public String[] occupationArr;
	}

	// 保存志愿草稿信息
	public static class SaveFreeEvent {

		/**
		 * Saving and publishing both send the same FreeInfo type, and the saved one returns in
		 * SaveFreeSucEvent.
		 */
		public FreeInfo fi;
		public String token;
	}

	public static class SaveFreeSucEvent {

		public FreeInfo fi;
	}

	public static class SaveFreeFailEvent {

		public String res_code;
		public String res_msg;
	}

	// 获取志愿服务草稿
	public static class ReqFreeDraftEvent {

		public String token;
		public String freeId;
	}

	public static class ReqFreeDraftSucEvent {

		public FreeInfo fi;
	}

	public static class ReqFreeDraftFailEvent {

		public String res_code;
		public String res_msg;
	}

	// 发布志愿
	public static class SendFreeSucEvent {

		public FreeInfo fi;
	}

	public static class SendFreeFailEvent {

		public String res_code;
		public String res_msg;
	}
}

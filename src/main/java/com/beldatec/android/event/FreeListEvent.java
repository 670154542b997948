/*
 * Message types for two exchanges: a filtered, paged query for a free list and an application,
 * each paired with success and failure types. All fields are public and mutable, and each failure
 * type carries only a res_code and res_msg pair.
 */
package com.beldatec.android.event;

import com.beldatec.android.model.FreeListEntity;

public class FreeListEvent {

	public static class ReqFreeListEvent {

		public String token;

		// 行业
		public String indId;
		// 职业
		public String proId;
		// 薪酬
		public String level;
		// 有效期
		public String timeNum;
		// 付款状态
		public String state;
		// 经纬度
		public String pointX;
		public String pointY;
		public String pointXY;

		/**
		 * An int, so it reads 0 when the sender never sets it; the filter strings stay null
		 * instead.
		 */
		public int currentPage;
	}

	public static class ReqFreeListSucEvent {
		public FreeListEntity entity;
	}

	public static class ReqFreeListFailEvent {
		public String res_code;
		public String res_msg;
	}

	public static class ApplyFreeEvent {

		public String token;
		// 专项、个人
		public String freeType;
		// 志愿服务任务 编号
		public String frId;
		// 状态
		public String state;
	}

	public static class ApplyFreeSucEvent {
	}

	public static class ApplyFreeFailEvent {
		public String res_code;
		public String res_msg;
	}

}

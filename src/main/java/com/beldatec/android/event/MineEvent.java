/*
 * Message types that request a user's profile by token and userId and return a User or a failure.
 */
package com.beldatec.android.event;

import com.beldatec.android.bean.User;

/**
 * 我的界面的信息
 */
public class MineEvent {

	public static class ReqMineInfoEvent {

		public String token;
		public String userId;
	}

	public static class ReqMineInfoSucEvent {
		public User user;
	}

	public static class ReqMineInfoFailEvent {

		public String res_code;
		public String res_msg;
	}
}

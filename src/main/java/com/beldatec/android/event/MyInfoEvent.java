/*
 * Message types for reading and updating account details. A read returns the account fields in a
 * Serializable holder, and an update returns an empty success or a failure.
 */
package com.beldatec.android.event;

import java.io.Serializable;

/**
 * 我的界面的信息
 */
public class MyInfoEvent {

	// 获取基本信息
	public static class GetAccountInfoEvent {

		public String token;
	}

	/**
	 * Being Serializable lets it pass through Java serialization; with no serialVersionUID
	 * declared, the JVM derives one from the class shape, so any field change changes it.
	 */
	public static class GetAccountInfoSucEvent implements Serializable {

		public String sex;
		public String nickName;
		public String lPhoto;
		public String realName;
		public String birthday;
		public String edu;
		public String industries;
		public String profession;
		public String mpay;
		public String certifyCode;
		public String work;
	}

	public static class GetAccountInfoFailEvent {
		public String res_code;
		public String res_msg;
	}

	// 修改信息
	public static class UpdateAccountEvent {

		/**
		 * Only these six profile fields plus token can be sent, so the education and industry
		 * values from the read are not part of an update.
		 */
		public String token;
		public String lPhoto;
		public String nickName;
		public String sex;
		public String birthday;
		public String work;
		public String realName;
	}

	public static class UpdateAccountSucEvent {
	}

	public static class UpdateAccountFailEvent {
		public String res_code;
		public String res_msg;
	}
}

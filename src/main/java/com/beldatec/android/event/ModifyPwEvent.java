/*
 * Message types for changing the login password and the payment password, each request paired with
 * an empty success type and a failure type.
 */
package com.beldatec.android.event;

public class ModifyPwEvent {

	public static class ModifyLoginPwEvent {

		public String mobile;
		public String code;
		public String password;
		public String type;
	}

	public static class ModifyLoginPwSucEvent {
	}

	public static class ModifyLoginPwFailEvent {

		public String res_code;
		public String res_msg;
	}

	// 密码
	public static class ModifyPayPwEvent {

		/**
		 * Same four fields as ModifyLoginPwEvent, but a separate type keeps the two flows apart.
		 */
		public String mobile;
		public String code;
		public String password;
		public String type;
	}

	public static class ModifyPayPwSucEvent {
	}

	public static class ModifyPayPwFailEvent {

		public String res_code;
		public String res_msg;
	}

}

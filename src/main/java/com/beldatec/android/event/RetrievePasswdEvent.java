/*
 * Message types for password recovery: picture code, SMS code and the reset itself. Only the reset
 * request carries mobile and code, and only its success and failure types hold data.
 */
package com.beldatec.android.event;

public class RetrievePasswdEvent {

	// 获取图片验证码
	public static class ReqAuthcodePicEvent {

		public String type;
	}

	/**
	 * Empty, so a receiver learns of success only from the event's type.
	 */
	public static class ReqAuthcodePicSucEvent {

	}

	public static class ReqAuthcodePicFailEvent {
	}

	// 获取短信验证码
	public static class ReqSMSAuthcodeEvent {
		/**
		 * Only a type, with no mobile number, goes into this request.
		 */
		public String type;
	}

	public static class ReqSMSAuthcodeSucEvent {

	}

	public static class ReqSMSAuthcodeFailEvent {
	}

	// 找回密码
	public static class ReqRetrievePasswdEvent {

		public String mobile;
		public String code;
		public String password;
		public String type;
	}

	public static class ReqRetrievePasswdSucEvent {

		public String res_code;
		public String res_msg;
		public String data;
	}

	public static class ReqRetrievePasswdFailEvent {

		public String res_code;
		public String res_msg;
	}
}

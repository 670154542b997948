/*
 * Message types for registration, SMS codes and picture codes. Registration and SMS success types
 * keep res_code, res_msg and data, and the picture success returns only a url.
 */
package com.beldatec.android.event;

public class RegistEvent {

	public static class ReqRegistEvent {

		public String mobile;
		public String code;
		public String password;
	}

	/**
	 * Holds res_code and res_msg even on success, so a reader can show the message in either case.
	 */
	public static class ReqRegistSucEvent {
		public String res_code;
		public String res_msg;
		public String data;
	}

	public static class ReqRegistFailEvent {
		public String res_code;
		public String res_msg;
	}

	// 获取短信验证码
	public static class ReqSMSCodeEvent {

		public String mobile;
		public String type;
	}

	public static class ReqSMSCodeSucEvent {
		public String res_code;
		public String res_msg;
		public String data;
	}

	public static class ReqSMSCodeFailEvent {
		public String res_code;
		public String res_msg;
	}

	// 获取验证码图片
	public static class ReqAutocodePicEvent {

		public String type;
	}

	public static class ReqAutocodePicSucEvent {

		/**
		 * Only a url comes back; the image itself is not held here.
		 */
		public String url;
	}
	
	public static class ReqAutocodePicFailEvent {
	}
}

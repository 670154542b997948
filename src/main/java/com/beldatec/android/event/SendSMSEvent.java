/*
 * The outer instance is the SMS request, and its nested types are the outcome.
 */
package com.beldatec.android.event;

/**
 * 获取通用短信
 */
public class SendSMSEvent {

	public String mobile;
	public String type;

	public static class SendSMSSucEvent {

	}

	public static class SendSMSFailEvent {

		public String res_code;
		public String res_msg;
	}

}

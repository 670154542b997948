/*
 * Message types for login: a request with credentials, then a success or a failure.
 */
package com.beldatec.android.event;

import android.app.Activity;

public class LoginEvent {

	public static class ReqLoginEvent {
		/**
		 * Holding this reference keeps the Activity reachable for as long as the event object is.
		 */
		public Activity activity;

		public String mobile;
		public String password;
	}

	public static class ReqLoginSucEvent {
		public String res_code;
		public String res_msg;
		public String data;
	}

	public static class ReqLoginFailEvent {
		public String res_code;
		public String res_msg;
	}

}

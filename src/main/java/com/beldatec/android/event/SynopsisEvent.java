/*
 * Message types that submit four profile fields with a token and get an empty success or a
 * failure.
 */
package com.beldatec.android.event;

public class SynopsisEvent {

	public static class SubmitEvent {

		public String token;

		public String mpay;
		public String profession;
		public String edu;
		public String industries;
	}

	public static class SubmitSucEvent {
	}

	public static class SubmitFailEvent {

		public String res_code;
		public String res_msg;
	}
}

/*
 * The outer instance is the stop request. The success type repeats id and type with a state, so a
 * receiver can match the result.
 */
package com.beldatec.android.event;

/**
 * 停止
 */
public class StopEvent {

	public String token;
	public String id;
	public int type;

	public static class StopSucEvent {

		public String id;
		public int type;
		public String state;
	}

	public static class StopFailEvent {
		public String res_code;
		public String res_msg;
	}

}

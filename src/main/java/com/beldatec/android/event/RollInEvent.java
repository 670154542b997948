package com.beldatec.android.event;

/**
 * 转入
 */
public class RollInEvent {

	/**
	 * The amount is a String, and these outer fields are separate from the nested classes' own
	 * token and amt.
	 */
	public String amt;
	public String token;

	// 获取 微信部分
	public static class GetWXPartnerIdEvent {

		public String token;
		public String amt;
		/**
		 * Sent as the request's "stype" value, and SendTaskEvent uses the same name.
		 */
		public String stype;
		public String orderNo;
	}

	public static class GetWXPartnerIdSucEvent {

		public String prepay_id;
		public String nonce_str;
	}

	public static class GetWXPartnerIdFailEvent {

		public String res_code;
		public String res_msg;
	}

	// 转入成功
	public static class RollInSucEvent {

		/**
		 * Every field is a String, including changeAmt.
		 */
		public String id;
		public String amtType;
		public String changeAmt;
		public String state;
		public String createTm;
		public String userId;

	}

	public static class RollInFailEvent {

		public String res_code;
		public String res_msg;
	}
}

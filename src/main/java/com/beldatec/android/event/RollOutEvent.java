/*
 * Message types for a withdrawal: a bank card list, a bank dictionary, and the withdrawal
 * submission. Each request has a success and a failure type; the submission's success is empty.
 */
package com.beldatec.android.event;

import com.beldatec.android.bean.DrawCash;
import com.beldatec.android.bean.UserBank;
import com.beldatec.android.model.Dictionaries;

import java.util.List;

/**
 * 转出
 */
public class RollOutEvent {

	// 获取账户绑定的银行卡
	public static class GetBankListEvent {

		public String token;
	}

	public static class GetBankListSucEvent {

		public List<UserBank> list;

	}

	public static class GetBankListFailEvent {

		public String res_code;
		public String res_msg;
	}

	// 获取银行字典
	public static class ReqDictEvent {

		public String pCodes;
	}

	public static class ReqDictSucEvent {

		/**
		 * Dictionary entries for banks, kept apart from the user's own cards in
		 * GetBankListSucEvent.
		 */
		public List<Dictionaries> bankDictList;
	}

	public static class ReqDictFailEvent {

		public String res_code;
		public String res_msg;
	}

	// 转出上报
	public static class WithdrawsCashEvent {

		/**
		 * The withdrawal is passed as one DrawCash object beside the token, not as separate
		 * fields.
		 */
		public DrawCash drawCash;
		public String token;
	}

	public static class WithdrawsCashSucEvent {


	}

	public static class WithdrawsCashFailEvent {

		public String res_code;
		public String res_msg;
	}

}

/*
 * Message types for banner loading and a dictionary lookup. Each request has a success and a
 * failure type, and only the banner request carries a token.
 */
package com.beldatec.android.event;

import com.beldatec.android.model.Banner;
import com.beldatec.android.model.Dictionaries;

import java.util.List;

public class MarketEvent {

	public static class ReqBannerEvent {

		public String token;
	}

	public static class ReqBannerSucEvent {

		public List<Banner> list;
	}

	public static class ReqBannerFailEvent {
		public String res_code;
		public String res_msg;
	}

	// 服务行业和职业
	public static class ReqDictionaryEvent {

		public String pCodes;
	}

	/**
	 * Four independent lists in one result; any left unset stays null, so readers check each one
	 * before use.
	 */
	public static class ReqDictionarySucEvent {
		// 服务行业
		public List<Dictionaries> taskIndustryEntities;
		// 服务职业
		public List<Dictionaries> taskJobEntities;
		// 专项行业
		public List<Dictionaries> freeIndustryEntities;
		// 专项职业
		public List<Dictionaries> freeJobEntities;
	}

	public static class ReqDictionaryFailEvent {
		public String res_code;
		public String res_msg;
	}

}

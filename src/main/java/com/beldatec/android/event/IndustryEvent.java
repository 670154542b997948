/*
 * Message types for industry data: a remote request and a local query, each answered by group and
 * child lists or by a failure.
 */
package com.beldatec.android.event;

import com.beldatec.android.model.Industry;
import com.beldatec.android.model.IndustryChild;

import java.util.List;

public class IndustryEvent {

	public static class ReqIndustryEvent {
		public String pCodes;
	}

	public static class ReqIndustrySucEvent {

		public List<Industry> groupList;

		/**
		 * A list of lists; the type does not keep its size equal to groupList's, so producer and
		 * reader must agree on that.
		 */
		public List<List<IndustryChild>> childList;
	}

	public static class ReqIndustryFailEvent {
		public String res_code;
		public String res_msg;
	}

	public static class QueryIndustrySucEvent {

		public List<Industry> groupList;

		public List<List<IndustryChild>> childList;
	}

	public static class QueryIndustryFailEvent {
	}

	public static class QueryIndustryEvent {
	}
}

/*
 * Message types for fetching jobs remotely and querying them locally. They match JobEvent field
 * for field but are distinct types, so code that handles one never receives the other.
 */
package com.beldatec.android.event;

import com.beldatec.android.bean.Job;

import java.util.List;

public class Job2Event {

	public static class ReqJobEvent {
		public String pCodes;
	}

	public static class ReqJobSucEvent {
		public List<Job> jobList;
	}

	public static class ReqJobFailEvent {
		public String res_code;
		public String res_msg;
	}

	public static class QueryLocalSucEvent {
		public List<Job> jobList;
	}

	public static class QueryLocalFailEvent {
		public String res_code;
		public String res_msg;
	}

	public static class QueryLocalEvent {
	}
}

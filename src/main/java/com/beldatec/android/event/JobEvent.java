/*
 * Message types for fetching and locally querying jobs. A success carries a list of Job, and a
 * failure carries res_code and res_msg.
 */
package com.beldatec.android.event;

import com.beldatec.android.bean.Job;

import java.util.List;

public class JobEvent {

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
	
	public static class QueryJobSucEvent {
		public List<Job> jobList;
	}

	public static class QueryJobFailEvent {
		public String res_code;
		public String res_msg;
	}
	
	public static class QueryJobEvent {
	}
}

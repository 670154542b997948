/*
 * The outer instance is the request, carrying only pCodes, and its nested types return several
 * dictionaries together or a failure.
 */
package com.beldatec.android.event;

import com.beldatec.android.bean.Job;
import com.beldatec.android.model.Dictionaries;
import com.beldatec.android.model.Industry;
import com.beldatec.android.model.IndustryChild;

import java.util.List;

public class ReqDictionariesEvent {

	public String pCodes;

	/**
	 * Group, child, job and business lists arrive together; unset ones stay null.
	 */
	public static class ReqDictionariesSucEvent {

		public List<Industry> groupList;

		public List<List<IndustryChild>> childList;

		// 服务职业
		public List<Job> jobList;

		// 业务分类
		public List<Dictionaries> waiterList;
	}

	public static class ReqDictionariesFailEvent {

		public String res_code;
		public String res_msg;
	}
}

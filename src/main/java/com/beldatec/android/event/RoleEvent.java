/*
 * Message types for a role list and a dictionary lookup by pCodes, each answered with Dictionaries
 * entries or a failure.
 */
package com.beldatec.android.event;

import com.beldatec.android.model.Dictionaries;

import java.util.List;

public class RoleEvent {

	/**
	 * Has no fields, so sending it needs no input.
	 */
	public static class GetRoleEvent {
	}

	public static class GetRoleSucEvent {

		public List<Dictionaries> list;

	}

	public static class GetRoleFailEvent {

	}

	public static class ReqDictEvent {
		public String pCodes;
	}

	public static class ReqDictSucEvent {
		public List<Dictionaries> list;
	}

	public static class ReqDictFailEvent {
		public String res_code;
		public String res_msg;
	}
}

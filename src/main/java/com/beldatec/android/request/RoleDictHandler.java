/*
 * Caches dictionary data locally and serves part of it back. The request handler POSTs the signed
 * pCodes, writes each returned dictionary array to its own file through a DAO, stores the 015
 * entries as database rows, and posts the 011 list in a success event. The read handler parses the
 * cached ServerRequire file, filled from that same 011 array, into a Dictionaries list without a
 * network call.
 */
package com.beldatec.android.request;

import android.content.ContentValues;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.beldatec.android.data.AppHelper;
import com.beldatec.android.data.dao.BankrollTypeDao;
import com.beldatec.android.data.dao.DateFilterDao;
import com.beldatec.android.data.dao.DictionariesDao;
import com.beldatec.android.data.dao.GradeFilterDao;
import com.beldatec.android.data.dao.IndustryDao;
import com.beldatec.android.data.dao.JobDao;
import com.beldatec.android.data.dao.LocationFilterDao;
import com.beldatec.android.data.dao.ServerRequireDao;
import com.beldatec.android.data.dao.ValidityDao;
import com.beldatec.android.event.RoleEvent;
import com.beldatec.android.model.Dictionaries;
import okhttp3.Call;
import com.beldatec.android.api.ApiEndpoints;
import com.beldatec.android.network.ApiClient;
import com.beldatec.android.util.SignUtils;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RoleDictHandler extends EventBusSubscriber {

	/**
	 * Lazily created shared instance.
	 */
	private static RoleDictHandler instance;

	private RoleDictHandler() {
	}

	public static RoleDictHandler getInstance() {

		if (instance == null) {
			instance = new RoleDictHandler();
		}

		return instance;
	}

	@Override
	public void unregister() {

		super.unregister();
	}


	public void onEventBackgroundThread(RoleEvent.GetRoleEvent e) {

		Gson gson = new Gson();
		List<Dictionaries> list;
		try {

			// Parses the ServerRequire file, which the dictionary request below fills from the 011
			// array of its reply.
			list = gson.fromJson(new ServerRequireDao("").readFile("ServerRequire"),
					new TypeToken<List<Dictionaries>>() {
					}.getType());

			// A null or empty list posts a failure event that carries no code or message.
			if (list != null && list.size() > 0) { // 获取 ServerRequire 数据成功
				RoleEvent.GetRoleSucEvent sucEvent = new RoleEvent.GetRoleSucEvent();
				sucEvent.list = list;
				EventBus.getDefault().post(sucEvent);
			} else {
				RoleEvent.GetRoleFailEvent error = new RoleEvent.GetRoleFailEvent();
				EventBus.getDefault().post(error);
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * 请求字典数据并缓存到本地
	 *
	 * @param e
	 */
	public void onEventBackgroundThread(final RoleEvent.ReqDictEvent e) {

		final ApiClient client = new ApiClient();
		client.setUrl(ApiEndpoints.DICTIONARY_BY_PCODES_URL);

		Map<String, String> params = new HashMap<>();
		// pCodes is the only signed and sent field; sign is added after signing.
		params.put("pCodes", e.pCodes);
		String sign = SignUtils.buildSign(params);
		params.put("sign", sign);

		Gson gson = new Gson();
		String strEntity = gson.toJson(params);
		client.setJsonBody(strEntity);

		client.postRequest(new ApiClient.ApiCallback() {
			@Override
			public void onSuccess(Call httpCall, String response) {

				try {

					// Each code goes to its own file: 002 industry, 001 job, 003 dateFilter, 004
					// gradeFilter, 005 locationFilter, 010 Validity, 011 ServerRequire, 012
					// BankrollType. A missing code makes optJSONArray return null and toString
					// throw, which stops the remaining writes, keeps files already written and
					// posts a -1 failure.
					new IndustryDao("").writeFile("industry",
							new JSONObject(response).optJSONObject("data").optJSONArray("002").toString());
					new JobDao("").writeFile("job", new JSONObject(response).optJSONObject("data").optJSONArray("001").toString());
					new DateFilterDao("").writeFile("dateFilter",
							new JSONObject(response).optJSONObject("data").optJSONArray("003").toString());
					new GradeFilterDao("").writeFile("gradeFilter",
							new JSONObject(response).optJSONObject("data").optJSONArray("004").toString());
					new LocationFilterDao("").writeFile("locationFilter",
							new JSONObject(response).optJSONObject("data").optJSONArray("005").toString());
					new ValidityDao("").writeFile("Validity",
							new JSONObject(response).optJSONObject("data").optJSONArray("010").toString());
					new ServerRequireDao("").writeFile("ServerRequire",
							new JSONObject(response).optJSONObject("data").optJSONArray("011").toString());
					new BankrollTypeDao("").writeFile("BankrollType",
							new JSONObject(response).optJSONObject("data").optJSONArray("012").toString());

					// Entries of 015 go to the database instead of a file; saveDictionaries
					// catches its own errors, so a bad 015 array does not stop the success event.
					saveDictionaries(new JSONObject(response).optJSONObject("data").optJSONArray("015"), "015");

					RoleEvent.ReqDictSucEvent sucEvent = new RoleEvent.ReqDictSucEvent();

					Gson gson = new Gson();
					List<Dictionaries> list;

					// The success list is parsed from the same 011 array just written to the
					// ServerRequire file, so it matches what GetRoleEvent reads later.
					list = gson.fromJson(new JSONObject(response).optJSONObject("data").optJSONArray("011")
									.toString(),
							new TypeToken<List<Dictionaries>>() {
							}.getType());
					sucEvent.list = list;

					EventBus.getDefault().post(sucEvent);
				} catch (Exception ex) {
					ex.printStackTrace();

					RoleEvent.ReqDictFailEvent error = new RoleEvent.ReqDictFailEvent();
					error.res_code = "-1";
					error.res_msg = "数据解析失败";
					EventBus.getDefault().post(error);
				}

			}

			@Override
			public void onFailure(String errorCode, String errorMsg) {

				RoleEvent.ReqDictFailEvent error = new RoleEvent.ReqDictFailEvent();
				error.res_code = errorCode;
				error.res_msg = errorMsg;
				EventBus.getDefault().post(error);
			}
		});
	}

	/**
	 * Inserts one row per element of array, tagged with dictType and with empty userId and token.
	 * An empty array prints as "[]", so the check passes and the loop runs zero times. A
	 * non-object element makes getJSONObject throw, ending the loop with earlier rows kept.
	 */
	private void saveDictionaries(JSONArray array, String dictType) {

		try {

			if (array != null && !TextUtils.isEmpty(array.toString())) {
				DictionariesDao dao = new DictionariesDao("", "dictionaries");

				JSONObject jsonObject;
				for (int i = 0; i < array.length(); i++) {
					jsonObject = array.getJSONObject(i);
					ContentValues cv = new ContentValues();
					cv.put("userId", "");
					cv.put("token", "");
					cv.put("id", jsonObject.optString("id"));
					cv.put("dictName", jsonObject.optString("dictName"));
					cv.put("dictCode", jsonObject.optString("dictCode"));
					cv.put("pid", jsonObject.optString("pid"));
					cv.put("level", jsonObject.optString("level"));
					cv.put("status", jsonObject.optString("status"));
					cv.put("hasChild", jsonObject.optString("hasChild"));
					cv.put("seq", jsonObject.optString("seq"));
					cv.put("dictionaries_type", dictType);

					// Skips the insert when AppHelper.hasDictCode reports this dictCode for
					// dictType, so entries it already reports are not inserted again on a repeat
					// request.
					if (!AppHelper.hasDictCode(jsonObject.optString("dictCode"), dictType)) {
						dao.insert(cv);
					}
				}
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}
}

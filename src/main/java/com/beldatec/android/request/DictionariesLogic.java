/*
 * Downloads the dictionary groups named by a pCodes string in one request and spreads the reply
 * over several local stores. Whole arrays are written to per-group files through the DAO classes.
 * Some groups are also inserted as rows, either through DictionariesDao or through
 * DatabaseManager. The success event is then rebuilt by reading the job, industry and
 * ServerRequire files back. Any exception in the success path turns into a fail event with code
 * -1, and transport failures pass their own code and message through.
 */
package com.beldatec.android.request;

import android.content.ContentValues;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.beldatec.android.bean.Dictionarie;
import com.beldatec.android.bean.Job;
import com.beldatec.android.data.AppHelper;
import com.beldatec.android.data.DatabaseManager;
import com.beldatec.android.data.dao.BankrollTypeDao;
import com.beldatec.android.data.dao.DateFilterDao;
import com.beldatec.android.data.dao.DictionariesDao;
import com.beldatec.android.data.dao.GradeFilterDao;
import com.beldatec.android.data.dao.IndustryDao;
import com.beldatec.android.data.dao.JobDao;
import com.beldatec.android.data.dao.LocationFilterDao;
import com.beldatec.android.data.dao.ServerRequireDao;
import com.beldatec.android.data.dao.ValidityDao;
import com.beldatec.android.event.ReqDictionariesEvent;
import com.beldatec.android.model.Dictionaries;
import com.beldatec.android.model.Industry;
import com.beldatec.android.model.IndustryChild;
import com.beldatec.android.api.ApiEndpoints;
import com.beldatec.android.network.ApiClient;
import com.beldatec.android.util.Logger;
import com.beldatec.android.util.SignUtils;

import okhttp3.Call;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DictionariesLogic extends EventBusSubscriber {

	private static final String TAG = "DictionariesLogic";

	private static DictionariesLogic instance;
	
	private DictionariesLogic(){}

	public static DictionariesLogic getInstance() {
		if (instance==null) {
			instance = new DictionariesLogic();
		}
		return instance;
	}
	
	@Override
	public void unregister() {
		super.unregister();
	}

	/**
	 * Runs on an EventBus background thread for each ReqDictionariesEvent. Its result reaches
	 * callers only as ReqDictionariesSucEvent or ReqDictionariesFailEvent.
	 */
	public void onEventBackgroundThread (ReqDictionariesEvent event) {
		Logger.debug(TAG, "start request dictionaries");
		ApiClient request = new ApiClient();
		request.setUrl(ApiEndpoints.DICTIONARY_BY_PCODES_URL);
		Map<String, String> params = new HashMap<String, String>();
		params.put("pCodes", event.pCodes);
		// The sign covers only pCodes, because the sign entry is added after it is computed.
		params.put("sign", SignUtils.buildSign(params));
		request.setJsonBody(new Gson().toJson(params));
		request.postRequest(new ApiClient.ApiCallback() {
			@Override
			public void onSuccess(Call call, String response) {
				try {

					// Clearing runs before any part of the response is read.
					DatabaseManager.getInstance().deleteAllDictionaries();

					Logger.debug(TAG, "response = " + response);
					IndustryDao industryDao = new IndustryDao("");
					// Each write parses the whole response again and picks one array by its key.
					// If a key is absent, optJSONArray returns null and toString throws. The catch
					// then posts the fail event, and none of the later writes run.
					industryDao.writeFile("industry", (new JSONObject(response)).optJSONObject("data").optJSONArray("002").toString());
					JobDao jobDao = new JobDao("");
					jobDao.writeFile("job", (new JSONObject(response)).optJSONObject("data").optJSONArray("001").toString());
					DateFilterDao dateFilterDao = new DateFilterDao("");
					dateFilterDao.writeFile("dateFilter", (new JSONObject(response)).optJSONObject("data").optJSONArray("003").toString());
					GradeFilterDao gradeFilterDao = new GradeFilterDao("");
					gradeFilterDao.writeFile("gradeFilter", (new JSONObject(response)).optJSONObject("data").optJSONArray("004").toString());
					LocationFilterDao locationFilterDao = new LocationFilterDao("");
					locationFilterDao.writeFile("locationFilter", (new JSONObject(response)).optJSONObject("data").optJSONArray("005").toString());
					ValidityDao validityDao = new ValidityDao("");
					validityDao.writeFile("Validity", (new JSONObject(response)).optJSONObject("data").optJSONArray("010").toString());

					ServerRequireDao serverRequireDao = new ServerRequireDao("");
					serverRequireDao.writeFile("ServerRequire", (new JSONObject(response)).optJSONObject("data").optJSONArray("011").toString());
					// Group 011 goes both to a file, which is later read back for waiterList, and
					// into the dictionary rows under its own type code.
					saveDictionaryRows((new JSONObject(response)).optJSONObject("data").optJSONArray("011"), "011");

					BankrollTypeDao bankrollTypeDao = new BankrollTypeDao("");
					bankrollTypeDao.writeFile("BankrollType", (new JSONObject(response)).optJSONObject("data").optJSONArray("012").toString());
					// Group 012 is kept only as a file, and group 015 only as rows. A missing 015
					// array makes saveDictionaryRows return at once.
					saveDictionaryRows((new JSONObject(response)).optJSONObject("data").optJSONArray("015"), "015");

					// Group 016 is stored through cacheDictionaries, which inserts through
					// DatabaseManager rather than DictionariesDao.
					cacheDictionaries((new JSONObject(response)).optJSONObject("data").optJSONArray("016"), "016");

					List<Industry> groupList = new ArrayList<Industry>();
					List<List<IndustryChild>> childList = new ArrayList<List<IndustryChild>>();
					ReqDictionariesEvent.ReqDictionariesSucEvent sucEvent = new ReqDictionariesEvent.ReqDictionariesSucEvent();
					// The lists are read back from the files just written, not taken from the
					// response.
					sucEvent.waiterList = new Gson().fromJson(serverRequireDao.readFile("ServerRequire"), new TypeToken<List<Dictionaries>>(){}.getType());
					sucEvent.jobList = new Gson().fromJson(jobDao.readFile("job"), new TypeToken<List<Job>>(){}.getType());
					List<Industry> industries = new Gson().fromJson(industryDao.readFile("industry"), new TypeToken<List<Industry>>(){}.getType());
					// groupList and childList stay index-aligned: entry i of childList is the
					// childrens list of industry i. For example, three industries give three
					// groups and three child lists.
					for (int i = 0; i < industries.size(); i++) {
						groupList.add(industries.get(i));
						childList.add(industries.get(i).childrens);
					}
					sucEvent.childList = childList;
					sucEvent.groupList = groupList;
					
					EventBus.getDefault().post(sucEvent);
				} catch (Exception e) {
					e.printStackTrace();
					ReqDictionariesEvent.ReqDictionariesFailEvent failEvent = new ReqDictionariesEvent.ReqDictionariesFailEvent();
					failEvent.res_code = "-1";
					failEvent.res_msg = "数据解析失败";
					EventBus.getDefault().post(failEvent);
				}
			}

			@Override
			public void onFailure(String res_code, String res_msg) {
				ReqDictionariesEvent.ReqDictionariesFailEvent failEvent = new ReqDictionariesEvent.ReqDictionariesFailEvent();
				failEvent.res_code = res_code;
				failEvent.res_msg = res_msg;
				EventBus.getDefault().post(failEvent);
			}
		});
	}

	/**
	 * Inserts one row per array element under the given type code, with empty userId and token.
	 * The whole loop sits inside one try. An element that is not an object throws from
	 * getJSONObject and stops the remaining rows, while rows already inserted stay.
	 */
	private void saveDictionaryRows(JSONArray dataArray, String typeCode) {
		try {
			if (null == dataArray || TextUtils.isEmpty(dataArray.toString())) {
				return;
			}

			DictionariesDao dao = new DictionariesDao("", "dictionaries");
			for (int i = 0; i < dataArray.length(); ++i) {
				// Fields missing from the element are stored as empty strings, because optString
				// returns "" for them.
				JSONObject itemObj = dataArray.getJSONObject(i);

				ContentValues itemValues = new ContentValues();
				itemValues.put("userId", "");
				itemValues.put("token", "");
				itemValues.put("id", itemObj.optString("id"));
				itemValues.put("dictName", itemObj.optString("dictName"));
				itemValues.put("dictCode", itemObj.optString("dictCode"));
				itemValues.put("pid", itemObj.optString("pid"));
				itemValues.put("level", itemObj.optString("level"));
				itemValues.put("status", itemObj.optString("status"));
				itemValues.put("hasChild", itemObj.optString("hasChild"));
				itemValues.put("seq", itemObj.optString("seq"));
				itemValues.put("dictionaries_type", typeCode);

				// skip rows whose code is already stored for this type
				if (!AppHelper.hasDictCode(itemObj.optString("dictCode"), typeCode)) {
					dao.insert(itemValues);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Unlike saveDictionaryRows, each element is parsed inside its own try, so a bad element is
	 * skipped and the loop goes on. optJSONObject returns null for an element that is not an
	 * object, and the toString call then throws into that catch.
	 */
	public void cacheDictionaries (JSONArray dataArray, String typeCode) {
		if (null == dataArray || dataArray.length() <= 0) {
			return;
		}

		Logger.debug(TAG, "typeCode = " + typeCode + "\n" + " dataArray = " + dataArray.toString());

		for (int i = 0; i < dataArray.length(); ++i) {
			JSONObject itemObj = dataArray.optJSONObject(i);
			Dictionarie itemBean = null;
			try {
				itemBean = new Gson().fromJson(itemObj.toString(), Dictionarie.class);
				// Overwrites any typeCode that Gson read from the element with the group code
				// passed in.
				itemBean.typeCode = typeCode;
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (null != itemBean) {
				DatabaseManager.getInstance().insertDictionary(itemBean);
			}
		}

		// closeAll runs once, after all inserts rather than after each one. It is reached only
		// when the array is non-empty.
		DatabaseManager.getInstance().closeAll();
	}

}

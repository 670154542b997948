/*
 * Requests one page from the receive-list endpoint and builds a WaitPayEvent.ReqListSucEvent from
 * it by hand, the same way WaitEvaluateHandler does but with WaitPayEvent types. EventBus hands
 * the request event over off the main thread; the signed token, currentPage, state and ustate
 * fields go out as Gson JSON, and the response's data object yields paging strings and an objects
 * array. Each entry becomes a ReceiveListEntity whose nested object is parsed as a TaskInfo or
 * FreeInfo according to stype. A parsing exception anywhere fails the whole page with code "-1",
 * while ApiClient failures keep their own code and message.
 */
package com.beldatec.android.request;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.beldatec.android.event.WaitPayEvent;
import com.beldatec.android.model.FreeInfo;
import com.beldatec.android.model.ReceiveListEntity;
import com.beldatec.android.model.TaskInfo;
import com.beldatec.android.network.ApiClient;
import okhttp3.Call;
import com.beldatec.android.api.ApiEndpoints;
import com.beldatec.android.util.Logger;
import com.beldatec.android.util.SignUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class WaitPayHandler extends EventBusSubscriber {
	private static WaitPayHandler instance;

	private WaitPayHandler() {
	}

	@Override
	public void unregister() {
		super.unregister();
	}

	/**
	 * Lazily creates the single instance on first use; later calls return the same object.
	 */
	public static WaitPayHandler getInstance() {
		if (instance == null) {
			instance = new WaitPayHandler();
		}
		return instance;
	}

	public void onEventBackgroundThread(WaitPayEvent.ReqListEvent event) {
		ApiClient apiClient = new ApiClient();
		apiClient.setUrl(ApiEndpoints.RECEIVE_LIST_URL);
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", event.token);
		params.put("currentPage", event.currentPage);
		params.put("state", event.state);
		params.put("ustate", event.ustate);
		// buildSign sees every field put so far, so the signature stays the last key; anything
		// added after it would go out unsigned.
		params.put("sign", SignUtils.buildSign(params));
		apiClient.setJsonBody(new Gson().toJson(params));
		apiClient.postRequest(new ApiClient.ApiCallback() {

			@Override
			public void onSuccess(Call call, String response) {
				// Every successful response is logged in full before it is parsed.
				Logger.e("beldatec", "response-------------------\n"+response);
				try {
					JSONObject data = new JSONObject(response)
							.optJSONObject("data");
					WaitPayEvent.ReqListSucEvent reqListSucEvent = new WaitPayEvent.ReqListSucEvent();
					// All paging values are kept as strings; a missing key reads as an empty
					// string and a number such as 10 reads as "10".
					reqListSucEvent.totalResultSize = data
							.optString("totalResultSize"); // 总结果数
					reqListSucEvent.totalPageSize = data
							.optString("totalPageSize"); // 总页数
					reqListSucEvent.pageSize = data.optString("pageSize"); // 页大小
					reqListSucEvent.currentPage = data.optString("currentPage"); // 当前页
					reqListSucEvent.startRow = data.optString("startRow"); // 起始结果
					reqListSucEvent.startPage = data.optString("startPage"); // 起始页
					reqListSucEvent.endPage = data.optString("endPage"); // 结束页
					reqListSucEvent.showSize = data.optString("showSize"); // 展示大小
					reqListSucEvent.first = data.optString("first"); // 第一页
					reqListSucEvent.last = data.optString("last"); // 最后一页

					List<ReceiveListEntity> objects = new ArrayList<ReceiveListEntity>();
					// Without an objects array this is null and array.length() throws, so the
					// page fails instead of arriving empty.
					JSONArray array = data.optJSONArray("objects");
					for (int i = 0; i < array.length(); i++) {
						ReceiveListEntity mp = new ReceiveListEntity();
						// Each field looks the entry up again with optJSONObject(i); a non-object
						// entry gives null and the first optString throws, failing the page.
						mp.id = array.optJSONObject(i).optString("id");
						mp.state = array.optJSONObject(i).optString("state");
						mp.stype = array.optJSONObject(i).optString("stype");
						mp.userId = array.optJSONObject(i).optString("userId");
						mp.ustate = array.optJSONObject(i).optString("ustate");
						mp.createTm = array.optJSONObject(i).optString(
								"createTm");
						JSONObject mObject = array.optJSONObject(
								i).getJSONObject("object");
						// "1" builds a TaskInfo and "2" a FreeInfo; TextUtils.equals tolerates a
						// null stype, and any other value leaves mp.object unset by this code
						// while the entry is still kept.
						if (TextUtils.equals(mp.stype, "1")) {
							TaskInfo taskInfo = new TaskInfo();
							taskInfo.id = mObject.optString("id");
							taskInfo.userId = mObject.optString("userId");
							taskInfo.name = mObject.optString("name");
							taskInfo.indId = mObject.optString("indId");
							taskInfo.proId = mObject.optString("proId");
							taskInfo.descrption = mObject
									.optString("descrption");
							taskInfo.bgnTm = mObject.optString("bgnTm");
							taskInfo.endTm = mObject.optString("endTm");
							taskInfo.workSite = mObject.optString("workSite");
							taskInfo.taskValidate = mObject
									.optString("taskValidate");
							taskInfo.personFlag = mObject
									.optString("personFlag");
							taskInfo.amtType = mObject.optString("amtType");
							taskInfo.amt = mObject.optString("amt");
							taskInfo.amtTo = mObject.optString("amtTo");
							taskInfo.payType = mObject.optString("payType");
							taskInfo.payState = mObject.optString("payState");
							taskInfo.state = mObject.optString("state");
							taskInfo.createTm = mObject.optString("createTm");
							taskInfo.updateTm = mObject.optString("updateTm");
							taskInfo.aCount = mObject.optString("aCount");
							taskInfo.applyCount = mObject
									.optString("applyCount");
							taskInfo.userPhoto = mObject
									.optString("userPhoto");
							taskInfo.isCare = mObject.optString("isCare");
							taskInfo.isApply = mObject.optString("isApply");
							taskInfo.level = mObject.optString("level");
							mp.object = taskInfo;
						} else if (TextUtils.equals(mp.stype, "2")) {
							// This branch reads video and seq, which the TaskInfo branch does not,
							// and skips taskValidate, personFlag, amtTo, userPhoto and level.
							FreeInfo freeInfo = new FreeInfo();
							freeInfo.id = mObject.optString("id");
							freeInfo.userId = mObject.optString("userId");
							freeInfo.name = mObject.optString("name");
							freeInfo.indId = mObject.optString("indId");
							freeInfo.proId = mObject.optString("proId");
							freeInfo.descrption = mObject
									.optString("descrption");
							freeInfo.video = mObject.optString("video");
							freeInfo.bgnTm = mObject.optString("bgnTm");
							freeInfo.endTm = mObject.optString("endTm");
							freeInfo.workSite = mObject.optString("workSite");
							freeInfo.amtType = mObject.optString("amtType");
							freeInfo.amt = mObject.optString("amt");
							freeInfo.payType = mObject.optString("payType");
							freeInfo.payState = mObject.optString("payState");
							freeInfo.state = mObject.optString("state");
							freeInfo.seq = mObject.optString("seq");
							freeInfo.createTm = mObject.optString("createTm");
							freeInfo.updateTm = mObject.optString("updateTm");
							freeInfo.aCount = mObject.optString("aCount");
							freeInfo.applyCount = mObject
									.optString("applyCount");
							freeInfo.isCare = mObject.optString("isCare");
							freeInfo.isApply = mObject.optString("isApply");
							mp.object = freeInfo;
						}
						// Exactly one entity is added per array entry, so a parsed list always
						// keeps the array's length and order.
						objects.add(mp);
					}
					reqListSucEvent.objects = objects;
					EventBus.getDefault().post(reqListSucEvent);
				} catch (Exception e) {
					e.printStackTrace();
					WaitPayEvent.ReqListFailEvent reqListFailEvent = new WaitPayEvent.ReqListFailEvent();
					reqListFailEvent.res_code = "-1";
					reqListFailEvent.res_msg = "数据解析失败";
					EventBus.getDefault().post(reqListFailEvent);
				}
			}

			@Override
			public void onFailure(String res_code, String res_msg) {
				WaitPayEvent.ReqListFailEvent reqListFailEvent = new WaitPayEvent.ReqListFailEvent();
				reqListFailEvent.res_code = res_code;
				reqListFailEvent.res_msg = res_msg;
				EventBus.getDefault().post(reqListFailEvent);
			}
		});
	}

}

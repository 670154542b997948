/*
 * Fetches one page from the receive-list endpoint and rebuilds it by hand into a
 * WaitEvaluateEvent.ReqListSucEvent. The request runs off the main thread and sends token,
 * currentPage, state and ustate with a signature; the response's data object supplies paging
 * fields plus an objects array. Each array entry becomes a ReceiveListEntity whose nested object
 * is read as a TaskInfo or FreeInfo depending on stype. Any exception while parsing turns the
 * whole page into a failure event with code "-1", while ApiClient failures keep their own code and
 * message.
 */
package com.beldatec.android.request;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.beldatec.android.event.WaitEvaluateEvent;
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

public class WaitEvaluateHandler extends EventBusSubscriber {
	private static WaitEvaluateHandler instance;

	private WaitEvaluateHandler() {
	}

	@Override
	public void unregister() {
		super.unregister();
	}

	/**
	 * Creates the single instance on the first call and returns the same object on every later
	 * call.
	 */
	public static WaitEvaluateHandler getInstance() {
		if (instance == null) {
			instance = new WaitEvaluateHandler();
		}
		return instance;
	}

	public void onEventBackgroundThread(WaitEvaluateEvent.ReqListEvent event) {
		ApiClient apiClient = new ApiClient();
		// WaitPayHandler sends the same four fields to this same endpoint; the two handlers differ
		// only in the event types they read and post.
		apiClient.setUrl(ApiEndpoints.RECEIVE_LIST_URL);
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", event.token);
		params.put("currentPage", event.currentPage);
		params.put("state", event.state);
		params.put("ustate", event.ustate);
		params.put("sign", SignUtils.buildSign(params));
		apiClient.setJsonBody(new Gson().toJson(params));
		apiClient.postRequest(new ApiClient.ApiCallback() {

			@Override
			public void onSuccess(Call call, String response) {
				// The full response body is logged on every successful call, before any parsing.
				Logger.e("beldatec", "response-------------------\n"+response);
				try {
					JSONObject data = new JSONObject(response)
							.optJSONObject("data");
					WaitEvaluateEvent.ReqListSucEvent reqListSucEvent = new WaitEvaluateEvent.ReqListSucEvent();
					// Paging values stay strings: optString turns a missing key into an empty
					// string and a number into its text, so 3 becomes "3".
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
					// A missing objects array gives null here and array.length() then throws,
					// failing the page rather than delivering an empty list.
					JSONArray array = data.optJSONArray("objects");
					for (int i = 0; i < array.length(); i++) {
						ReceiveListEntity mp = new ReceiveListEntity();
						// Each field re-fetches the same entry with optJSONObject(i); an entry
						// that is not an object yields null and fails the whole page at the first
						// optString.
						mp.id = array.optJSONObject(i).optString("id");
						mp.state = array.optJSONObject(i).optString("state");
						mp.stype = array.optJSONObject(i).optString("stype");
						mp.userId = array.optJSONObject(i).optString("userId");
						mp.ustate = array.optJSONObject(i).optString("ustate");
						mp.createTm = array.optJSONObject(i).optString(
								"createTm");
						JSONObject mObject = array.optJSONObject(
								i).getJSONObject("object");
						// stype picks the type: "1" gives a TaskInfo, "2" a FreeInfo. Any other
						// value, null included since TextUtils.equals accepts null, leaves
						// mp.object unset by this code while the entry is still added.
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
							// For FreeInfo this code reads video and seq, and skips taskValidate,
							// personFlag, amtTo, userPhoto and level, which it reads for TaskInfo.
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
						// One entity is added per array entry whatever its stype, so a parsed list
						// always matches the array's length and order.
						objects.add(mp);
					}
					reqListSucEvent.objects = objects;
					EventBus.getDefault().post(reqListSucEvent);
				} catch (Exception e) {
					e.printStackTrace();
					WaitEvaluateEvent.ReqListFailEvent reqListFailEvent = new WaitEvaluateEvent.ReqListFailEvent();
					reqListFailEvent.res_code = "-1";
					reqListFailEvent.res_msg = "数据解析失败";
					EventBus.getDefault().post(reqListFailEvent);
				}
			}

			@Override
			public void onFailure(String res_code, String res_msg) {
				WaitEvaluateEvent.ReqListFailEvent reqListFailEvent = new WaitEvaluateEvent.ReqListFailEvent();
				reqListFailEvent.res_code = res_code;
				reqListFailEvent.res_msg = res_msg;
				EventBus.getDefault().post(reqListFailEvent);
			}
		});
	}

}

/*
 * Fetches two paged lists, one of tasks and one of free items, each with fixed type and state
 * filters, and relays the result as EventBus events. Each handler runs on an EventBus background
 * thread, signs a map of string parameters, posts it as JSON through ApiClient, and uses Gson to
 * map the response's data object straight onto the success event class. Parse errors and server
 * failures both end in the matching fail event.
 */
package com.beldatec.android.request;

import com.google.gson.Gson;
import com.beldatec.android.event.ConcernEvent;
import com.beldatec.android.api.ApiEndpoints;
import com.beldatec.android.network.ApiClient;
import com.beldatec.android.util.SignUtils;

import okhttp3.Call;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ConcernLogic extends EventBusSubscriber{
	private static ConcernLogic instance;
	
	private ConcernLogic(){}

	public static ConcernLogic getInstance() {
		if (instance==null) {
			instance = new ConcernLogic();
		}
		return instance;
	}
	
	@Override
	public void unregister() {
		super.unregister();
	}

	/**
	 * Only token and currentPage come from the event; currentPage is sent as its decimal string.
	 * The filters taskType 0 and state 1 are fixed here.
	 */
	public void onEventBackgroundThread (ConcernEvent.ConcernTaskListEvent event) {
		ApiClient request = new ApiClient();
		request.setUrl(ApiEndpoints.TASK_USER_LIST_URL);
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", event.token);
		params.put("taskType", "0");
		params.put("state", "1");
		params.put("currentPage", String.valueOf(event.currentPage));
		// Signed over the four parameters above before sign is inserted. Gson then writes all five
		// as one flat JSON object.
		params.put("sign", SignUtils.buildSign(params));
		request.setJsonBody(new Gson().toJson(params));
		request.postRequest(new ApiClient.ApiCallback() {
			@Override
			public void onSuccess(Call call, String response) {
				try {
					JSONObject object = new JSONObject(response);
					// Gson fills the event's fields from the keys of the data object. If data is
					// missing, optJSONObject returns null and toString throws, which the catch
					// turns into the fail event.
					ConcernEvent.ConcernTaskListSucEvent sucEvent = new Gson().fromJson(object.optJSONObject("data").toString(), ConcernEvent.ConcernTaskListSucEvent.class);
					EventBus.getDefault().post(sucEvent);
				} catch (Exception e) {
					e.printStackTrace();
					ConcernEvent.ConcernTaskListFailEvent failEvent = new ConcernEvent.ConcernTaskListFailEvent();
					// -1 flags a local parse failure; codes from the server arrive unchanged
					// through onFailure.
					failEvent.res_code = "-1";
					failEvent.res_msg = "数据解析失败";
					EventBus.getDefault().post(failEvent);
				}
			}
			
			@Override
			public void onFailure(String res_code, String res_msg) {
				ConcernEvent.ConcernTaskListFailEvent failEvent = new ConcernEvent.ConcernTaskListFailEvent();
				failEvent.res_code = res_code;
				failEvent.res_msg = res_msg;
				EventBus.getDefault().post(failEvent);
			}
		});
	}
	
	/**
	 * Same flow as the task list. It sends freeType 0 in place of taskType and uses a different
	 * endpoint, and its result maps onto ConcernFreeListSucEvent.
	 */
	public void onEventBackgroundThread (ConcernEvent.ConcernFreeListEvent event) {
		ApiClient request = new ApiClient();
		request.setUrl(ApiEndpoints.FREE_USER_LIST_URL);
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", event.token);
		params.put("freeType", "0");
		params.put("state", "1");
		params.put("currentPage", String.valueOf(event.currentPage));
		params.put("sign", SignUtils.buildSign(params));
		request.setJsonBody(new Gson().toJson(params));
		request.postRequest(new ApiClient.ApiCallback() {
			@Override
			public void onSuccess(Call call, String response) {
				try {
					JSONObject object = new JSONObject(response);
					ConcernEvent.ConcernFreeListSucEvent sucEvent = new Gson().fromJson(object.optJSONObject("data").toString(), ConcernEvent.ConcernFreeListSucEvent.class);
					EventBus.getDefault().post(sucEvent);
				} catch (Exception e) {
					e.printStackTrace();
					ConcernEvent.ConcernFreeListFailEvent failEvent = new ConcernEvent.ConcernFreeListFailEvent();
					failEvent.res_code = "-1";
					failEvent.res_msg = "数据解析失败";
					EventBus.getDefault().post(failEvent);
				}
			}

			@Override
			public void onFailure(String res_code, String res_msg) {
				ConcernEvent.ConcernFreeListFailEvent failEvent = new ConcernEvent.ConcernFreeListFailEvent();
				failEvent.res_code = res_code;
				failEvent.res_msg = res_msg;
				EventBus.getDefault().post(failEvent);
			}
		});
	}

}

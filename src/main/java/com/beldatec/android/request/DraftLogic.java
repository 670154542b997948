/*
 * Loads paged lists of tasks and of free items for a user and state, and deletes a single task or
 * free item. Each action is triggered by an event delivered on an EventBus background thread.
 * Every handler builds a signed string map, sends it as JSON through ApiClient, and reports back
 * with a success or fail event on the default EventBus. The list handlers use Gson to map the data
 * object onto a DraftEntity. Of the delete handlers, one reports the id taken from the response
 * and the other the id from its own request.
 */
package com.beldatec.android.request;

import com.google.gson.Gson;
import com.beldatec.android.event.DraftEvent;
import com.beldatec.android.model.DraftEntity;
import com.beldatec.android.api.ApiEndpoints;
import com.beldatec.android.network.ApiClient;
import com.beldatec.android.util.Logger;
import com.beldatec.android.util.SignUtils;

import okhttp3.Call;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DraftLogic extends EventBusSubscriber{
	private static DraftLogic instance;
	
	private DraftLogic(){}

	public static DraftLogic getInstance() {
		if (instance==null) {
			instance = new DraftLogic();
		}
		return instance;
	}
	
	@Override
	public void unregister() {
		super.unregister();
	}

	/**
	 * userId and state are passed through unchanged; only currentPage is converted, to its decimal
	 * string.
	 */
	public void onEventBackgroundThread (DraftEvent.ReqTaskDraftEvent event) {
		ApiClient request = new ApiClient();
		request.setUrl(ApiEndpoints.TASK_LIST_URL);
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", event.token);
		params.put("userId", event.userId);
		params.put("state", event.state);
		params.put("currentPage", String.valueOf(event.currentPage));
		// Computed over the four request fields before sign joins the map, so the body carries
		// five fields.
		params.put("sign", SignUtils.buildSign(params));
		request.setJsonBody(new Gson().toJson(params));
		// the token stays out of the log
		Map<String, String> logParams = new HashMap<String, String>(params);
		// Removing the token from a copy leaves params, which was already signed and serialized,
		// untouched.
		logParams.remove("token");
		Logger.print("applog", "任务" + new Gson().toJson(logParams));
		request.postRequest(new ApiClient.ApiCallback() {
			@Override
			public void onSuccess(Call call, String response) {
				try {
					DraftEvent.ReqTaskDraftSucEvent sucEvent = new DraftEvent.ReqTaskDraftSucEvent();
					JSONObject object = new JSONObject(response);
					// Gson fills DraftEntity from the keys of the data object.
					sucEvent.draftEntity = new Gson().fromJson(object.optJSONObject("data").toString(), DraftEntity.class);
					EventBus.getDefault().post(sucEvent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(String res_code, String res_msg) {
				DraftEvent.ReqTaskDraftFailEvent failEvent = new DraftEvent.ReqTaskDraftFailEvent();
				failEvent.res_code = res_code;
				failEvent.res_msg = res_msg;
				EventBus.getDefault().post(failEvent);
			}
		});
	}
	
	/**
	 * Same parameters and flow as the task list, sent to the free-item list endpoint. The result
	 * comes back as ReqFreeDraftSucEvent.
	 */
	public void onEventBackgroundThread (DraftEvent.ReqFreeDraftEvent event) {
		ApiClient request = new ApiClient();
		request.setUrl(ApiEndpoints.FREE_LIST_URL);
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", event.token);
		params.put("userId", event.userId);
		params.put("state", event.state);
		params.put("currentPage", String.valueOf(event.currentPage));
		params.put("sign", SignUtils.buildSign(params));
		request.setJsonBody(new Gson().toJson(params));
		request.postRequest(new ApiClient.ApiCallback() {
			@Override
			public void onSuccess(Call call, String response) {
				try {
					DraftEvent.ReqFreeDraftSucEvent sucEvent = new DraftEvent.ReqFreeDraftSucEvent();
					JSONObject object = new JSONObject(response);
					sucEvent.draftEntity = new Gson().fromJson(object.optJSONObject("data").toString(), DraftEntity.class);
					EventBus.getDefault().post(sucEvent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(String res_code, String res_msg) {
				DraftEvent.ReqFreeDraftFailEvent failEvent = new DraftEvent.ReqFreeDraftFailEvent();
				failEvent.res_code = res_code;
				failEvent.res_msg = res_msg;
				EventBus.getDefault().post(failEvent);
			}
		});
	}

	/**
	 * Deletes one task by taId; the sign covers only token and taId.
	 */
	public void onEventBackgroundThread (DraftEvent.DeleteTaskDraftEvent event) {
		ApiClient request = new ApiClient();
		request.setUrl(ApiEndpoints.DELETE_TASK_URL);
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", event.token);
		params.put("taId", event.taId);
		params.put("sign", SignUtils.buildSign(params));
		request.setJsonBody(new Gson().toJson(params));

		request.postRequest(new ApiClient.ApiCallback() {
			@Override
			public void onSuccess(Call call, String response) {
				try {
					DraftEvent.DeleteTaskDraftSucEvent sucEvent = new DraftEvent.DeleteTaskDraftSucEvent();
					JSONObject object = new JSONObject(response);
					// The data field is read as plain text and passed on as taskId. optString
					// gives an empty string when data is absent, so such a reply still posts the
					// success event.
					sucEvent.taskId = object.optString("data");
					EventBus.getDefault().post(sucEvent);
				} catch (Exception e) {
					e.printStackTrace();
					DraftEvent.DeleteTaskDraftFailEvent failEvent = new DraftEvent.DeleteTaskDraftFailEvent();
					failEvent.res_code = "-1";
					// -1 marks a local parse failure, as distinct from codes passed through by
					// onFailure.
					failEvent.res_msg = "数据解析失败";
					EventBus.getDefault().post(failEvent);
				}
			}

			@Override
			public void onFailure(String res_code, String res_msg) {
				DraftEvent.DeleteTaskDraftFailEvent failEvent = new DraftEvent.DeleteTaskDraftFailEvent();
				failEvent.res_code = res_code;
				failEvent.res_msg = res_msg;
				EventBus.getDefault().post(failEvent);
			}
		});
	}

	/**
	 * deleteEvent is final so the anonymous callback can read freeId after the request returns.
	 */
	public void onEventBackgroundThread(final DraftEvent.DeleteFreeDraftEvent deleteEvent) {
		ApiClient request = new ApiClient();
		request.setUrl(ApiEndpoints.DELETE_FREE_URL);
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", deleteEvent.token);
		// The request key is frId, while the value comes from the event field freeId.
		params.put("frId", deleteEvent.freeId);
		params.put("sign", SignUtils.buildSign(params));
		request.setJsonBody(new Gson().toJson(params));

		request.postRequest(new ApiClient.ApiCallback() {
			@Override
			public void onSuccess(Call call, String response) {
				// The response body is not read. Success is reported with the id from the request
				// event.
				DraftEvent.DeleteFreeDraftSucEvent sucEvent = new DraftEvent.DeleteFreeDraftSucEvent();
				sucEvent.freeId = deleteEvent.freeId;
				EventBus.getDefault().post(sucEvent);
			}

			@Override
			public void onFailure(String res_code, String res_msg) {
				DraftEvent.DeleteFreeDraftFailEvent failEvent = new DraftEvent.DeleteFreeDraftFailEvent();
				failEvent.res_code = res_code;
				failEvent.res_msg = res_msg;
				EventBus.getDefault().post(failEvent);
			}
		});
	}
}

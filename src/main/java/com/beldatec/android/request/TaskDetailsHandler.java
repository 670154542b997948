/*
 * Serves two requests from EventBus: loading one task's details along with the caller's position,
 * and changing a task's follow state through the task-operation endpoint. Each handler runs off
 * the main thread, signs its parameters, sends them as a JSON object string, and answers with a
 * success or failure event on the default bus. The details success event carries a TaskInfo parsed
 * by Gson from the response's data object, while the follow success event carries nothing.
 * ApiClient failures pass on their code and message; local parsing errors report code "-1".
 */
package com.beldatec.android.request;

import com.google.gson.Gson;
import com.beldatec.android.event.TaskDetailsEvent;
import com.beldatec.android.model.TaskInfo;
import com.beldatec.android.network.ApiClient;
import okhttp3.Call;
import com.beldatec.android.api.ApiEndpoints;
import com.beldatec.android.util.SignUtils;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class TaskDetailsHandler extends EventBusSubscriber {
	private static TaskDetailsHandler instance;

	private TaskDetailsHandler() {
	}

	@Override
	public void unregister() {
		super.unregister();
	}

	/**
	 * Creates the single instance on the first call and returns that same object on later calls.
	 */
	public static TaskDetailsHandler getInstance() {
		if (instance == null) {
			instance = new TaskDetailsHandler();
		}
		return instance;
	}

	public void onEventBackgroundThread(TaskDetailsEvent.ReqTaskDetailsEvent event) {
		ApiClient apiClient = new ApiClient();
		apiClient.setUrl(ApiEndpoints.GET_TASK_BY_ID_URL);
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", event.token);
		params.put("taId", event.taId);
		// Latitude goes out as pointX and longitude as pointY, both turned into text by
		// String.valueOf.
		params.put("pointX", String.valueOf(event.latitude));
		params.put("pointY", String.valueOf(event.longitude));
		// The signature is built from the map as filled so far, so it has to be the last entry; a
		// key added after this line would be sent but not passed to buildSign.
		params.put("sign", SignUtils.buildSign(params));
		apiClient.setJsonBody(new JSONObject(params).toString());
		apiClient.postRequest(new ApiClient.ApiCallback() {

			@Override
			public void onSuccess(Call call, String response) {
				try {
					TaskDetailsEvent.ReqTaskDetailsSucEvent sucEvent = new TaskDetailsEvent.ReqTaskDetailsSucEvent();
					JSONObject data = new JSONObject(response)
							.optJSONObject("data");
					sucEvent.ti = new Gson().fromJson(
							data.toString(), TaskInfo.class);
					EventBus.getDefault().post(sucEvent);
				} catch (Exception e) {
					TaskDetailsEvent.ReqTaskDetailsFailEvent failEvent = new TaskDetailsEvent.ReqTaskDetailsFailEvent();
					failEvent.res_code = "-1";
					failEvent.res_msg = "数据解析失败";
					EventBus.getDefault().post(failEvent);
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(String res_code, String res_msg) {
				TaskDetailsEvent.ReqTaskDetailsFailEvent failEvent = new TaskDetailsEvent.ReqTaskDetailsFailEvent();
				failEvent.res_code = res_code;
				failEvent.res_msg = res_msg;
				EventBus.getDefault().post(failEvent);
			}
		});
	}
	
	public void onEventBackgroundThread(TaskDetailsEvent.ReqTaskFollowEvent event) {
		ApiClient apiClient = new ApiClient();
		apiClient.setUrl(ApiEndpoints.OPERATE_TASK_URL);
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", event.token);
		params.put("taId", event.taId);
		params.put("taskType", event.taskType);
		params.put("state", event.state);
		params.put("sign", SignUtils.buildSign(params));
		apiClient.setJsonBody(new JSONObject(params).toString());
		apiClient.postRequest(new ApiClient.ApiCallback() {

			@Override
			public void onSuccess(Call call, String response) {
				try {
					// The response body is not read; a completed call is enough to report success.
					TaskDetailsEvent.ReqTaskFollowSucEvent sucEvent = new TaskDetailsEvent.ReqTaskFollowSucEvent();
					EventBus.getDefault().post(sucEvent);
				} catch (Exception e) {
					e.printStackTrace();
					TaskDetailsEvent.ReqTaskFollowFailEvent failEvent = new TaskDetailsEvent.ReqTaskFollowFailEvent();
					failEvent.res_code = "-1";
					failEvent.res_msg = "数据解析失败";
					EventBus.getDefault().post(failEvent);
				}
			}

			@Override
			public void onFailure(String res_code, String res_msg) {
				TaskDetailsEvent.ReqTaskFollowFailEvent failEvent = new TaskDetailsEvent.ReqTaskFollowFailEvent();
				failEvent.res_code = res_code;
				failEvent.res_msg = res_msg;
				EventBus.getDefault().post(failEvent);
			}
		});
	}

}

/*
 * Turns a TaskApplyEvent into a signed JSON POST to the task-operation endpoint and reports the
 * result on the default EventBus. EventBus delivers the event off the main thread, and only while
 * the single instance from getInstance is registered. The ApiClient callback then posts either a
 * success event with no payload or a failure event carrying ApiClient's code and message.
 */
package com.beldatec.android.request;

import com.google.gson.Gson;
import com.beldatec.android.event.TaskApplyEvent;
import com.beldatec.android.network.ApiClient;
import okhttp3.Call;
import com.beldatec.android.api.ApiEndpoints;
import com.beldatec.android.util.SignUtils;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

/**
 * 申请请求
 * 
 */

public class TaskApplyHandler extends EventBusSubscriber {
	private static TaskApplyHandler instance;
	private TaskApplyHandler() {
	}
	@Override
	public void unregister() {
		super.unregister();
	}
	public static TaskApplyHandler getInstance() {
		if (instance == null) {
			instance = new TaskApplyHandler();
		}
		return instance;
	}
	public void onEventBackgroundThread(TaskApplyEvent event) {
		ApiClient apiClient = new ApiClient();
		apiClient.setUrl(ApiEndpoints.OPERATE_TASK_URL);
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", event.token);
		params.put("taId", event.taId);
		// The amount is parsed as a float and truncated toward zero, so "12.7" is sent as "12" and
		// "-3.9" as "-3"; a null or non-numeric amt throws here, before any request is made.
		params.put("amt", (int)(Float.parseFloat(event.amt))+"");
		params.put("state", event.state);
		params.put("taskType", event.taskType);
		params.put("sign", SignUtils.buildSign(params));
		apiClient.setJsonBody(new Gson().toJson(params));
		apiClient.postRequest(new ApiClient.ApiCallback() {

			@Override
			public void onSuccess(Call call, String response) {
				TaskApplyEvent.TaskApplySucEvent sucEvent = new TaskApplyEvent.TaskApplySucEvent();
				EventBus.getDefault().post(sucEvent);
			}

			@Override
			public void onFailure(String res_code, String res_msg) {
				TaskApplyEvent.TaskApplyFailEvent failEvent = new TaskApplyEvent.TaskApplyFailEvent();
				failEvent.res_code = res_code;
				failEvent.res_msg = res_msg;
				EventBus.getDefault().post(failEvent);
			}
		});
	}
}

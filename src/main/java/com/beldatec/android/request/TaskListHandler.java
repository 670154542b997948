/*
 * Handles three task actions arriving on EventBus: fetching a filtered, paged task list, changing
 * a task's follow state, and applying to a task at once. Each handler runs off the main thread,
 * builds a signed parameter map, posts it as Gson JSON and replies with a matching success or
 * failure event on the default bus. The follow and apply requests go to the same task-operation
 * endpoint that the other handlers use, with token, taId, state and taskType taken from the
 * caller's event.
 */
package com.beldatec.android.request;

import com.google.gson.Gson;
import com.beldatec.android.event.TaskFollowEvent;
import com.beldatec.android.event.TaskListEvent;
import com.beldatec.android.model.TaskListEntity;
import com.beldatec.android.network.ApiClient;
import okhttp3.Call;
import com.beldatec.android.api.ApiEndpoints;
import com.beldatec.android.util.SignUtils;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 任务列表
 * 
 */

public class TaskListHandler extends EventBusSubscriber {
	private static TaskListHandler instance;

	private TaskListHandler() {
	}

	@Override
	public void unregister() {
		super.unregister();
	}

	/**
	 * Creates the single instance on the first call and hands back the same object afterwards.
	 */
	public static TaskListHandler getInstance() {
		if (instance == null) {
			instance = new TaskListHandler();
		}
		return instance;
	}

	public void onEventBackgroundThread(TaskListEvent.ReqTaskListEvent event) {
		ApiClient apiClient = new ApiClient();
		apiClient.setUrl(ApiEndpoints.TASK_LIST_URL);
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", event.token);
		params.put("payState", event.payState);
		params.put("timeNum", event.timeNum);
		params.put("level", event.level);
		params.put("pointXY", event.pointXY);
		params.put("state", event.state);
		params.put("indId", event.indId);
		params.put("proId", event.proId);
		params.put("personFlag", event.personFlag);
		// currentPage is turned into text by concatenation, the only value in this map that is not
		// put in as a string directly.
		params.put("currentPage", event.currentPage + "");
		params.put("pointX", event.pointX);
		params.put("pointY", event.pointY);
		// juli is filled from pointXY, so it always carries the same value as the pointXY key.
		params.put("juli", event.pointXY);
		params.put("sign", SignUtils.buildSign(params));
		apiClient.setJsonBody(new Gson().toJson(params));
		apiClient.postRequest(new ApiClient.ApiCallback() {

			@Override
			public void onSuccess(Call call, String response) {
				try {
					TaskListEvent.ReqTaskListSucEvent reqListSucEvent = new TaskListEvent.ReqTaskListSucEvent();
					reqListSucEvent.entity = new Gson()
							.fromJson(new JSONObject(response)
									.optString("data"), TaskListEntity.class);
					EventBus.getDefault().post(reqListSucEvent);
				} catch (Exception e) {
					e.printStackTrace();
					TaskListEvent.ReqTaskListFailEvent reqListFailEvent = new TaskListEvent.ReqTaskListFailEvent();
					reqListFailEvent.res_code = "-1";
					reqListFailEvent.res_msg = "数据解析失败";
					EventBus.getDefault().post(reqListFailEvent);
				}
			}

			@Override
			public void onFailure(String res_code, String res_msg) {
				TaskListEvent.ReqTaskListFailEvent reqListFailEvent = new TaskListEvent.ReqTaskListFailEvent();
				reqListFailEvent.res_code = res_code;
				reqListFailEvent.res_msg = res_msg;
				EventBus.getDefault().post(reqListFailEvent);
			}
		});
	}

	/**
	 * The event is final so the callback can copy its taId and state into the success event,
	 * letting subscribers tell which task changed and to what state.
	 */
	public void onEventBackgroundThread(final TaskFollowEvent followEvent) {
		ApiClient apiClient = new ApiClient();
		apiClient.setUrl(ApiEndpoints.OPERATE_TASK_URL);
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", followEvent.token);
		params.put("taId", followEvent.taId);
		params.put("state", followEvent.state);
		params.put("taskType", followEvent.taskType);
		params.put("sign", SignUtils.buildSign(params));
		apiClient.setJsonBody(new Gson().toJson(params));
		apiClient.postRequest(new ApiClient.ApiCallback() {

			@Override
			public void onSuccess(Call call, String response) {
				TaskFollowEvent.TaskFollowSucEvent followSucEvent = new TaskFollowEvent.TaskFollowSucEvent();
				followSucEvent.taId = followEvent.taId;
				followSucEvent.state = followEvent.state;
				EventBus.getDefault().post(followSucEvent);
			}

			@Override
			public void onFailure(String res_code, String res_msg) {
				TaskFollowEvent.TaskFollowFailEvent followFailEvent = new TaskFollowEvent.TaskFollowFailEvent();
				followFailEvent.res_code = res_code;
				followFailEvent.res_msg = res_msg;
				EventBus.getDefault().post(followFailEvent);
			}
		});
	}

	/**
	 * Same request shape as the follow handler, but its success event carries no task id or state.
	 */
	public void onEventBackgroundThread(final TaskListEvent.ImmediatelyApplyEvent applyEvent) {
		ApiClient apiClient = new ApiClient();
		apiClient.setUrl(ApiEndpoints.OPERATE_TASK_URL);
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", applyEvent.token);
		params.put("taId", applyEvent.taId);
		params.put("state", applyEvent.state);
		params.put("taskType", applyEvent.taskType);
		params.put("sign", SignUtils.buildSign(params));
		apiClient.setJsonBody(new Gson().toJson(params));
		apiClient.postRequest(new ApiClient.ApiCallback() {

			@Override
			public void onSuccess(Call call, String response) {
				TaskListEvent.ImmediatelyApplySucEvent applySucEvent = new TaskListEvent.ImmediatelyApplySucEvent();
				EventBus.getDefault().post(applySucEvent);
			}

			@Override
			public void onFailure(String res_code, String res_msg) {
				TaskListEvent.ImmediatelyApplyFailEvent applyFailEvent = new TaskListEvent.ImmediatelyApplyFailEvent();
				applyFailEvent.res_code = res_code;
				applyFailEvent.res_msg = res_msg;
				EventBus.getDefault().post(applyFailEvent);
			}
		});
	}

}

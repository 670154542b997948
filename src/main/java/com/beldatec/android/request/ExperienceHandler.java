/*
 * Handles the user's experience record: one event fetches it and maps five fields of the reply's
 * data object onto a success event, and the other submits an edited record. Both sign their
 * parameters with SignUtils before adding sign, POST the Gson-serialized body and report through
 * the default EventBus. An exception while building the success event becomes a failure event with
 * code -1.
 */
package com.beldatec.android.request;

import com.google.gson.Gson;
import com.beldatec.android.event.ExperienceEvent;
import com.beldatec.android.model.UserExperience;
import okhttp3.Call;
import com.beldatec.android.api.ApiEndpoints;
import com.beldatec.android.network.ApiClient;
import com.beldatec.android.util.Logger;
import com.beldatec.android.util.SignUtils;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ExperienceHandler extends EventBusSubscriber {

	/**
	 * Shared lazily created instance; the private constructor leaves getInstance as the only
	 * entry.
	 */
	private static ExperienceHandler instance;

	private ExperienceHandler() {
	}

	public static ExperienceHandler getInstance() {
		if (instance == null) {
			instance = new ExperienceHandler();
		}
		return instance;
	}

	@Override
	public void unregister() {
		super.unregister();
	}


	/**
	 * 请求我的经历
	 *
	 * @param e
	 */
	public void onEventBackgroundThread(final ExperienceEvent.ReqMyExperienceEvent e) {
		final ApiClient client = new ApiClient();
		client.setUrl(ApiEndpoints.GET_USER_EXPERIENCE_URL);

		Map<String, String> params = new HashMap<>();
		params.put("token", e.token);

		// The token is the only signed input here; sign is added afterwards so it is not part of
		// its own input.
		String sign = SignUtils.buildSign(params);
		params.put("sign", sign);

		Gson gson = new Gson();
		String strEntity = gson.toJson(params);
		client.setJsonBody(strEntity);

		client.postRequest(new ApiClient.ApiCallback() {
			@Override
			public void onSuccess(Call reqCall, String response) {

				try {
					ExperienceEvent.ReqMyExperienceSucEvent sucEvent = new ExperienceEvent.ReqMyExperienceSucEvent();

					// A reply without a data object makes the next line throw, which lands in the
					// catch below and becomes a -1 failure event.
					JSONObject data = new JSONObject(response).optJSONObject("data");

					sucEvent.position = data.optString("position");
					sucEvent.indId = data.optString("indId");
					sucEvent.monIncome = data.optString("monIncome");
					sucEvent.education = data.optString("education");
					sucEvent.certificateUrl = data.optString("certificateUrl");

					EventBus.getDefault().post(sucEvent);
				} catch (Exception ex) {
					ex.printStackTrace();

					ExperienceEvent.ReqMyExperienceFailEvent error = new ExperienceEvent.ReqMyExperienceFailEvent();
					// -1 marks a failure found while handling the reply here, while onFailure
					// passes through the client's own code.
					error.res_code = "-1";
					error.res_msg = "数据解析失败";
					EventBus.getDefault().post(error);
				}
			}

			@Override
			public void onFailure(String errorCode, String errorMsg) {

				ExperienceEvent.ReqMyExperienceFailEvent error = new ExperienceEvent.ReqMyExperienceFailEvent();
				error.res_code = errorCode;
				error.res_msg = errorMsg;
				EventBus.getDefault().post(error);
			}
		});
	}

	/**
	 * 提交我的经历
	 *
	 * @param e
	 */
	public void onEventBackgroundThread(final ExperienceEvent.UpdateMyExperienceEvent e) {
		final ApiClient client = new ApiClient();
		client.setUrl(ApiEndpoints.ADD_USER_EXPERIENCE_URL);

		Map<String, String> map = new HashMap<>();
		map.put("token", e.token);

		// Copies the six edit fields into a UserExperience so Gson can nest them as an object in
		// the request body.
		UserExperience userExperience = new UserExperience();
		userExperience.workTm = e.workTm;
		userExperience.position = e.position;
		userExperience.indId = e.indId;
		userExperience.monIncome = e.monIncome;
		userExperience.education = e.education;
		userExperience.certificateUrl = e.certificateUrl;

		// The signature covers the toString text of userExperience, while the body sent below
		// carries the same object as nested JSON produced by Gson.
		map.put("userExperience", userExperience.toString());

		Logger.e("beldatec",userExperience.toString());

		String sign = SignUtils.buildSign(map);

		// A second map of Object values is needed because the body nests userExperience as a JSON
		// object rather than a string.
		Map<String, Object> params = new HashMap<>();
		params.put("token", e.token);
		params.put("userExperience", userExperience);
		params.put("sign", sign);

		Gson gson = new Gson();
		String strEntity = gson.toJson(params);
		client.setJsonBody(strEntity);

		client.postRequest(new ApiClient.ApiCallback() {
			@Override
			public void onSuccess(Call httpCall, String response) {
				try {
					// No response data is read; the success event is posted as soon as the call
					// reports success.
					final ExperienceEvent.UpdateMyExperienceSucEvent e = new ExperienceEvent.UpdateMyExperienceSucEvent();

					EventBus.getDefault().post(e);
				} catch (Exception ex) {
					ex.printStackTrace();

					ExperienceEvent.UpdateMyExperienceFailEvent error = new ExperienceEvent.UpdateMyExperienceFailEvent();
					error.res_code = "-1";
					error.res_msg = "数据解析失败";
					EventBus.getDefault().post(error);
				}
			}

			@Override
			public void onFailure(String errorCode, String errorMsg) {

				ExperienceEvent.UpdateMyExperienceFailEvent error = new ExperienceEvent.UpdateMyExperienceFailEvent();
				error.res_code = errorCode;
				error.res_msg = errorMsg;
				EventBus.getDefault().post(error);
			}
		});
	}

}

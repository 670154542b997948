/*
 * Sends the two registration steps as signed JSON POSTs: requesting an SMS code for a mobile
 * number and type, then registering with mobile, code and password. Each outcome is posted to the
 * default EventBus as a success or failure event.
 */
package com.beldatec.android.request;

import com.google.gson.Gson;
import com.beldatec.android.event.RegistEvent;
import okhttp3.Call;
import com.beldatec.android.api.ApiEndpoints;
import com.beldatec.android.network.ApiClient;
import com.beldatec.android.util.SignUtils;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

public class RegistHandler extends EventBusSubscriber {

	/**
	 * Lazily created shared instance; the constructor is private.
	 */
	private static RegistHandler instance;

	private RegistHandler() {
	}

	public static RegistHandler getInstance() {
		if (instance == null) {
			instance = new RegistHandler();
		}
		return instance;
	}

	@Override
	public void unregister() {
		super.unregister();
	}

	/**
	 * 验证码
	 */
	public void onEventBackgroundThread(RegistEvent.ReqSMSCodeEvent e) {
		final ApiClient client = new ApiClient();
		client.setUrl(ApiEndpoints.SEND_CODE_URL);

		Map<String, String> params = new HashMap<>();
		params.put("mobile", e.mobile);
		params.put("type", e.type);

		// mobile and type are signed before sign is added, so the sign never covers itself.
		String sign = SignUtils.buildSign(params);
		params.put("sign", sign);

		Gson gson = new Gson();
		String strEntity = gson.toJson(params);
		client.setJsonBody(strEntity);

		client.postRequest(new ApiClient.ApiCallback() {
			@Override
			public void onSuccess(Call reqCall, String response) {

				// The code-request reply is not read; only success or failure is reported.
				RegistEvent.ReqSMSCodeSucEvent sucEvent = new RegistEvent.ReqSMSCodeSucEvent();

				EventBus.getDefault().post(sucEvent);
			}

			@Override
			public void onFailure(String errorCode, String errorMsg) {

				RegistEvent.ReqSMSCodeFailEvent error = new RegistEvent.ReqSMSCodeFailEvent();
				error.res_code = errorCode;
				error.res_msg = errorMsg;
				EventBus.getDefault().post(error);
			}
		});
	}

	/**
	 * 注册
	 */
	public void onEventBackgroundThread(RegistEvent.ReqRegistEvent e) {
		final ApiClient client = new ApiClient();
		client.setUrl(ApiEndpoints.REGISTER_URL);

		Map<String, String> params = new HashMap<>();
		params.put("mobile", e.mobile);
		params.put("code", e.code);
		params.put("password", e.password);

		String sign = SignUtils.buildSign(params);
		params.put("sign", sign);

		Gson gson = new Gson();
		String strEntity = gson.toJson(params);
		client.setJsonBody(strEntity);

		client.postRequest(new ApiClient.ApiCallback() {
			@Override
			public void onSuccess(Call reqCall, String response) {

				// Unlike the other handlers here, the whole reply is mapped by Gson onto the
				// success event, so its fields are filled from JSON keys with matching names.
				RegistEvent.ReqRegistSucEvent sucEvent = new Gson().fromJson(response, RegistEvent.ReqRegistSucEvent.class);

				EventBus.getDefault().post(sucEvent);
			}

			@Override
			public void onFailure(String errorCode, String errorMsg) {

				RegistEvent.ReqRegistFailEvent error = new RegistEvent.ReqRegistFailEvent();
				// Error code and message from the client pass through unchanged.
				error.res_code = errorCode;
				error.res_msg = errorMsg;
				EventBus.getDefault().post(error);
			}
		});
	}

}

/*
 * Resets the password for a mobile number by posting mobile, code, type and password as a signed
 * JSON body. It then posts either a data-free success event or a failure event carrying the
 * client's code and message on the default EventBus.
 */
package com.beldatec.android.request;

import com.google.gson.Gson;
import com.beldatec.android.event.RetrievePasswdEvent;
import okhttp3.Call;
import com.beldatec.android.api.ApiEndpoints;
import com.beldatec.android.network.ApiClient;
import com.beldatec.android.util.SignUtils;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

public class RetrievePasswdHandler extends EventBusSubscriber {

	/**
	 * Lazily created shared instance reached through getInstance.
	 */
	private static RetrievePasswdHandler instance;

	private RetrievePasswdHandler() {
	}

	public static RetrievePasswdHandler getInstance() {
		if (instance == null) {
			instance = new RetrievePasswdHandler();
		}
		return instance;
	}

	@Override
	public void unregister() {
		super.unregister();
	}

	/*
	 * 找回密码（修改密码）
	 */
	public void onEventBackgroundThread(RetrievePasswdEvent.ReqRetrievePasswdEvent e) {

		final ApiClient client = new ApiClient();
		client.setUrl(ApiEndpoints.UPDATE_PASSWORD_URL);

		Map<String, String> params = new HashMap<>();
		params.put("mobile", e.mobile);
		params.put("code", e.code);
		params.put("type", e.type);
		params.put("password", e.password);

		// All four fields are signed first; sign is added after so it is not part of its own
		// input.
		String sign = SignUtils.buildSign(params);
		params.put("sign", sign);

		Gson gson = new Gson();
		String strEntity = gson.toJson(params);
		client.setJsonBody(strEntity);

		client.postRequest(new ApiClient.ApiCallback() {
			@Override
			public void onSuccess(Call reqCall, String response) {

				// The reply body is not read; reaching onSuccess is the whole success condition.
				RetrievePasswdEvent.ReqRetrievePasswdSucEvent sucEvent = new RetrievePasswdEvent.ReqRetrievePasswdSucEvent();

				EventBus.getDefault().post(sucEvent);
			}

			@Override
			public void onFailure(String errorCode, String errorMsg) {

				RetrievePasswdEvent.ReqRetrievePasswdFailEvent error = new RetrievePasswdEvent.ReqRetrievePasswdFailEvent();
				error.res_code = errorCode;
				error.res_msg = errorMsg;
				EventBus.getDefault().post(error);
			}
		});

	}

}

/*
 * Submits user feedback as a signed request carrying the token and a feedback object. The outcome
 * is reported as a success or failure event on the default EventBus. The singleton holds no state,
 * and each event gets its own ApiClient and request.
 */
package com.beldatec.android.request;

import com.google.gson.Gson;
import com.beldatec.android.event.FeedbackEvent;
import com.beldatec.android.api.ApiEndpoints;
import com.beldatec.android.network.ApiClient;
import com.beldatec.android.network.ApiClient.ApiCallback;
import com.beldatec.android.util.SignUtils;

import de.greenrobot.event.EventBus;

import okhttp3.Call;

import java.util.HashMap;
import java.util.Map;

/**
 * 意见反馈处理类
 */
public class FeedbackService extends EventBusSubscriber {

	private static FeedbackService instance = null;

	public static FeedbackService getInstance() {
		if (instance == null)
			instance = new FeedbackService();
		return instance;
	}

	private FeedbackService() {
	}

	@Override
	public void unregister() {
		super.unregister();
	}

	public void onEventBackgroundThread(final FeedbackEvent event) {
		ApiClient client = new ApiClient();
		client.setUrl(ApiEndpoints.ADVISE_URL);
		// 签名按 userAdvise 的摘要计算，请求体中放完整的 userAdvise 对象
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", event.token);
		// getAdviseMd5 is called on event.userAdvise, so a null userAdvise throws here, before any
		// request is made.
		params.put("userAdvise",event.userAdvise.getAdviseMd5());
		String sign = SignUtils.buildSign(params);
		
		// params only feeds the signature and is never sent. bodyParams carries the body, so
		// userAdvise goes out as a nested object while the sign still covers only its digest
		// string.
		Map<String, Object> bodyParams = new HashMap<String, Object>();
		bodyParams.put("token", event.token);
		bodyParams.put("userAdvise",event.userAdvise);
		bodyParams.put("sign",sign);
		
		Gson g = new Gson();
		// Gson serializes userAdvise by reflection into a nested JSON object, so the body looks
		// like {"token":…,"userAdvise":{…},"sign":…}.
		String json = g.toJson(bodyParams);
		client.setJsonBody(json);
		client.postRequest(new ApiCallback() {
			
			@Override
			public void onSuccess(Call call, String response) {
				// The response body is ignored, and the success event carries no data.
				FeedbackEvent.FeedbackSucEvent event  = new FeedbackEvent.FeedbackSucEvent();
				EventBus.getDefault().post(event);
			}
			
			@Override
			public void onFailure(String err_code, String err_msg) {
				FeedbackEvent.FeedbackFailEvent event  = new FeedbackEvent.FeedbackFailEvent();
				event.res_code = err_code;
				event.res_msg = err_msg;
				EventBus.getDefault().post(event);
			}
		});
	}
}

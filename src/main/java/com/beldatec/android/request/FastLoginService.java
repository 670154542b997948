/*
 * Handles the two steps of code-based login: it asks the server for a verification code, then logs
 * in with the mobile number and that code. Each handler is an EventBus subscriber method. It
 * builds a signed parameter map, posts the map as JSON through a fresh ApiClient, and reports the
 * outcome by posting a success or failure event on the default EventBus. Apart from the lazily
 * created singleton, the class keeps no state.
 */
package com.beldatec.android.request;

import com.google.gson.Gson;
import com.beldatec.android.event.FastLoginEvent;
import com.beldatec.android.api.ApiEndpoints;
import com.beldatec.android.network.ApiClient;
import com.beldatec.android.network.ApiClient.ApiCallback;
import com.beldatec.android.util.SignUtils;

import de.greenrobot.event.EventBus;

import okhttp3.Call;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 快速登录处理类
 */
public class FastLoginService extends EventBusSubscriber {

	private static FastLoginService instance = null;

	/**
	 * Creates the single instance on the first call; every later call returns that same object.
	 */
	public static FastLoginService getInstance() {
		if (instance == null)
			instance = new FastLoginService();
		return instance;
	}

	private FastLoginService() {
	}

	@Override
	public void unregister() {
		super.unregister();
	}

	//发送获取验证码
	public void onEventBackgroundThread(final FastLoginEvent.GetAuthcodeEvent event){
		ApiClient client = new ApiClient();
		client.setUrl(ApiEndpoints.SEND_CODE_URL);
		
		Map<String, String> params = new HashMap<String, String>();
		
		params.put("mobile", event.mobile);
		params.put("type", event.type);
		// The sign covers only mobile and type. It is added afterwards, so it is not part of its
		// own input.
		String sign = SignUtils.buildSign(params);
		params.put("sign", sign);
		
		Gson g = new Gson();
		// Gson turns the String map into a flat JSON object of mobile, type and sign. Key order
		// follows the HashMap's iteration order.
		String json = g.toJson(params);
		
		client.setJsonBody(json);
		client.postRequest(new ApiCallback() {
			
			@Override
			public void onSuccess(Call call, String response) {
				// The response body is ignored, so subscribers learn only that the code request
				// succeeded.
				FastLoginEvent.GetAuthcodeSucEvent event = new FastLoginEvent.GetAuthcodeSucEvent();		
				EventBus.getDefault().post(event);
			}

			@Override
			public void onFailure(String err_code, String err_msg) {
				FastLoginEvent.GetAuthcodeFailEvent event = new FastLoginEvent.GetAuthcodeFailEvent();
				event.res_code = err_code;
				event.res_msg = err_msg;
				EventBus.getDefault().post(event);
			}
		});
	}

	//发送快速登陆
	public void onEventBackgroundThread(final FastLoginEvent event) {
		ApiClient client = new ApiClient();
		// Same flow as the code request, except that the sign covers mobile and code, and
		// org.json's JSONObject builds the body instead of Gson.
		client.setUrl(ApiEndpoints.FAST_LOGIN_URL);
		
		Map<String, String> params = new HashMap<String, String>();
		
		params.put("mobile", event.mobile);
		params.put("code", event.code);
		String sign = SignUtils.buildSign(params);
		params.put("sign", sign);
		
		JSONObject json = new JSONObject(params);
			
		client.setJsonBody(json.toString());
		client.postRequest(new ApiCallback() {
			
			@Override
			public void onSuccess(Call call, String response) {
				// Gson maps the whole response onto FastLoginSucEvent by matching field names, so
				// the event's fields must match the response keys.
				FastLoginEvent.FastLoginSucEvent event = new Gson()
				.fromJson(response,FastLoginEvent.FastLoginSucEvent.class);
				EventBus.getDefault().post(event);
				
			}
			@Override
			public void onFailure(String err_code, String err_msg) {
				FastLoginEvent.FastLoginFailEvent event = new FastLoginEvent.FastLoginFailEvent();
				// Server or transport errors pass their code and message through unchanged.
				event.res_code = err_code;
				event.res_msg = err_msg;
				EventBus.getDefault().post(event);
			}
			
		});
	}

}

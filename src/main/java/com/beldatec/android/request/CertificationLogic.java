/*
 * Handles identity-certification calls off the caller's thread: a query or submit event arrives
 * from EventBus, a signed JSON POST goes out through ApiClient, and the reply comes back as a
 * success or fail event on the default EventBus. One lazily created instance is shared through
 * getInstance. Both handlers compute the sign from a map of string parameters before the sign
 * itself is added. The submit handler then sends a separate body that carries the entity as an
 * object. The query handler strips the time part that the submit handler appends to the card end
 * date.
 */
package com.beldatec.android.request;

import com.google.gson.Gson;
import com.beldatec.android.event.CertificationEvent;
import com.beldatec.android.model.UserIdentification;
import com.beldatec.android.api.ApiEndpoints;
import com.beldatec.android.network.ApiClient;
import com.beldatec.android.util.SignUtils;

import okhttp3.Call;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CertificationLogic extends EventBusSubscriber{
	/**
	 * Set on the first getInstance call and reused after that; the private constructor leaves
	 * getInstance as the only way to obtain an instance.
	 */
	private static CertificationLogic instance;
	
	private CertificationLogic(){}

	public static CertificationLogic getInstance() {
		if (instance==null) {
			instance = new CertificationLogic();
		}
		return instance;
	}
	
	@Override
	public void unregister() {
		super.unregister();
	}

	/**
	 * By the library's onEventBackgroundThread naming convention, EventBus calls this on a
	 * background thread for each posted QueryEvent. The caller gets its result only through
	 * QuerySucEvent or QueryFailEvent.
	 */
	public void onEventBackgroundThread (CertificationEvent.QueryEvent event) {
		ApiClient request = new ApiClient();
		request.setUrl(ApiEndpoints.GET_USER_AUTH_URL);
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", event.token);
		// The sign is computed while params holds only the token, so it never covers itself. It
		// must be the last entry added before the map is serialized.
		params.put("sign", SignUtils.buildSign(params));
		JSONObject jsonObj = new JSONObject(params);
		request.setJsonBody(jsonObj.toString());
		request.postRequest(new ApiClient.ApiCallback() {
			@Override
			public void onSuccess(Call call, String response) {
				try {
					JSONObject responseJson = new JSONObject(response);
					// If "data" is absent, object is null and the reads below throw; the catch
					// posts the failure event.
					JSONObject object = responseJson.optJSONObject("data");
					CertificationEvent.QuerySucEvent sucEvent = new CertificationEvent.QuerySucEvent();
					sucEvent.id = object.optString("id");
					sucEvent.userId = object.optString("userId");
					sucEvent.name = object.optString("name");
					sucEvent.idcardNo = object.optString("idcardNo");
					// Keeps the text before the first space, so a date followed by 00:00:00
					// becomes just the date. A value with no space is kept whole, and a missing
					// field gives an empty string. This reverses the suffix that the submit
					// handler appends.
					sucEvent.idcardEndTm = object.optString("idcardEndTm").split(" ")[0];
					sucEvent.idcardFrontUrl = object.optString("idcardFrontUrl");
					sucEvent.idcardReverseUrl = object.optString("idcardReverseUrl");
					sucEvent.state = object.optString("state");
					EventBus.getDefault().post(sucEvent);
				} catch (Exception e) {
					e.printStackTrace();
					CertificationEvent.QueryFailEvent failEvent = new CertificationEvent.QueryFailEvent();
					// -1 marks a local parse failure. Server-side failures go through onFailure
					// and keep the code they arrive with.
					failEvent.res_code = "-1";
					failEvent.res_msg = "数据解析失败";
					EventBus.getDefault().post(failEvent);
				}
			}
			
			@Override
			public void onFailure(String res_code, String res_msg) {
				CertificationEvent.QueryFailEvent failEvent = new CertificationEvent.QueryFailEvent();
				failEvent.res_code = res_code;
				failEvent.res_msg = res_msg;
				EventBus.getDefault().post(failEvent);
			}
		});
	}

	/**
	 * Sends the certification details as a UserIdentification. The server's data field is passed
	 * on, as plain text, as the state in AddInfoSucEvent.
	 */
	public void onEventBackgroundThread (CertificationEvent.AddInfoEvent event) {
		ApiClient request = new ApiClient();
		request.setUrl(ApiEndpoints.ADD_USER_AUTH_URL);
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", event.token);
		UserIdentification entity = new UserIdentification();
		entity.name = event.name;
		entity.idcardNo = event.idcardNo;
		// Appends a midnight time to the end date. The query handler cuts everything after the
		// first space when it reads the value back.
		entity.idcardEndTm = event.idcardEndTm + " 00:00:00";
		entity.idcardFrontUrl = event.idcardFrontUrl;
		entity.idcardReverseUrl = event.idcardReverseUrl;
		// the sign is built from the string form, the body carries the object itself
		params.put("userIdentification", entity.toString());
		// params only feeds the signature. The body is built separately in bodyParams.
		String sign = SignUtils.buildSign(params);
		
		Map<String, Object> bodyParams = new HashMap<String, Object>();
		bodyParams.put("token", event.token);
		bodyParams.put("userIdentification", entity);
		bodyParams.put("sign", sign);
		// Gson writes the entity's fields as a nested JSON object, not as the string form that the
		// sign was computed from.
		Gson gson = new Gson();
		request.setJsonBody(gson.toJson(bodyParams));
		request.postRequest(new ApiClient.ApiCallback() {
			@Override
			public void onSuccess(Call call, String response) {
				try {
					CertificationEvent.AddInfoSucEvent sucEvent = new CertificationEvent.AddInfoSucEvent();
					JSONObject responseJson = new JSONObject(response);
					sucEvent.state = responseJson.optString("data");
					EventBus.getDefault().post(sucEvent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(String res_code, String res_msg) {
				CertificationEvent.AddInfoFailEvent failEvent = new CertificationEvent.AddInfoFailEvent();
				failEvent.res_code = res_code;
				failEvent.res_msg = res_msg;
				EventBus.getDefault().post(failEvent);
			}
		});
	}
}

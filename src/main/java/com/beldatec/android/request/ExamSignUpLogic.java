/*
 * Submits a topic registration, and separately requests a prepay_id for an order. Each runs on an
 * EventBus background thread and posts its result as a success or fail event on the default
 * EventBus. Both handlers sign a string map through SignUtils before sending JSON through
 * ApiClient. The registration handler signs the string from getRegisterMd5 but sends the register
 * object itself, and it returns the created record's id as ordersNum. The order handler converts
 * the amount to a whole number of hundredths before signing.
 */
package com.beldatec.android.request;

import com.google.gson.Gson;
import com.beldatec.android.bean.TopicRegister;
import com.beldatec.android.event.ExamSignUpEvent;
import com.beldatec.android.api.ApiEndpoints;
import com.beldatec.android.network.ApiClient;
import com.beldatec.android.util.SignUtils;

import okhttp3.Call;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ExamSignUpLogic extends EventBusSubscriber{
	private static ExamSignUpLogic instance;
	
	private ExamSignUpLogic(){}

	public static ExamSignUpLogic getInstance() {
		if (instance==null) {
			instance = new ExamSignUpLogic();
		}
		return instance;
	}
	
	@Override
	public void unregister() {
		super.unregister();
	}

	public void onEventBackgroundThread (ExamSignUpEvent event) {
		ApiClient request = new ApiClient();
		request.setUrl(ApiEndpoints.ADD_TOPIC_REGISTER_URL);
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", event.token);
		params.put("topicRegister", event.register.getRegisterMd5());
		// Signed over token and the getRegisterMd5 string. The body built next carries the
		// register object serialized by Gson in place of that string, so the signed value and the
		// sent value differ in form.
		String sign = SignUtils.buildSign(params);
		
		Map<String, Object> bodyParams = new HashMap<String, Object>();
		bodyParams.put("token", event.token);
		bodyParams.put("topicRegister", event.register);
		bodyParams.put("sign", sign);
		Gson gson = new Gson();
		request.setJsonBody(gson.toJson(bodyParams));
		request.postRequest(new ApiClient.ApiCallback() {
			@Override
			public void onSuccess(Call call, String response) {
				try {
					ExamSignUpEvent.ExamSignUpSucEvent sucEvent = new ExamSignUpEvent.ExamSignUpSucEvent();
					JSONObject object = new JSONObject(response);
					// optString returns the data object as JSON text. If data is missing it
					// returns an empty string, Gson then yields null, and reading id throws into
					// the catch.
					String dataObject = object.optString("data");
					Gson gson = new Gson();
					TopicRegister orderResponse = gson.fromJson(dataObject, TopicRegister.class);
					// The id of the record parsed from the reply is what receivers get as
					// ordersNum.
					sucEvent.ordersNum = orderResponse.id;
					EventBus.getDefault().post(sucEvent);
				} catch (Exception e) {
					// Any exception in this path becomes a fail event with code -1, even though
					// onSuccess was called.
					ExamSignUpEvent.ExamSignUpFailEvent failEvent = new ExamSignUpEvent.ExamSignUpFailEvent();
					failEvent.res_code = "-1";
					failEvent.res_msg = "submitted successfully but failed to parse data";
					EventBus.getDefault().post(failEvent);
				}
			}

			@Override
			public void onFailure(String res_code, String res_msg) {
				ExamSignUpEvent.ExamSignUpFailEvent failEvent = new ExamSignUpEvent.ExamSignUpFailEvent();
				failEvent.res_code = res_code;
				failEvent.res_msg = res_msg;
				EventBus.getDefault().post(failEvent);
			}
		});
	}
	
	/**
	 * Sends orderNo, token, amt and stype and expects a data object that holds prepay_id.
	 */
	public void onEventBackgroundThread (ExamSignUpEvent.GetWXPartnerIdEvent event) {
		ApiClient request = new ApiClient();
		request.setUrl(ApiEndpoints.WXPAY_ORDER_URL);
		Map<String, String> params = new HashMap<String, String>();
		params.put("orderNo", event.orderNo);
		params.put("token", event.token);
		// amount sent in cents
		params.put("amt", "" + Math.round(Float.parseFloat(event.amt) * 100.0F));
		params.put("stype", event.stype);
		// The sign covers orderNo, token, the converted amt and stype, all as strings.
		params.put("sign", SignUtils.buildSign(params));
		request.setJsonBody(new Gson().toJson(params));
		request.postRequest(new ApiClient.ApiCallback() {
			
			@Override
			public void onSuccess(Call call, String response) {
				try {
					ExamSignUpEvent.GetWXPartnerIdSucEvent sucEvent = new ExamSignUpEvent.GetWXPartnerIdSucEvent();
					JSONObject object = new JSONObject(response);
					JSONObject dataObject = object.optJSONObject("data");
					// Only prepay_id is read from data. A missing data object leaves dataObject
					// null, and the catch posts the fail event.
					sucEvent.prepay_id = dataObject.optString("prepay_id");
					EventBus.getDefault().post(sucEvent);
				} catch (Exception e) {
					e.printStackTrace();
					ExamSignUpEvent.GetWXPartnerIdFailEvent failEvent = new ExamSignUpEvent.GetWXPartnerIdFailEvent();
					failEvent.res_code = "-1";
					failEvent.res_msg = "数据解析失败";
					EventBus.getDefault().post(failEvent);
				}
			}

			@Override
			public void onFailure(String res_code, String res_msg) {
				ExamSignUpEvent.GetWXPartnerIdFailEvent failEvent = new ExamSignUpEvent.GetWXPartnerIdFailEvent();
				failEvent.res_code = res_code;
				failEvent.res_msg = res_msg;
				EventBus.getDefault().post(failEvent);
			}
		});
	}
	
}

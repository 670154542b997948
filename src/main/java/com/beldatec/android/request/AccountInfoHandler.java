/*
 * Turns account-profile request events into signed JSON POSTs and reports each outcome as a
 * success or failure event on the default EventBus. One handler fetches the profile and flattens
 * the reply into an event, and the other sends edited fields and reports only whether the call
 * succeeded. Both build params, sign them, add the sign last, serialize with Gson and post.
 */
package com.beldatec.android.request;

import com.google.gson.Gson;
import com.beldatec.android.event.MyInfoEvent;
import okhttp3.Call;
import com.beldatec.android.api.ApiEndpoints;
import com.beldatec.android.network.ApiClient;
import com.beldatec.android.util.SignUtils;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AccountInfoHandler extends EventBusSubscriber {

	/**
	 * Lazily created shared instance, reached only through getInstance since the constructor is
	 * private.
	 */
	private static AccountInfoHandler instance;

	private AccountInfoHandler() {
	}

	public static AccountInfoHandler getInstance() {
		if (instance == null) {
			instance = new AccountInfoHandler();
		}
		return instance;
	}

	@Override
	public void unregister() {
		super.unregister();
	}

	/**
	 * 请求个人信息
	 * @param e
	 */
	public void onEventBackgroundThread(MyInfoEvent.GetAccountInfoEvent e) {
		final ApiClient client = new ApiClient();
		client.setUrl(ApiEndpoints.GET_USER_INFO_URL);

		Map<String, String> params = new HashMap<>();
		params.put("token", e.token);

		// The sign is computed over the token alone before it is put into the map, so the sign
		// never feeds into its own calculation.
		String sign = SignUtils.buildSign(params);
		params.put("sign", sign);

		Gson gson = new Gson();
		String strEntity = gson.toJson(params);
		client.setJsonBody(strEntity);

		client.postRequest(new ApiClient.ApiCallback() {
			@Override
			public void onSuccess(Call reqCall, String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					// lPhoto and nickName sit directly in data, while the other profile fields
					// come from the nested userInfo object; optString gives an empty string for a
					// missing key.
					JSONObject object = jsonObject.optJSONObject("data");
					JSONObject userInfo =object.optJSONObject("userInfo");

					MyInfoEvent.GetAccountInfoSucEvent sucEvent = new MyInfoEvent.GetAccountInfoSucEvent();
					sucEvent.lPhoto = object.optString("lPhoto");
					sucEvent.nickName = object.optString("nickName");
					sucEvent.realName = userInfo.optString("realName");
					sucEvent.sex = userInfo.optString("sex");
					sucEvent.birthday = userInfo.optString("birthday");
					sucEvent.work = userInfo.optString("work");
					sucEvent.edu = userInfo.optString("edu");
					sucEvent.mpay = userInfo.optString("mpay");
					sucEvent.industries = userInfo.optString("industries");
					sucEvent.profession = userInfo.optString("profession");
					sucEvent.certifyCode = userInfo.optString("certifyCode");

					EventBus.getDefault().post(sucEvent);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

			@Override
			public void onFailure(String errorCode, String errorMsg) {

				MyInfoEvent.GetAccountInfoFailEvent error = new MyInfoEvent.GetAccountInfoFailEvent();
				// The client's error code and message pass through unchanged to subscribers.
				error.res_code = errorCode;
				error.res_msg = errorMsg;
				EventBus.getDefault().post(error);
			}
		});
	}

	/**
	 * 修改个人信息
	 * @param e
	 */
	public void onEventBackgroundThread(MyInfoEvent.UpdateAccountEvent e) {
		final ApiClient client = new ApiClient();
		client.setUrl(ApiEndpoints.UPDATE_USER_URL);

		Map<String, String> params = new HashMap<>();
		params.put("token", e.token);
		params.put("lPhoto", e.lPhoto);
		params.put("nickName", e.nickName);
		params.put("realName", e.realName);
		params.put("sex", e.sex);
		params.put("birthday", e.birthday);
		params.put("work", e.work);

		// All seven fields are signed together; a field put into params after this call would be
		// sent but not covered by the sign.
		String sign = SignUtils.buildSign(params);
		params.put("sign", sign);

		Gson gson = new Gson();
		String strEntity = gson.toJson(params);
		client.setJsonBody(strEntity);

		client.postRequest(new ApiClient.ApiCallback() {
			@Override
			public void onSuccess(Call reqCall, String response) {

				// The reply body is not read; reaching onSuccess alone yields the success event,
				// which carries no data.
				MyInfoEvent.UpdateAccountSucEvent sucEvent = new MyInfoEvent.UpdateAccountSucEvent();

				EventBus.getDefault().post(sucEvent);
			}

			@Override
			public void onFailure(String errorCode, String errorMsg) {

				MyInfoEvent.UpdateAccountFailEvent error = new MyInfoEvent.UpdateAccountFailEvent();
				error.res_code = errorCode;
				error.res_msg = errorMsg;
				EventBus.getDefault().post(error);
			}
		});
	}

}

/*
 * Sends the mobile number and password as a signed JSON POST when a ReqLoginEvent arrives. It
 * posts the parsed server reply as a success event, or the server's code and message as a failure
 * event.
 */
package com.beldatec.android.request;

import com.google.gson.Gson;
import com.beldatec.android.api.ApiEndpoints;
import com.beldatec.android.event.LoginEvent;
import com.beldatec.android.network.ApiClient;
import com.beldatec.android.util.SignUtils;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录业务逻辑层
 */
public class LoginService extends EventBusSubscriber {

	private static LoginService instance;
	
	public static LoginService getInstance(){
		if (instance == null) {
			instance = new LoginService();
		}
		return instance;
	}
	
	private LoginService() {}
	
	@Override
	public void unregister() {
		super.unregister();
	}

	/**
	 * 请求登录服务器数据
	 */
	public void onEventBackgroundThread(final LoginEvent.ReqLoginEvent quest){
		ApiClient client = new ApiClient();
        client.setUrl(ApiEndpoints.LOGIN_URL);

        Map<String,String> values = new HashMap<String,String>();
        values.put("mobile", quest.mobile);
        values.put("password", quest.password);
        // The signature is built from mobile and password before sign is added to the map.
        values.put("sign", SignUtils.buildSign(values));
        client.setJsonBody(new Gson().toJson(values));

        client.postRequest(new ApiClient.ApiCallback(){
            @Override
            public void onSuccess(okhttp3.Call call, String response) {
                // Gson maps the whole response body straight onto the event, so the event's field
                // names must match the reply's keys. There is no catch here, so a parse error is
                // not turned into a failure event.
                LoginEvent.ReqLoginSucEvent successEvent = new Gson().fromJson(response,LoginEvent.ReqLoginSucEvent.class);
                EventBus.getDefault().post(successEvent);
            }
            @Override
            public void onFailure(String res_code, String res_msg) {
            	LoginEvent.ReqLoginFailEvent failEvent = new LoginEvent.ReqLoginFailEvent();
                failEvent.res_code = res_code;
                failEvent.res_msg = res_msg;
                EventBus.getDefault().post(failEvent);
            }
        });
	}
}

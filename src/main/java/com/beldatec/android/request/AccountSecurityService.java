/*
 * Makes the account-security network calls for password changes and SMS codes, each started by an
 * EventBus event. Each handler copies the event's fields into a string map, signs it with
 * SignUtils.buildSign and adds the result under "sign". It then posts the map as JSON through a
 * new ApiClient and answers with a success or failure event on the default EventBus. The instance
 * is a lazily created singleton, and EventBus delivers to methods named onEventBackgroundThread
 * off the main thread.
 */
package com.beldatec.android.request;

import com.google.gson.Gson;
import com.beldatec.android.api.ApiEndpoints;
import com.beldatec.android.network.ApiClient;
import com.beldatec.android.event.ModifyPwEvent;
import com.beldatec.android.event.SendSMSEvent;
import com.beldatec.android.util.SignUtils;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

public class AccountSecurityService extends EventBusSubscriber {

    private static AccountSecurityService instance;

    private AccountSecurityService() {
    }

    /**
     * Returns the one shared instance, creating it on the first call; the private constructor
     * keeps other code from creating more.
     */
    public static AccountSecurityService getInstance() {
        if (instance == null) {
            instance = new AccountSecurityService();
        }
        return instance;
    }

    @Override
    public void unregister() {
        super.unregister();
    }

    /**
     * Sends mobile, password, code and type to the alternate password-update endpoint. The
     * response body is not read, so any successful reply becomes a ModifyLoginPwSucEvent.
     */
    public void onEventBackgroundThread(ModifyPwEvent.ModifyLoginPwEvent event){
        ApiClient apiClient = new ApiClient();
        apiClient.setUrl(ApiEndpoints.UPDATE_PASSWORD_ALT_URL);
        Map<String, String> postMap = new HashMap<String, String>();
        postMap.put("mobile", event.mobile);
        postMap.put("password", event.password);
        postMap.put("code", event.code);
        postMap.put("type", event.type);

        // The sign is computed before "sign" is put into the map, so it covers only the four
        // request fields; reversing these two steps would feed the sign into its own input.
        String sign = SignUtils.buildSign(postMap);
        postMap.put("sign", sign);

        Gson gson = new Gson();
        String jsonBody = gson.toJson(postMap);
        apiClient.setJsonBody(jsonBody);

        apiClient.postRequest(new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(okhttp3.Call call, String res) {
                try {
                    ModifyPwEvent.ModifyLoginPwSucEvent sucEvent = new ModifyPwEvent.ModifyLoginPwSucEvent();
                    EventBus.getDefault().post(sucEvent);
                } catch (Exception e) {
                    // Reached only if building or posting the success event throws; subscribers
                    // then get res_code "-1" with a fixed message instead of a success.
                    ModifyPwEvent.ModifyLoginPwFailEvent failEvent = new ModifyPwEvent.ModifyLoginPwFailEvent();
                    failEvent.res_code = "-1";
                    failEvent.res_msg = "\u6570\u636e\u89e3\u6790\u5931\u8d25";
                    EventBus.getDefault().post(failEvent);
                }
            }

            @Override
            public void onFailure(String code, String msg) {
                // Passes ApiClient's failure code and message unchanged to subscribers.
                ModifyPwEvent.ModifyLoginPwFailEvent event = new ModifyPwEvent.ModifyLoginPwFailEvent();
                event.res_code = code;
                event.res_msg = msg;
                EventBus.getDefault().post(event);
            }
        });
    }

    /**
     * Follows the same flow as the login-password handler but uses UPDATE_PAY_PASSWORD_URL and the
     * pay-password event types, so subscribers can tell the two results apart.
     */
    public void onEventBackgroundThread(ModifyPwEvent.ModifyPayPwEvent event){
        ApiClient apiClient = new ApiClient();
        apiClient.setUrl(ApiEndpoints.UPDATE_PAY_PASSWORD_URL);
        Map<String, String> postMap = new HashMap<String, String>();
        postMap.put("mobile", event.mobile);
        postMap.put("password", event.password);
        postMap.put("code", event.code);
        postMap.put("type", event.type);

        String sign = SignUtils.buildSign(postMap);
        postMap.put("sign", sign);
        Gson gson = new Gson();
        String jsonBody = gson.toJson(postMap);
        apiClient.setJsonBody(jsonBody);

        apiClient.postRequest(new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(okhttp3.Call call, String res) {
                try {
                    ModifyPwEvent.ModifyPayPwSucEvent sucEvent = new ModifyPwEvent.ModifyPayPwSucEvent();
                    EventBus.getDefault().post(sucEvent);
                } catch (Exception e) {
                    ModifyPwEvent.ModifyPayPwFailEvent failEvent = new ModifyPwEvent.ModifyPayPwFailEvent();
                    failEvent.res_code = "-1";
                    failEvent.res_msg = "\u6570\u636e\u89e3\u6790\u5931\u8d25";
                    EventBus.getDefault().post(failEvent);
                }
            }

            @Override
            public void onFailure(String code, String msg) {
                ModifyPwEvent.ModifyPayPwFailEvent event = new ModifyPwEvent.ModifyPayPwFailEvent();
                event.res_code = code;
                event.res_msg = msg;
                EventBus.getDefault().post(event);
            }
        });
    }

    /**
     * Signs and sends only mobile and type. Here onSuccess posts SendSMSSucEvent directly, without
     * the try block and fallback failure event of the password handlers.
     */
    public void onEventBackgroundThread(SendSMSEvent event){
        ApiClient apiClient = new ApiClient();
        apiClient.setUrl(ApiEndpoints.SEND_CODE_URL);
        Map<String, String> postMap = new HashMap<String, String>();
        postMap.put("mobile", event.mobile);
        postMap.put("type", event.type);

        String sign = SignUtils.buildSign(postMap);
        postMap.put("sign", sign);
        Gson gson = new Gson();
        String jsonBody = gson.toJson(postMap);
        apiClient.setJsonBody(jsonBody);

        apiClient.postRequest(new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(okhttp3.Call call, String res) {
                SendSMSEvent.SendSMSSucEvent successEvent = new SendSMSEvent.SendSMSSucEvent();
                EventBus.getDefault().post(successEvent);
            }

            @Override
            public void onFailure(String code, String msg) {
                SendSMSEvent.SendSMSFailEvent event = new SendSMSEvent.SendSMSFailEvent();
                event.res_code = code;
                event.res_msg = msg;
                EventBus.getDefault().post(event);
            }
        });
    }
}

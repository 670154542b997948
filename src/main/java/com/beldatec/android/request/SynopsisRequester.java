/*
 * Turns a SynopsisEvent.SubmitEvent into a signed JSON POST to the user-update endpoint and
 * reports the result on the default EventBus as SubmitSucEvent or SubmitFailEvent. One lazily
 * created instance handles the events. The response body is never read, so every success callback
 * yields a success event.
 */
package com.beldatec.android.request;

import com.google.gson.Gson;
import com.beldatec.android.api.ApiEndpoints;
import com.beldatec.android.event.SynopsisEvent;
import com.beldatec.android.network.ApiClient;
import com.beldatec.android.util.SignUtils;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

/**
 * 请求者
 */
public class SynopsisRequester extends EventBusSubscriber {
    //请求实例
    private static SynopsisRequester instance;

    private SynopsisRequester() {}

    /**
     * Creates the instance on the first call and returns that same object on later calls.
     */
    public static SynopsisRequester getInstance() {
        if (null == instance) {
            instance = new SynopsisRequester();
        }
        return instance;
    }

    @Override
    public void unregister() {
        super.unregister();
    }

    /**
     * EventBus calls this for each posted SubmitEvent, off the main thread; the token and the four
     * profile fields are all sent as strings.
     */
    public void onEventBackgroundThread(final SynopsisEvent.SubmitEvent event) {
        ApiClient client = new ApiClient();
        client.setUrl(ApiEndpoints.UPDATE_USER_URL);

        //请求参数
        Map<String, String> params = new HashMap<>();
        params.put("token", event.token);
        params.put("edu", event.edu);
        params.put("mpay", event.mpay);
        params.put("industries", event.industries);
        params.put("profession", event.profession);
        // The sign is built from the five entries already in the map, before it is added itself,
        // so it covers every other field but not its own value.
        String sign = SignUtils.buildSign(params);
        params.put("sign", sign);
        String postBody = new Gson().toJson(params);
        client.setJsonBody(postBody);
        client.postRequest(new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(okhttp3.Call call, String responseContent) {
                try {
                    SynopsisEvent.SubmitSucEvent submitSucEvent = new SynopsisEvent.SubmitSucEvent();
                    EventBus.getDefault().post(submitSucEvent);
                } catch (Exception e) {
                    // Only building or posting the success event can throw above; the catch turns
                    // that into a fail event with res_code "-1".
                    SynopsisEvent.SubmitFailEvent submitFailEvent = new SynopsisEvent.SubmitFailEvent();
                    submitFailEvent.res_code = "-1";
                    submitFailEvent.res_msg = "数据解析失败";
                    EventBus.getDefault().post(submitFailEvent);
                }
            }

            @Override
            public void onFailure(String res_code, String res_msg) {
                // Server or transport errors pass their own code and message through unchanged.
                SynopsisEvent.SubmitFailEvent submitFailEvent = new SynopsisEvent.SubmitFailEvent();
                submitFailEvent.res_code = res_code;
                submitFailEvent.res_msg = res_msg;
                EventBus.getDefault().post(submitFailEvent);
            }
        });
    }
}

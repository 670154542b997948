/*
 * Fetches one page of messages: a SysMsgEvent becomes a signed JSON POST to the message-list
 * endpoint, and the response's "data" object, mapped by Gson onto SysMsgSucEvent, is posted back
 * on the default EventBus. Parse failures and request failures come back as SysMsgFailEvent.
 */
package com.beldatec.android.request;

import com.google.gson.Gson;
import com.beldatec.android.api.ApiEndpoints;
import com.beldatec.android.event.SysMsgEvent;
import com.beldatec.android.network.ApiClient;
import com.beldatec.android.util.SignUtils;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 请求者
 */
public class SysMsgRequester extends EventBusSubscriber {
    //请求实例
    private static SysMsgRequester instance;

    private SysMsgRequester() {}

    public static SysMsgRequester getInstance() {
        if (null == instance) {
            instance = new SysMsgRequester();
        }
        return instance;
    }

    @Override
    public void unregister() {
        super.unregister();
    }

    /**
     * Runs off the main thread through EventBus; currentPage is turned into text with + "", so
     * page 2 is sent as "2".
     */
    public void onEventBackgroundThread(SysMsgEvent event) {
        ApiClient client = new ApiClient();
        client.setUrl(ApiEndpoints.MESSAGE_LIST_URL);

        //请求参数
        Map<String, String> params = new HashMap<>();
        params.put("token", event.token);
        params.put("currentPage", event.currentPage + "");
        // buildSign sees only token and currentPage, because the map is read before the sign entry
        // goes in.
        params.put("sign", SignUtils.buildSign(params));

        String postBody = new Gson().toJson(params);
        client.setJsonBody(postBody);
        client.postRequest(new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(okhttp3.Call call, String responseContent) {
                try {
                    // If the response has no "data" object, optJSONObject returns null and
                    // toString throws; that, malformed JSON and Gson errors all fall to the catch
                    // and a fail event with res_code "-1".
                    SysMsgEvent.SysMsgSucEvent sysMsgSucEvent = new Gson().fromJson(new JSONObject(responseContent).optJSONObject("data").toString(), SysMsgEvent.SysMsgSucEvent.class);
                    EventBus.getDefault().post(sysMsgSucEvent);
                } catch (Exception e) {
                    SysMsgEvent.SysMsgFailEvent sysMsgFailEvent = new SysMsgEvent.SysMsgFailEvent();
                    sysMsgFailEvent.res_code = "-1";
                    sysMsgFailEvent.res_msg = "数据解析失败";
                    EventBus.getDefault().post(sysMsgFailEvent);
                }
            }

            @Override
            public void onFailure(String res_code, String res_msg) {
                SysMsgEvent.SysMsgFailEvent sysMsgFailEvent = new SysMsgEvent.SysMsgFailEvent();
                sysMsgFailEvent.res_code = res_code;
                sysMsgFailEvent.res_msg = res_msg;
                EventBus.getDefault().post(sysMsgFailEvent);
            }
        });
    }
}

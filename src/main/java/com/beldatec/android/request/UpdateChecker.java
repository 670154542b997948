/*
 * A CheckUpdateEvent triggers a signed POST for one dictionary group, whose entries are scanned
 * for a single version record. The outcome goes back on the default EventBus, either as
 * CheckUpdateSucEvent carrying a url or as CheckUpdateFailEvent. Fail events use res_code "0" for
 * an up-to-date install, "-1" for unreadable data, and the client's own code for request errors.
 * One lazily created instance receives the events.
 */
package com.beldatec.android.request;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.beldatec.android.api.ApiEndpoints;
import com.beldatec.android.event.CheckUpdateEvent;
import com.beldatec.android.network.ApiClient;
import com.beldatec.android.util.CommonUtils;
import com.beldatec.android.util.SignUtils;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 请求者
 */
public class UpdateChecker extends EventBusSubscriber {
    //请求实例
    private static UpdateChecker instance;

    private UpdateChecker() {}

    /**
     * Returns the instance, creating it on the first call.
     */
    public static UpdateChecker getInstance() {
        if (null == instance) {
            instance = new UpdateChecker();
        }
        return instance;
    }

    @Override
    public void unregister() {
        super.unregister();
    }

    /**
     * Asks for dictionary group "013" and looks for entry "013002". A success event is posted only
     * when that entry's versionCode is greater than the installed one. Otherwise a fail event says
     * the installed version is the latest.
     */
    public void onEventBackgroundThread(CheckUpdateEvent event) {
        ApiClient client = new ApiClient();
        client.setUrl(ApiEndpoints.DICTIONARY_BY_PCODES_URL);

        Map<String, String> params = new HashMap<>();
        params.put("pCodes", "013");
        // The signature covers only pCodes; no token is sent.
        String sign = SignUtils.buildSign(params);
        params.put("sign", sign);
        String postBody = new Gson().toJson(params);
        client.setJsonBody(postBody);
        client.postRequest(new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(okhttp3.Call call, String responseContent) {
                // An empty response body posts nothing at all, so a subscriber gets neither a
                // success event nor a fail event.
                if (!TextUtils.isEmpty(responseContent)) {
                    try {
                        JSONObject jsonData = new JSONObject(responseContent).optJSONObject("data");
                        JSONArray jsonArray = jsonData.optJSONArray("013");
                        // The loop does not stop at a match: each entry with dictCode "013002"
                        // posts its own event, and if none matches, no event is posted.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.optJSONObject(i);
                            if (TextUtils.equals(jsonObject.optString("dictCode"), "013002")) {
                                // For example, a versionCode of "12" against an installed 11 gives
                                // 12 > 11 and a success event with the entry's url, while "11"
                                // against 11 is not greater and gives the up-to-date fail event.
                                JSONObject description = jsonObject.optJSONObject("description");
                                // A non-numeric versionCode throws NumberFormatException, and a
                                // missing "data", "013" or "description" throws
                                // NullPointerException; the catch below reports both as a failure.
                                if (Integer.parseInt(description.optString("versionCode")) > CommonUtils.getVersionCode()) {
                                    CheckUpdateEvent.CheckUpdateSucEvent checkUpdateSucEvent = new CheckUpdateEvent.CheckUpdateSucEvent();
                                    checkUpdateSucEvent.url = description.optString("url");
                                    EventBus.getDefault().post(checkUpdateSucEvent);
                                } else {
                                    CheckUpdateEvent.CheckUpdateFailEvent latestEvent = new CheckUpdateEvent.CheckUpdateFailEvent();
                                    // res_code "0" keeps the up-to-date case apart from the "-1"
                                    // parse failures below.
                                    latestEvent.res_code = "0";
                                    latestEvent.res_msg = "已是最新版本";
                                    EventBus.getDefault().post(latestEvent);
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Events already posted for earlier matching entries stay posted; this
                        // adds one fail event with res_code "-1".
                        CheckUpdateEvent.CheckUpdateFailEvent checkUpdateFailEvent = new CheckUpdateEvent.CheckUpdateFailEvent();
                        checkUpdateFailEvent.res_code = "-1";
                        checkUpdateFailEvent.res_msg = "数据解析失败";
                        EventBus.getDefault().post(checkUpdateFailEvent);
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(String res_code, String res_msg) {
                // Request errors pass the client's code and message through unchanged.
                CheckUpdateEvent.CheckUpdateFailEvent checkUpdateFailEvent = new CheckUpdateEvent.CheckUpdateFailEvent();
                checkUpdateFailEvent.res_code = res_code;
                checkUpdateFailEvent.res_msg = res_msg;
                EventBus.getDefault().post(checkUpdateFailEvent);
            }
        });
    }
}

/*
 * Sends a signed lookup of event.name for a CertificateQueryEvent and copies four top-level fields
 * of the JSON reply into a QuerySuc event. Results go out on the default EventBus, and the
 * singleton subscribes only once getInstance has constructed it.
 */
package com.beldatec.android.request;

import com.google.gson.Gson;
import com.beldatec.android.event.CertificateQueryEvent;
import com.beldatec.android.api.ApiEndpoints;
import com.beldatec.android.network.ApiClient;
import com.beldatec.android.util.SignUtils;

import de.greenrobot.event.EventBus;

import okhttp3.Call;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Singleton that fetches the details of the certificate numbered event.name and posts QuerySuc on
 * success or QueryFailEvent on failure.
 */
public class CertificateQueryRequester extends EventBusSubscriber {
    private static CertificateQueryRequester instance;

    private CertificateQueryRequester() {
    }

    /**
     * Lazily creates the single instance; the first call is what registers it. After unregister,
     * the same object is still returned.
     */
    public static CertificateQueryRequester getInstance() {
        if (instance == null) {
            instance = new CertificateQueryRequester();
        }
        return instance;
    }

    @Override
    public void unregister() {
        super.unregister();
    }

    public void onEventBackgroundThread(CertificateQueryEvent event) {
        ApiClient apiClient = new ApiClient();
        apiClient.setUrl(ApiEndpoints.GET_TOPIC_SCORE_URL);
        Map<String, String> params = new HashMap<>();
        params.put("token", event.token);
        params.put("name", event.name);
        // Signs only token and name; "sign" is added afterwards, so it is not part of its own
        // input.
        String sign = SignUtils.buildSign(params);
        params.put("sign", sign);
        String jsonParams = new Gson().toJson(params);
        apiClient.setJsonBody(jsonParams);
        apiClient.postRequest(new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(Call call, String response) {
                try {
                    CertificateQueryEvent.QuerySuc sucEvent = new CertificateQueryEvent.QuerySuc();
                    JSONObject jsonObject = new JSONObject(response);
                    // Fields are read from the top level of the reply, not from a "data" object.
                    // optString gives "" for a missing key, so a reply lacking all four fields
                    // still posts success.
                    sucEvent.createTime = jsonObject.optString("createTime");
                    sucEvent.name = jsonObject.optString("name");
                    sucEvent.number = jsonObject.optString("number");
                    sucEvent.idcardNo = jsonObject.optString("idcardNo");
                    EventBus.getDefault().post(sucEvent);
                } catch (Exception e) {
                    // Reached when the reply text is not a JSON object; the failure is reported
                    // with code "-1" and a fixed message, and the exception is not logged.
                    CertificateQueryEvent.QueryFailEvent failEvent = new CertificateQueryEvent.QueryFailEvent();
                    failEvent.res_code = "-1";
                    failEvent.res_msg = "数据解析失败";
                    EventBus.getDefault().post(failEvent);
                }
            }

            @Override
            public void onFailure(String res_code, String res_msg) {
                // Network or server errors pass the callback's code and message through unchanged.
                CertificateQueryEvent.QueryFailEvent failEvent = new CertificateQueryEvent.QueryFailEvent();
                failEvent.res_code = res_code;
                failEvent.res_msg = res_msg;
                EventBus.getDefault().post(failEvent);
            }
        });
    }
}

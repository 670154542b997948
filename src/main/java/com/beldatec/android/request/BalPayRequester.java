/*
 * Pays from a balance in two cases, one keyed by taId and one keyed by ufId. Each is a signed JSON
 * POST whose outcome is posted back on the default EventBus as the matching success or failure
 * event. Both handlers take the same steps: convert the amount to hundredths, sign token, id,
 * amount and password, then send. The singleton subscribes when getInstance first constructs it,
 * so that call must come before either event is posted.
 */
package com.beldatec.android.request;

import com.google.gson.Gson;
import com.beldatec.android.event.BalPayEvent;
import com.beldatec.android.api.ApiEndpoints;
import com.beldatec.android.network.ApiClient;
import com.beldatec.android.util.SignUtils;

import de.greenrobot.event.EventBus;

import okhttp3.Call;

import java.util.HashMap;
import java.util.Map;

public class BalPayRequester extends EventBusSubscriber {
    private static BalPayRequester instance;

    private BalPayRequester() {
    }

    /**
     * Lazily creates the single instance. After unregister, the same unregistered object keeps
     * being returned.
     */
    public static BalPayRequester getInstance() {
        if (instance == null) {
            instance = new BalPayRequester();
        }
        return instance;
    }

    @Override
    public void unregister() {
        super.unregister();
    }

    /**
     * EventBus calls this on a background thread for each SendTaskBalPayEvent; it posts
     * SendTaskBalPaySucEvent or SendTaskBalPayFailEvent.
     */
    public void onEventBackgroundThread(BalPayEvent.SendTaskBalPayEvent event) {
        ApiClient apiClient = new ApiClient();
        apiClient.setUrl(ApiEndpoints.PAY_TASK_URL);
        Map params = new HashMap<>();
        params.put("token", event.token);
        params.put("taId", event.taId);
        // amount is sent in hundredths
        params.put("amt", Math.round(Float.parseFloat(event.amt) * 100) + "");
        params.put("password", event.password);
        // The password is among the signed fields; sign is computed before it is added, so it is
        // never part of its own input.
        String sign = SignUtils.buildSign(params);
        params.put("sign", sign);
        String jsonParams = new Gson().toJson(params);
        apiClient.setJsonBody(jsonParams);
        apiClient.postRequest(new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(Call call, String response) {
                // The response is not parsed; the catch guards only creating and posting the
                // success event.
                try {
                    BalPayEvent.SendTaskBalPaySucEvent sucEvent = new BalPayEvent.SendTaskBalPaySucEvent();
                    EventBus.getDefault().post(sucEvent);
                } catch (Exception e) {
                    e.printStackTrace();
                    BalPayEvent.SendTaskBalPayFailEvent failEvent = new BalPayEvent.SendTaskBalPayFailEvent();
                    failEvent.res_code = "-1";
                    failEvent.res_msg = "数据解析失败";
                    EventBus.getDefault().post(failEvent);
                }
            }

            @Override
            public void onFailure(String res_code, String res_msg) {
                // Network or server errors pass the callback's code and message through unchanged.
                BalPayEvent.SendTaskBalPayFailEvent failEvent = new BalPayEvent.SendTaskBalPayFailEvent();
                failEvent.res_code = res_code;
                failEvent.res_msg = res_msg;
                EventBus.getDefault().post(failEvent);
            }
        });
    }

    /**
     * Same flow for a FreePayEvent keyed by ufId, posting FreePaySucEvent or FreePayFailEvent.
     */
    public void onEventBackgroundThread(BalPayEvent.FreePayEvent event) {
        ApiClient apiClient = new ApiClient();
        apiClient.setUrl(ApiEndpoints.PAY_FREE_URL);
        Map params = new HashMap<>();
        params.put("token", event.token);
        params.put("ufId", event.ufId);
        // amount is sent in hundredths
        params.put("amt", Math.round(Float.parseFloat(event.amt) * 100) + "");
        params.put("password", event.password);
        String sign = SignUtils.buildSign(params);
        params.put("sign", sign);
        String jsonParams = new Gson().toJson(params);
        apiClient.setJsonBody(jsonParams);
        apiClient.postRequest(new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(Call call, String response) {
                try {
                    BalPayEvent.FreePaySucEvent sucEvent = new BalPayEvent.FreePaySucEvent();
                    EventBus.getDefault().post(sucEvent);
                } catch (Exception e) {
                    e.printStackTrace();
                    BalPayEvent.FreePayFailEvent failEvent = new BalPayEvent.FreePayFailEvent();
                    failEvent.res_code = "-1";
                    failEvent.res_msg = "数据解析失败";
                    EventBus.getDefault().post(failEvent);
                }
            }

            @Override
            public void onFailure(String res_code, String res_msg) {
                BalPayEvent.FreePayFailEvent failEvent = new BalPayEvent.FreePayFailEvent();
                failEvent.res_code = res_code;
                failEvent.res_msg = res_msg;
                EventBus.getDefault().post(failEvent);
            }
        });
    }
}

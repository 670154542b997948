/*
 * Turns an ApplyEvent posted on the default EventBus into a signed JSON POST to the task-operation
 * endpoint, then reports the outcome by posting ApplySucEvent or ApplyFailEvent. getInstance must
 * be called once before any ApplyEvent is posted, because constructing the singleton is what
 * registers it as a subscriber.
 */
package com.beldatec.android.request;

import com.google.gson.Gson;
import com.beldatec.android.event.ApplyEvent;
import com.beldatec.android.api.ApiEndpoints;
import com.beldatec.android.network.ApiClient;
import com.beldatec.android.util.SignUtils;

import de.greenrobot.event.EventBus;

import okhttp3.Call;

import java.util.HashMap;
import java.util.Map;

public class ApplyRequester extends EventBusSubscriber {
    private static ApplyRequester instance;

    private ApplyRequester() {
    }

    /**
     * Lazily creates the single instance. After unregister, this same object is still returned and
     * is not registered again, so it no longer receives events.
     */
    public static ApplyRequester getInstance() {
        if (instance == null) {
            instance = new ApplyRequester();
        }
        return instance;
    }

    @Override
    public void unregister() {
        super.unregister();
    }

    public void onEventBackgroundThread(ApplyEvent event) {
        ApiClient apiClient = new ApiClient();
        apiClient.setUrl(ApiEndpoints.OPERATE_TASK_URL);
        Map<String, String> params = new HashMap<>();
        params.put("token", event.token);
        params.put("taId", event.taskId);
        params.put("state", event.state);
        params.put("taskType", event.taskType);
        // The sign is built before "sign" is put into the map, so it covers only token, taId,
        // state and taskType.
        String sign = SignUtils.buildSign(params);
        params.put("sign", sign);
        String jsonParams = new Gson().toJson(params);
        apiClient.setJsonBody(jsonParams);
        apiClient.postRequest(new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(Call call, String response) {
                ApplyEvent.ApplySucEvent sucEvent = new ApplyEvent.ApplySucEvent();
                EventBus.getDefault().post(sucEvent);
            }

            @Override
            public void onFailure(String res_code, String res_msg) {
                ApplyEvent.ApplyFailEvent failEvent = new ApplyEvent.ApplyFailEvent();
                failEvent.res_code = res_code;
                failEvent.res_msg = res_msg;
                EventBus.getDefault().post(failEvent);
            }
        });
    }
}

/*
 * Sends a comment for an AssessEvent as a signed JSON POST to the add-comment endpoint, then posts
 * AssessSucEvent or AssessFailEvent on the default EventBus. The singleton subscribes only once
 * getInstance has constructed it, so that call must come before any AssessEvent is posted.
 */
package com.beldatec.android.request;

import com.google.gson.Gson;
import com.beldatec.android.event.AssessEvent;
import com.beldatec.android.api.ApiEndpoints;
import com.beldatec.android.network.ApiClient;
import com.beldatec.android.util.SignUtils;

import de.greenrobot.event.EventBus;

import okhttp3.Call;

import java.util.HashMap;
import java.util.Map;

public class AssessRequester extends EventBusSubscriber {
    private static AssessRequester instance;

    private AssessRequester() {
    }

    public static AssessRequester getInstance() {
        if (instance == null) {
            instance = new AssessRequester();
        }
        return instance;
    }

    @Override
    public void unregister() {
        super.unregister();
    }

    public void onEventBackgroundThread(AssessEvent event) {
        ApiClient apiClient = new ApiClient();
        apiClient.setUrl(ApiEndpoints.ADD_COMMENT_URL);
        // The sign is computed over the comment's MD5, while the body carries the comment itself
        Map<String, String> signParams = new HashMap<>();
        signParams.put("token", event.token);
        // A null event.comment throws here, before any request is sent, and no result event is
        // posted.
        signParams.put("comment", event.comment.getCommentMd5());
        String sign = SignUtils.buildSign(signParams);
        // A raw Map lets it hold both String values and the comment object, which Gson writes as a
        // nested JSON value instead of its MD5.
        Map params = new HashMap<>();
        params.put("token", event.token);
        params.put("comment", event.comment);
        params.put("sign", sign);
        String jsonParams = new Gson().toJson(params);
        apiClient.setJsonBody(jsonParams);
        apiClient.postRequest(new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(Call call, String response) {
                AssessEvent.AssessSucEvent sucEvent = new AssessEvent.AssessSucEvent();
                EventBus.getDefault().post(sucEvent);
            }

            @Override
            public void onFailure(String res_code, String res_msg) {
                AssessEvent.AssessFailEvent failEvent = new AssessEvent.AssessFailEvent();
                failEvent.res_code = res_code;
                failEvent.res_msg = res_msg;
                EventBus.getDefault().post(failEvent);
            }
        });
    }
}

/*
 * Loads one page of the message list for a MsgsEvent. The token and page number are signed and
 * sent as JSON through ApiClient. Gson turns the reply's "data" object into a MsgsSucEvent, or a
 * MsgsFailEvent is posted on the default EventBus instead. The service is a lazily created
 * singleton.
 */
package com.beldatec.android.request;

import com.google.gson.Gson;
import com.beldatec.android.api.ApiEndpoints;
import com.beldatec.android.network.ApiClient;
import com.beldatec.android.event.MsgsEvent;
import com.beldatec.android.util.SignUtils;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MsgsService extends EventBusSubscriber {

    private static MsgsService instance;

    private MsgsService() {
    }

    public static MsgsService getInstance() {
        if (instance == null) {
            instance = new MsgsService();
        }
        return instance;
    }

    @Override
    public void unregister() {
        super.unregister();
    }

    public void onEventBackgroundThread(MsgsEvent event){
        ApiClient apiClient = new ApiClient();
        apiClient.setUrl(ApiEndpoints.MESSAGE_LIST_URL);
        Map<String, String> postMap = new HashMap<String, String>();
        postMap.put("token", event.token);
        // The page number becomes a string because both the map and the signing input hold
        // strings; for example, page 2 is sent and signed as "2".
        postMap.put("currentPage",event.currentPage+"");

        String sign = SignUtils.buildSign(postMap);
        postMap.put("sign", sign);

        Gson gson = new Gson();
        String jsonBody = gson.toJson(postMap);
        apiClient.setJsonBody(jsonBody);

        apiClient.postRequest(new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(okhttp3.Call call, String res) {
                try {
                    JSONObject jsonObject = new JSONObject(res);
                    Gson gson = new Gson();
                    // A reply without "data" makes toString throw on null. The catch then posts
                    // res_code "-1" and, unlike BillService, prints no stack trace.
                    MsgsEvent.MsgsSucEvent sucEvent = gson.fromJson(jsonObject.optJSONObject("data").toString(), MsgsEvent.MsgsSucEvent.class);
                    EventBus.getDefault().post(sucEvent);
                } catch (Exception e) {
                    MsgsEvent.MsgsFailEvent failEvent = new MsgsEvent.MsgsFailEvent();
                    failEvent.res_code = "-1";
                    failEvent.res_msg = "\u6570\u636e\u89e3\u6790\u5931\u8d25";
                    EventBus.getDefault().post(failEvent);
                }
            }

            @Override
            public void onFailure(String code, String msg) {
                MsgsEvent.MsgsFailEvent event = new MsgsEvent.MsgsFailEvent();
                event.res_code = code;
                event.res_msg = msg;
                EventBus.getDefault().post(event);
            }
        });
    }

}

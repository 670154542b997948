/*
 * Fetches the account bill data when a MyAccountEvent.BillEvent arrives. It signs the token, posts
 * it as JSON through ApiClient, and then posts either the parsed result or a failure event on the
 * default EventBus. The service is a lazily created singleton.
 */
package com.beldatec.android.request;

import com.google.gson.Gson;
import com.beldatec.android.api.ApiEndpoints;
import com.beldatec.android.network.ApiClient;
import com.beldatec.android.event.MyAccountEvent;
import com.beldatec.android.util.SignUtils;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BillService extends EventBusSubscriber {

    private static BillService instance;

    private BillService() {
    }

    public static BillService getInstance() {
        if (instance == null) {
            instance = new BillService();
        }
        return instance;
    }

    @Override
    public void unregister() {
        super.unregister();
    }

    public void onEventBackgroundThread(MyAccountEvent.BillEvent event){
        ApiClient apiClient = new ApiClient();
        apiClient.setUrl(ApiEndpoints.ARL_URL);
        Map<String, String> postMap = new HashMap<String, String>();
        postMap.put("token", event.token);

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
                    // Gson fills BillSucEvent from the reply's "data" object and ignores keys that
                    // match no field. A missing "data" makes toString throw on null, and the catch
                    // reports this as res_code "-1".
                    MyAccountEvent.BillSucEvent sucEvent = gson.fromJson(jsonObject.optJSONObject("data").toString(), MyAccountEvent.BillSucEvent.class);
                    EventBus.getDefault().post(sucEvent);
                } catch (Exception e) {
                    e.printStackTrace();
                    MyAccountEvent.BillFailEvent failEvent = new MyAccountEvent.BillFailEvent();
                    failEvent.res_code = "-1";
                    failEvent.res_msg = "\u6570\u636e\u89e3\u6790\u5931\u8d25";
                    EventBus.getDefault().post(failEvent);
                }
            }

            @Override
            public void onFailure(String code, String msg) {
                // Request failures pass ApiClient's code and message through unchanged, separate
                // from the "-1" parse failure.
                MyAccountEvent.BillFailEvent event = new MyAccountEvent.BillFailEvent();
                event.res_code = code;
                event.res_msg = msg;
                EventBus.getDefault().post(event);
            }
        });
    }

}

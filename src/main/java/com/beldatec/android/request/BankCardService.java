/*
 * Makes the bank-card network calls: fetching card-type dictionary entries and adding a user bank
 * card, each started by an EventBus event sent to a background handler. Both handlers sign the
 * request fields with SignUtils.buildSign and post JSON through a new ApiClient. Each reports its
 * outcome as a success or failure event on the default EventBus. The service is a lazily created
 * singleton.
 */
package com.beldatec.android.request;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.beldatec.android.api.ApiEndpoints;
import com.beldatec.android.network.ApiClient;
import com.beldatec.android.event.AddBankCardEvent;
import com.beldatec.android.model.Dictionaries;
import com.beldatec.android.util.SignUtils;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class BankCardService extends EventBusSubscriber {

    private static BankCardService instance;

    private BankCardService() {
    }

    public static BankCardService getInstance() {
        if (instance == null) {
            instance = new BankCardService();
        }
        return instance;
    }

    @Override
    public void unregister() {
        super.unregister();
    }

    /**
     * Requests dictionary entries for the parent codes in event.pCodes. The reply is expected to
     * hold a "data" object whose "014" array lists the card types.
     */
    public void onEventBackgroundThread(AddBankCardEvent.GetCardTypeEvent event){
        ApiClient apiClient = new ApiClient();
        apiClient.setUrl(ApiEndpoints.DICTIONARY_BY_PCODES_URL);
        Map<String, String> postMap = new HashMap<String, String>();
        postMap.put("pCodes",event.pCodes);

        String sign = SignUtils.buildSign(postMap);
        postMap.put("sign", sign);

        Gson gson = new Gson();
        String jsonBody = gson.toJson(postMap);
        apiClient.setJsonBody(jsonBody);

        apiClient.postRequest(new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(okhttp3.Call call, String res) {
                try {
                    AddBankCardEvent.GetCardTypeSucEvent sucEvent = new AddBankCardEvent.GetCardTypeSucEvent();
                    JSONObject jsonObject = new JSONObject(res);
                    Gson gson = new Gson();
                    // If "data" or "014" is absent, optJSONObject or optJSONArray returns null and
                    // the next call throws NullPointerException. The catch turns that into a
                    // GetCardTypeFailEvent with res_code "-1". A well-formed array is decoded by
                    // Gson, through the TypeToken, into a List<Dictionaries>.
                    sucEvent.bankCardTypeList = gson.fromJson(jsonObject.optJSONObject("data").optJSONArray("014").toString(), new TypeToken<List<Dictionaries>>() {
                    }.getType());
                    EventBus.getDefault().post(sucEvent);
                } catch (Exception e) {
                    e.printStackTrace();
                    AddBankCardEvent.GetCardTypeFailEvent failEvent = new AddBankCardEvent.GetCardTypeFailEvent();
                    failEvent.res_code = "-1";
                    failEvent.res_msg = "\u6570\u636e\u89e3\u6790\u5931\u8d25";
                    EventBus.getDefault().post(failEvent);
                }
            }

            @Override
            public void onFailure(String code, String msg) {
                AddBankCardEvent.GetCardTypeFailEvent event = new AddBankCardEvent.GetCardTypeFailEvent();
                event.res_code = code;
                event.res_msg = msg;
                EventBus.getDefault().post(event);
            }
        });
    }

    /**
     * Adds the card in event.userBank for the user identified by event.token. The reply body is
     * not parsed, so any successful reply becomes an AddBankCardSucEvent.
     */
    public void onEventBackgroundThread(AddBankCardEvent event){
        ApiClient apiClient = new ApiClient();
        apiClient.setUrl(ApiEndpoints.ADD_USER_BANK_URL);
        Map<String, String> postMap = new HashMap<String, String>();
        postMap.put("token", event.token);
        postMap.put("userBank", event.userBank.getUserBankMd5());

        // The signing input and the body differ. The sign covers token plus the getUserBankMd5()
        // string, while the body carries userBank as Gson serializes the whole object.
        String sign = SignUtils.buildSign(postMap);
        // A Map<String, Object> lets Gson write userBank as a nested JSON object rather than a
        // string, next to token and the sign computed above.
        Map<String, Object> bodyMap = new HashMap<>();
        bodyMap.put("token",event.token);
        bodyMap.put("userBank",event.userBank);
        bodyMap.put("sign", sign);

        Gson gson = new Gson();
        String jsonBody = gson.toJson(bodyMap);
        apiClient.setJsonBody(jsonBody);

        apiClient.postRequest(new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(okhttp3.Call call, String res) {
                try {
                    AddBankCardEvent.AddBankCardSucEvent sucEvent = new AddBankCardEvent.AddBankCardSucEvent();
                    EventBus.getDefault().post(sucEvent);
                } catch (Exception e) {
                    e.printStackTrace();
                    AddBankCardEvent.AddBankCardFailEvent failEvent = new AddBankCardEvent.AddBankCardFailEvent();
                    failEvent.res_code = "-1";
                    failEvent.res_msg = "\u6570\u636e\u89e3\u6790\u5931\u8d25";
                    EventBus.getDefault().post(failEvent);
                }
            }

            @Override
            public void onFailure(String code, String msg) {
                // Carries ApiClient's code and message unchanged, so subscribers can tell a
                // request failure from the "-1" parse failure posted above.
                AddBankCardEvent.AddBankCardFailEvent event = new AddBankCardEvent.AddBankCardFailEvent();
                event.res_code = code;
                event.res_msg = msg;
                EventBus.getDefault().post(event);
            }
        });
    }

}

/*
 * Sends a reward-creation request and posts either the parsed response or a failure event on the
 * EventBus. The reward fields are put into a JSON object and stored as one string under "reward",
 * and SignUtils signs that map before "sign" is added. A single shared instance is reached through
 * getInstance.
 */
package com.beldatec.android.request;

import com.google.gson.Gson;
import com.beldatec.android.api.ApiEndpoints;
import com.beldatec.android.event.SendRewardEvent;
import com.beldatec.android.network.ApiClient;
import okhttp3.Call;
import com.beldatec.android.util.CommonUtils;
import com.beldatec.android.util.SignUtils;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SendRewardRequester extends EventBusSubscriber {

  private static SendRewardRequester instance;

  public static SendRewardRequester getInstance() {
    if (instance == null) {
      instance = new SendRewardRequester();
    }
    return instance;
  }

  @Override public void unregister() {
    super.unregister();
  }

  private SendRewardRequester() {

  }

  public void onEventBackgroundThread(final SendRewardEvent event) {
    ApiClient client = new ApiClient();
    client.setUrl(ApiEndpoints.ADD_REWARD_URL);
    Map<String, String> requestMap = new HashMap<>();
    HashMap<String, String> rewardParams = new HashMap<>();
    // The name comes from the static SendRewardEvent.title, not from the event instance that was
    // delivered.
    CommonUtils.putIfNotEmpty(rewardParams,"name",SendRewardEvent.title);
    JSONObject rewardJson = new JSONObject(rewardParams);
    // The nested object is stored as a string, so the body holds escaped JSON, for example
    // {"reward":"{\"name\":\"…\"}","sign":"…"}.
    requestMap.put("reward",rewardJson.toString());

    String sign = SignUtils.buildSign(requestMap);
    requestMap.put("sign", sign);
    String jsonBody = new JSONObject(requestMap).toString();
    client.setJsonBody(jsonBody);
    client.postRequest(new ApiClient.ApiCallback() {
      @Override public void onSuccess(Call call, String json) {
        // Gson fills the success event's fields directly from the matching keys of the whole
        // response.
        SendRewardEvent.SendRewardSucEvent dataEvent = new Gson().fromJson(json, SendRewardEvent.SendRewardSucEvent.class);
        EventBus.getDefault().post(dataEvent);
      }

      @Override public void onFailure(String res_code, String res_msg) {
        // 失败
        SendRewardEvent.SendRewardFailEvent dataEvent = new SendRewardEvent.SendRewardFailEvent();
        dataEvent.res_code = res_code;
        dataEvent.res_msg = res_msg;

        EventBus.getDefault().post(dataEvent);
      }
    });

  }

}

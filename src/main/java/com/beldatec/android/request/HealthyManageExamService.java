/*
 * Fetches the assessment question list and submits answers through signed JSON POST requests,
 * driven entirely by EventBus events. A GetExamListEvent or SubmitEvent arrives on a background
 * thread. Its token, and its answers for a submit, go into a map that is signed and serialised.
 * The ApiClient callback then turns the server reply into a success or failure event posted on the
 * default bus, which is the only way callers learn the outcome.
 */
package com.beldatec.android.request;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.beldatec.android.api.ApiEndpoints;
import com.beldatec.android.bean.HealthyManageExam;
import com.beldatec.android.event.HealthyManageExamEvent;
import com.beldatec.android.network.ApiClient;
import com.beldatec.android.util.SignUtils;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 测评题目业务层
 */
public class HealthyManageExamService extends EventBusSubscriber {

	/**
	 * Single instance, created lazily on the first getInstance call and then returned to every
	 * later caller.
	 */
	private static HealthyManageExamService instance;
	
	public static HealthyManageExamService getInstance(){
		if (instance == null) {
			instance = new HealthyManageExamService();
		}
		return instance;
	}
	
	private HealthyManageExamService() {}
	
	@Override
	public void unregister() {
		super.unregister();
	}

    /**
     * 获取测评问题列表
     */
    public void onEventBackgroundThread(final HealthyManageExamEvent.GetExamListEvent quest){
        // A new client is built for each event, so separate requests share no request state.
        ApiClient client = new ApiClient();
        client.setUrl(ApiEndpoints.TOPIC_LIST_URL);
        Map<String,String> values = new HashMap<String,String>();
        values.put("token", quest.token);
        // buildSign is handed the map while it holds only token, so the signature is computed
        // before the sign entry exists. Moving this put earlier would change what gets signed.
        values.put("sign", SignUtils.buildSign(values));
        client.setJsonBody(new Gson().toJson(values));

        client.postRequest(new ApiClient.ApiCallback(){
            @Override
            public void onSuccess(okhttp3.Call call, String response) {
                try {
                    HealthyManageExamEvent.GetExamListSucEvent successEvent = new HealthyManageExamEvent.GetExamListSucEvent();
                    JSONObject json = new JSONObject(response);
                    // The question list comes from the "data" array. If that key is missing,
                    // optJSONArray returns null, the toString call throws, and the catch below
                    // reports a parse failure instead.
                    successEvent.list = new Gson().fromJson(json.optJSONArray("data").toString(),new TypeToken<List<HealthyManageExam>>(){}.getType());
                    EventBus.getDefault().post(successEvent);
                } catch (Exception e) {
                    e.printStackTrace();
                    HealthyManageExamEvent.GetExamListFailEvent failEvent = new HealthyManageExamEvent.GetExamListFailEvent();
                    // -1 marks a failure to read the reply locally, as distinct from the server
                    // codes forwarded in onFailure.
                    failEvent.res_code = "-1";
                    failEvent.res_msg = "解析失败";
                    EventBus.getDefault().post(failEvent);
                }
            }
            @Override
            public void onFailure(String res_code, String res_msg) {
                HealthyManageExamEvent.GetExamListFailEvent failEvent = new HealthyManageExamEvent.GetExamListFailEvent();
                // The server's code and message are passed through unchanged so subscribers can
                // show them.
                failEvent.res_code = res_code;
                failEvent.res_msg = res_msg;
                EventBus.getDefault().post(failEvent);
            }
        });
    }

    /**
     * 保存测评问题答案
     */
    public void onEventBackgroundThread(final HealthyManageExamEvent.SubmitEvent quest){
        ApiClient client = new ApiClient();
        client.setUrl(ApiEndpoints.SAVE_TOPIC_ANSWER_URL);
        Map<String,String> values = new HashMap<String,String>();
        values.put("token", quest.token);
        values.put("answers", quest.answers);
        // The signature is computed over token and answers before sign itself joins the map.
        values.put("sign", SignUtils.buildSign(values));
        client.setJsonBody(new Gson().toJson(values));

        client.postRequest(new ApiClient.ApiCallback(){
            @Override
            public void onSuccess(okhttp3.Call call, final String response) {
                try {
                    HealthyManageExamEvent.SubmitSucEvent successEvent = new HealthyManageExamEvent.SubmitSucEvent();
                    JSONObject json = new JSONObject(response);
                    // optString returns an empty string rather than throwing when "data" is
                    // absent, so such a reply still yields a success event with empty data.
                    successEvent.data = json.optString("data");
                    EventBus.getDefault().post(successEvent);
                } catch (Exception e) {
                    e.printStackTrace();
                    HealthyManageExamEvent.GetExamListFailEvent failEvent = new HealthyManageExamEvent.GetExamListFailEvent();
                    failEvent.res_code = "-1";
                    failEvent.res_msg = "解析失败";
                    EventBus.getDefault().post(failEvent);
                }
            }
            @Override
            public void onFailure(String res_code, String res_msg) {
                HealthyManageExamEvent.SubmitFailEvent failEvent = new HealthyManageExamEvent.SubmitFailEvent();
                failEvent.res_code = res_code;
                failEvent.res_msg = res_msg;
                EventBus.getDefault().post(failEvent);
            }
        });
    }
}

/*
 * Talks to the task-list endpoints: one handler fetches a page of received items, and the other
 * two hand in results keyed by taId or by frId. Each builds a parameter map, signs it, adds sign,
 * serializes it with Gson and posts; outcomes come back as success or failure events on the
 * default EventBus. The list handler copies the paging fields and turns each element of objects
 * into a ReceiveListEntity whose payload class depends on stype.
 */
package com.beldatec.android.request;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.beldatec.android.event.ReceiveListEvent;
import com.beldatec.android.model.FreeInfo;
import com.beldatec.android.model.ReceiveListEntity;
import com.beldatec.android.model.TaskInfo;
import okhttp3.Call;
import com.beldatec.android.api.ApiEndpoints;
import com.beldatec.android.network.ApiClient;
import com.beldatec.android.util.Logger;
import com.beldatec.android.util.SignUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReceiveListHandler extends EventBusSubscriber {

    /**
     * Lazily created single instance reached through getInstance.
     */
    private static ReceiveListHandler instance;

    public static ReceiveListHandler getInstance() {

        if (instance == null) {
            instance = new ReceiveListHandler();
        }

        return instance;
    }

    @Override
    public void unregister() {

        super.unregister();
    }

    private ReceiveListHandler() {

    }

    /**
     * 任务列表
     * @param e
     */
    public void onEventBackgroundThread(ReceiveListEvent.ReqReceiveListEvent e) {

        final ApiClient client = new ApiClient();
        client.setUrl(ApiEndpoints.GET_RECEIVE_LIST_URL);

        // A raw Map is used, so token, currentPage, state and stype go in with whatever types they
        // carry and Gson writes each with its own JSON type.
        Map params = new HashMap<>();
        params.put("token", e.token);
        params.put("currentPage", e.currentPage);
        params.put("state", e.state);
        params.put("stype", e.stype);
        // Signed over the four query fields before sign is added, so the sign is not part of its
        // own input.
        String sign = SignUtils.buildSign(params);
        params.put("sign", sign);

        Gson gson = new Gson();
        String strEntity = gson.toJson(params);
        client.setJsonBody(strEntity);

        client.postRequest(new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(Call httpCall, String response) {

                try {

                    // Logs the raw reply before parsing, so a body that later fails to parse is
                    // still visible in the log.
                    Logger.e("------------------>>", "response--->\n" + response);

                    JSONObject data = new JSONObject(response);
                    JSONObject jobData = data.optJSONObject("data");

                    ReceiveListEvent.ReqReceiveListSucEvent sucEvent = new ReceiveListEvent.ReqReceiveListSucEvent();
                    // Paging values are copied as strings; optString turns a missing key into an
                    // empty string rather than an error.
                    sucEvent.totalResultSize = jobData.optString("totalResultSize");
                    sucEvent.totalPageSize = jobData.optString("totalPageSize");
                    sucEvent.pageSize = jobData.optString("pageSize");
                    sucEvent.currentPage = jobData.optString("currentPage");
                    sucEvent.startRow = jobData.optString("startRow");
                    sucEvent.startPage = jobData.optString("startPage");
                    sucEvent.endPage = jobData.optString("endPage");
                    sucEvent.showSize = jobData.optString("showSize");
                    sucEvent.first = jobData.optString("first");
                    sucEvent.last = jobData.optString("last");

                    List<ReceiveListEntity> taskInfos = new ArrayList<>();

                    // If objects is absent, optJSONArray gives null and the loop below throws; the
                    // catch then posts a -1 failure and no success event is sent.
                    JSONArray objects = jobData.optJSONArray("objects");

                    for (int i = 0; i < objects.length(); i++) {
                        ReceiveListEntity item = new ReceiveListEntity();
                        item.id = objects.optJSONObject(i).optString("id");
                        item.state = objects.optJSONObject(i).optString("state");
                        item.stype = objects.optJSONObject(i).optString("stype");
                        item.userId = objects.optJSONObject(i).optString("userId");
                        item.ustate = objects.optJSONObject(i).optString("ustate");
                        item.createTm = objects.optJSONObject(i).optString("createTm");

                        // getJSONObject throws when an element lacks object, which aborts the
                        // whole page through the catch below rather than skipping that item.
                        JSONObject object = objects.optJSONObject(i).getJSONObject("object");

                        // stype picks the payload class: "1" parses object as TaskInfo, "2" as
                        // FreeInfo, and any other value leaves item.object unassigned here while
                        // the item is still added.
                        if (TextUtils.equals(item.stype, "1")) {
                            item.object = new Gson().fromJson(object.toString(), TaskInfo.class);
                        } else if (TextUtils.equals(item.stype, "2")) {
                            item.object = new Gson().fromJson(object.toString(), FreeInfo.class);
                        }

                        taskInfos.add(item);
                    }
                    // Items keep the order of the server's array.
                    sucEvent.objects = taskInfos;

                    EventBus.getDefault().post(sucEvent);
                } catch (Exception ex) {
                    ex.printStackTrace();

                    ReceiveListEvent.ReqReceiveListFailEvent error = new ReceiveListEvent.ReqReceiveListFailEvent();
                    // -1 marks a parse failure found here; client-reported failures arrive through
                    // onFailure with their own code.
                    error.res_code = "-1";
                    error.res_msg = "数据解析失败";
                    EventBus.getDefault().post(error);
                }

            }

            @Override
            public void onFailure(String errorCode, String errorMsg) {

                ReceiveListEvent.ReqReceiveListFailEvent error = new ReceiveListEvent.ReqReceiveListFailEvent();
                error.res_code = errorCode;
                error.res_msg = errorMsg;
                EventBus.getDefault().post(error);
            }
        });
    }

    /**
     * 任务提交成果
     * @param e
     */
    public void onEventBackgroundThread(ReceiveListEvent.TaskHandOverEvent e) {

        final ApiClient client = new ApiClient();
        client.setUrl(ApiEndpoints.SUBMIT_TASK_URL);

        Map<String, String> params = new HashMap<>();
        params.put("token", e.token);
        // Only token and taId are signed and sent.
        params.put("taId", e.taId);
        String sign = SignUtils.buildSign(params);
        params.put("sign", sign);

        Gson gson = new Gson();
        String strEntity = gson.toJson(params);
        client.setJsonBody(strEntity);

        client.postRequest(new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(Call httpCall, String response) {

                // The reply body is ignored; reaching onSuccess is enough to post the data-free
                // success event.
                ReceiveListEvent.TaskHandOverSucEvent sucEvent = new ReceiveListEvent.TaskHandOverSucEvent();

                EventBus.getDefault().post(sucEvent);
            }

            @Override
            public void onFailure(String errorCode, String errorMsg) {

                ReceiveListEvent.TaskHandOverFailEvent error = new ReceiveListEvent.TaskHandOverFailEvent();
                error.res_code = errorCode;
                error.res_msg = errorMsg;
                EventBus.getDefault().post(error);
            }
        });
    }

    /**
     * 免审提交成果
     * @param e
     */
    public void onEventBackgroundThread(ReceiveListEvent.FreeReviewedEvent e) {

        final ApiClient client = new ApiClient();
        client.setUrl(ApiEndpoints.FREE_REVIEWED_URL);

        Map<String, String> params = new HashMap<>();
        params.put("token", e.token);
        // Same shape as the hand-over above, but keyed by frId and sent to FREE_REVIEWED_URL.
        params.put("frId", e.frId);
        String sign = SignUtils.buildSign(params);
        params.put("sign", sign);

        Gson gson = new Gson();
        String strEntity = gson.toJson(params);
        client.setJsonBody(strEntity);

        client.postRequest(new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(Call httpCall, String response) {

                // As with the hand-over, success carries no data from the reply.
                ReceiveListEvent.FreeReviewedSucEvent sucEvent = new ReceiveListEvent.FreeReviewedSucEvent();

                EventBus.getDefault().post(sucEvent);
            }

            @Override
            public void onFailure(String errorCode, String errorMsg) {

                ReceiveListEvent.FreeReviewedFailEvent error = new ReceiveListEvent.FreeReviewedFailEvent();
                error.res_code = errorCode;
                error.res_msg = errorMsg;
                EventBus.getDefault().post(error);
            }
        });
    }


}

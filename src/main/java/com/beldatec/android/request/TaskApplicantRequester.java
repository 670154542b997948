/*
 * Serves two kinds of events about one task's applicants, each sent as a signed JSON POST whose
 * result goes back on the default EventBus. A TaskApplicantListEvent fetches a page of applicants
 * and unpacks the paging fields and a list of User objects. A SelectEvent sends an operate-task
 * call with fixed taskType and state values and reports only success or failure. Both follow the
 * same order: build the params, sign them, add the sign, post, then map the callback to a Suc or
 * Fail event.
 */
package com.beldatec.android.request;

import com.google.gson.Gson;
import com.beldatec.android.api.ApiEndpoints;
import com.beldatec.android.bean.User;
import com.beldatec.android.event.TaskApplicantListEvent;
import com.beldatec.android.network.ApiClient;
import com.beldatec.android.util.SignUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 请求者
 */
public class TaskApplicantRequester extends EventBusSubscriber {
    //请求实例
    private static TaskApplicantRequester instance;

    private TaskApplicantRequester() {}

    public static TaskApplicantRequester getInstance() {
        if (null == instance) {
            instance = new TaskApplicantRequester();
        }
        return instance;
    }

    @Override
    public void unregister() {
        super.unregister();
    }

    /**
     * No token is sent for this list request, only the page number and the task id under the key
     * "taId".
     */
    public void onEventBackgroundThread(final TaskApplicantListEvent event) {
        ApiClient client = new ApiClient();
        client.setUrl(ApiEndpoints.GET_APPLY_TASK_BY_ID_URL);

        //请求参数
        Map<String, String> params = new HashMap<>();
        params.put("currentPage", String.valueOf(event.currentPage));
        params.put("taId", event.taskId);

        // Signed over currentPage and taId only; the sign entry is added afterwards.
        String sign = SignUtils.buildSign(params);
        params.put("sign", sign);
        String postBody = new Gson().toJson(params);
        client.setJsonBody(postBody);
        client.postRequest(new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(okhttp3.Call call, String responseContent) {
                try {
                    List<User> users = new ArrayList<>();
                    TaskApplicantListEvent.TaskApplicantListSucEvent taskApplicantListSucEvent = new TaskApplicantListEvent.TaskApplicantListSucEvent();
                    // The paging values below are all read with optString, so a missing key gives
                    // an empty string rather than an error; a missing "data" object makes the next
                    // line throw instead.
                    JSONObject jsonData = new JSONObject(responseContent).optJSONObject("data");
                    taskApplicantListSucEvent.totalResultSize = jsonData.optString("totalResultSize");
                    taskApplicantListSucEvent.totalPageSize = jsonData.optString("totalPageSize");
                    taskApplicantListSucEvent.pageSize = jsonData.optString("pageSize");
                    taskApplicantListSucEvent.currentPage = jsonData.optString("currentPage");
                    taskApplicantListSucEvent.startRow = jsonData.optString("startRow");
                    taskApplicantListSucEvent.startPage = jsonData.optString("startPage");
                    taskApplicantListSucEvent.endPage = jsonData.optString("endPage");
                    taskApplicantListSucEvent.showSize = jsonData.optString("showSize");
                    taskApplicantListSucEvent.first = jsonData.optString("first");
                    taskApplicantListSucEvent.last = jsonData.optString("last");

                    // Unlike the opt calls above, getJSONArray throws when "objects" is missing or
                    // not an array, which sends the whole response to the fail path even though
                    // the paging fields were read.
                    JSONArray objects = jsonData.getJSONArray("objects");
                    for (int i = 0; i < objects.length(); i++) {
                        // Each array element is turned back into text and mapped onto User by
                        // Gson; one bad element fails the whole page, and an empty array yields an
                        // empty list.
                        User user = new Gson().fromJson(objects.opt(i).toString(), User.class);
                        users.add(user);
                    }
                    taskApplicantListSucEvent.objects = users;

                    EventBus.getDefault().post(taskApplicantListSucEvent);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Parse failures report res_code "-1" with a fixed message, after the stack
                    // trace is printed.
                    TaskApplicantListEvent.TaskApplicantListFailEvent taskApplicantListFailEvent = new TaskApplicantListEvent.TaskApplicantListFailEvent();
                    taskApplicantListFailEvent.res_code = "-1";
                    taskApplicantListFailEvent.res_msg = "数据解析失败";
                    EventBus.getDefault().post(taskApplicantListFailEvent);
                }
            }

            @Override
            public void onFailure(String res_code, String res_msg) {
                // Failure codes and messages from the client are forwarded as they arrive.
                TaskApplicantListEvent.TaskApplicantListFailEvent taskApplicantListFailEvent = new TaskApplicantListEvent.TaskApplicantListFailEvent();
                taskApplicantListFailEvent.res_code = res_code;
                taskApplicantListFailEvent.res_msg = res_msg;
                EventBus.getDefault().post(taskApplicantListFailEvent);
            }
        });
    }

    /**
     * Unlike the list request, this one carries the token; taskType and state are always sent as
     * "1".
     */
    public void onEventBackgroundThread(TaskApplicantListEvent.SelectEvent event) {
        ApiClient client = new ApiClient();
        client.setUrl(ApiEndpoints.OPERATE_TASK_URL);

        Map<String, String> params = new HashMap<>();
        params.put("token", event.token);
        params.put("taId", event.taId);
        params.put("taskType", "1");
        params.put("state", "1");
        String sign = SignUtils.buildSign(params);

        params.put("sign", sign);
        String postBody = new Gson().toJson(params);
        client.setJsonBody(postBody);
        client.postRequest(new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(okhttp3.Call call, String responseContent) {
                try {
                    // The response body is ignored, so any success callback produces a
                    // SelectSucEvent.
                    TaskApplicantListEvent.SelectSucEvent selectSucEvent = new TaskApplicantListEvent.SelectSucEvent();
                    EventBus.getDefault().post(selectSucEvent);
                } catch (Exception e) {
                    e.printStackTrace();
                    TaskApplicantListEvent.SelectFailEvent selectFailEvent = new TaskApplicantListEvent.SelectFailEvent();
                    selectFailEvent.res_code = "-1";
                    selectFailEvent.res_msg = "数据解析失败";
                    EventBus.getDefault().post(selectFailEvent);
                }
            }

            @Override
            public void onFailure(String res_code, String res_msg) {
                TaskApplicantListEvent.SelectFailEvent selectFailEvent = new TaskApplicantListEvent.SelectFailEvent();
                selectFailEvent.res_code = res_code;
                selectFailEvent.res_msg = res_msg;
                EventBus.getDefault().post(selectFailEvent);
            }
        });
    }
}

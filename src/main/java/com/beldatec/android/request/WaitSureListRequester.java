/*
 * Requests one page of a list for a WaitSureEvent.ReqListEvent and converts the JSON reply into a
 * WaitSureEvent.ReqListSucEvent carrying paging strings and ReceiveListEntity items. The signed
 * POST is built in the EventBus background handler. The network callback parses the reply and
 * posts the success event or a ReqListFailEvent on the default EventBus. Every exception thrown
 * during parsing is caught and reported as code "-1", so a malformed reply never escapes the
 * callback. Subscribing depends on getInstance having been called once.
 */
package com.beldatec.android.request;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.beldatec.android.event.WaitSureEvent;
import com.beldatec.android.model.FreeInfo;
import com.beldatec.android.model.ReceiveListEntity;
import com.beldatec.android.model.TaskInfo;
import com.beldatec.android.api.ApiEndpoints;
import com.beldatec.android.network.ApiClient;
import com.beldatec.android.util.Logger;
import com.beldatec.android.util.SignUtils;

import de.greenrobot.event.EventBus;

import okhttp3.Call;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class WaitSureListRequester extends EventBusSubscriber {
    private static WaitSureListRequester instance;

    private WaitSureListRequester() {
    }

    /**
     * The first call constructs the object, and the superclass constructor subscribes it. Once
     * unregistered, it stays unsubscribed, because this keeps returning the same object.
     */
    public static WaitSureListRequester getInstance() {
        if (instance == null) {
            instance = new WaitSureListRequester();
        }
        return instance;
    }

    @Override
    public void unregister() {
        super.unregister();
    }

    /**
     * Invoked by EventBus off the main thread for every posted ReqListEvent; a new ApiClient is
     * created per request.
     */
    public void onEventBackgroundThread(WaitSureEvent.ReqListEvent event) {
        ApiClient apiClient = new ApiClient();
        apiClient.setUrl(ApiEndpoints.LIST_URL);
        Map params = new HashMap<>();
        params.put("token", event.token);
        params.put("currentPage", event.currentPage);
        params.put("state", event.state);
        params.put("ustate", event.ustate);
        // The signature is taken over token, currentPage, state and ustate only, because "sign" is
        // inserted afterwards; any field put in after this line goes out unsigned.
        String sign = SignUtils.buildSign(params);
        params.put("sign", sign);
        String jsonParams = new Gson().toJson(params);
        apiClient.setJsonBody(jsonParams);
        apiClient.postRequest(new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(Call call, String response) {
                // The raw reply is logged before parsing, so it is visible even when the parse
                // below fails.
                Logger.e("beldatec", "response-------------------\n" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // When "data" is missing or not an object this is null, and reading from it on
                    // the next line throws into the catch, giving code "-1".
                    JSONObject data = jsonObject.optJSONObject("data");
                    WaitSureEvent.ReqListSucEvent sucEvent = new WaitSureEvent.ReqListSucEvent();
                    // A missing key yields "" from optString, not an error; a number in the reply
                    // such as 10 is stored as "10".
                    sucEvent.totalResultSize = data.optString("totalResultSize");
                    sucEvent.totalPageSize = data.optString("totalPageSize");
                    sucEvent.pageSize = data.optString("pageSize");
                    sucEvent.currentPage = data.optString("currentPage");
                    sucEvent.startRow = data.optString("startRow");
                    sucEvent.startPage = data.optString("startPage");
                    sucEvent.endPage = data.optString("endPage");
                    sucEvent.showSize = data.optString("showSize");
                    sucEvent.first = data.optString("first");
                    sucEvent.last = data.optString("last");
                    List<ReceiveListEntity> listEntities = new ArrayList<>();
                    // When "objects" is missing or not an array this is null and array.length()
                    // throws, failing the whole page. An empty array posts success with an empty
                    // list.
                    JSONArray array = data.optJSONArray("objects");
                    for (int i = 0; i < array.length(); i++) {
                        ReceiveListEntity listEntity = new ReceiveListEntity();
                        listEntity.id = array.optJSONObject(i).optString("id");
                        listEntity.state = array.optJSONObject(i).optString("state");
                        listEntity.stype = array.optJSONObject(i).optString("stype");
                        listEntity.userId = array.optJSONObject(i).optString("userId");
                        listEntity.ustate = array.optJSONObject(i).optString("ustate");
                        listEntity.createTm = array.optJSONObject(i).optString("createTm");
                        // getJSONObject throws if an item lacks "object", so one bad item makes
                        // the entire page fail.
                        JSONObject objectJson = array.optJSONObject(i).getJSONObject("object");
                        // The value "1" maps the payload to TaskInfo and "2" to FreeInfo. Any
                        // other stype leaves object unassigned, yet the entity is still kept.
                        if (TextUtils.equals(listEntity.stype, "1")) {
                            TaskInfo task = new TaskInfo();
                            task.id = objectJson.optString("id");
                            task.userId = objectJson.optString("userId");
                            task.name = objectJson.optString("name");
                            task.indId = objectJson.optString("indId");
                            task.proId = objectJson.optString("proId");
                            task.descrption = objectJson.optString("descrption");
                            task.bgnTm = objectJson.optString("bgnTm");
                            task.endTm = objectJson.optString("endTm");
                            task.workSite = objectJson.optString("workSite");
                            task.taskValidate = objectJson.optString("taskValidate");
                            task.personFlag = objectJson.optString("personFlag");
                            task.amtType = objectJson.optString("amtType");
                            task.amt = objectJson.optString("amt");
                            task.amtTo = objectJson.optString("amtTo");
                            task.payType = objectJson.optString("payType");
                            task.payState = objectJson.optString("payState");
                            task.state = objectJson.optString("state");
                            task.createTm = objectJson.optString("createTm");
                            task.updateTm = objectJson.optString("updateTm");
                            task.aCount = objectJson.optString("aCount");
                            task.applyCount = objectJson.optString("applyCount");
                            task.userPhoto = objectJson.optString("userPhoto");
                            task.isCare = objectJson.optString("isCare");
                            task.isApply = objectJson.optString("isApply");
                            task.level = objectJson.optString("level");
                            listEntity.object = task;
                        } else if (TextUtils.equals(listEntity.stype, "2")) {
                            FreeInfo freeInfo = new FreeInfo();
                            freeInfo.id = objectJson.optString("id");
                            freeInfo.userId = objectJson.optString("userId");
                            freeInfo.name = objectJson.optString("name");
                            freeInfo.indId = objectJson.optString("indId");
                            freeInfo.proId = objectJson.optString("proId");
                            freeInfo.descrption = objectJson.optString("descrption");
                            // This branch reads video and seq, and it skips taskValidate,
                            // personFlag, amtTo, userPhoto and level, which only the TaskInfo
                            // branch reads.
                            freeInfo.video = objectJson.optString("video");
                            freeInfo.bgnTm = objectJson.optString("bgnTm");
                            freeInfo.endTm = objectJson.optString("endTm");
                            freeInfo.workSite = objectJson.optString("workSite");
                            freeInfo.amtType = objectJson.optString("amtType");
                            freeInfo.amt = objectJson.optString("amt");
                            freeInfo.payType = objectJson.optString("payType");
                            freeInfo.payState = objectJson.optString("payState");
                            freeInfo.state = objectJson.optString("state");
                            freeInfo.seq = objectJson.optString("seq");
                            freeInfo.createTm = objectJson.optString("createTm");
                            freeInfo.updateTm = objectJson.optString("updateTm");
                            freeInfo.aCount = objectJson.optString("aCount");
                            freeInfo.applyCount = objectJson.optString("applyCount");
                            freeInfo.isCare = objectJson.optString("isCare");
                            freeInfo.isApply = objectJson.optString("isApply");
                            listEntity.object = freeInfo;
                        }

                        // Entities follow the reply array's order, and duplicates are kept as
                        // separate entries.
                        listEntities.add(listEntity);
                    }
                    sucEvent.objects = listEntities;
                    // Posted only once all items parse, so no subscriber receives a partly filled
                    // page.
                    EventBus.getDefault().post(sucEvent);
                } catch (Exception e) {
                    e.printStackTrace();
                    WaitSureEvent.ReqListFailEvent failEvent = new WaitSureEvent.ReqListFailEvent();
                    // Parse errors use the fixed code "-1" with a fixed message; onFailure below
                    // forwards the callback's own code and message.
                    failEvent.res_code = "-1";
                    failEvent.res_msg = "数据解析失败";
                    EventBus.getDefault().post(failEvent);
                }
            }

            @Override
            public void onFailure(String res_code, String res_msg) {
                WaitSureEvent.ReqListFailEvent failEvent = new WaitSureEvent.ReqListFailEvent();
                failEvent.res_code = res_code;
                failEvent.res_msg = res_msg;
                EventBus.getDefault().post(failEvent);
            }
        });
    }
}

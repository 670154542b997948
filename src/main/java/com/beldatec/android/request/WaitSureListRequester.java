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

/**
 * Singleton that turns a WaitSureEvent.ReqListEvent into a signed list request and answers with a
 * success or failure event on the default EventBus.
 */
public class WaitSureListRequester extends EventBusSubscriber {
    private static WaitSureListRequester instance;

    private WaitSureListRequester() {
    }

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
     * Under the EventBus onEventBackgroundThread convention this runs off the main thread, so
     * building and sending the request stays away from the UI thread.
     */
    public void onEventBackgroundThread(WaitSureEvent.ReqListEvent event) {
        ApiClient apiClient = new ApiClient();
        apiClient.setUrl(ApiEndpoints.LIST_URL);
        Map params = new HashMap<>();
        params.put("token", event.token);
        params.put("currentPage", event.currentPage);
        params.put("state", event.state);
        params.put("ustate", event.ustate);
        // The sign covers only the four fields above. It must be built before "sign" is added, and
        // any field put after this line is sent unsigned.
        String sign = SignUtils.buildSign(params);
        params.put("sign", sign);
        // The map is raw, so Gson writes each value with the JSON type of the matching event
        // field.
        String jsonParams = new Gson().toJson(params);
        apiClient.setJsonBody(jsonParams);
        apiClient.postRequest(new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(Call call, String response) {
                // Logs the whole response body at error level on every success.
                Logger.e("beldatec", "response-------------------\n" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // optJSONObject returns null when "data" is missing or is not an object. The
                    // next line then throws, and the catch reports a parse failure.
                    JSONObject data = jsonObject.optJSONObject("data");
                    WaitSureEvent.ReqListSucEvent sucEvent = new WaitSureEvent.ReqListSucEvent();
                    // Paging fields stay strings, and optString gives "" for any that are absent.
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
                    // A missing "objects" array also ends in the catch, so an empty page needs an
                    // empty array in the response.
                    JSONArray array = data.optJSONArray("objects");
                    for (int i = 0; i < array.length(); i++) {
                        ReceiveListEntity listEntity = new ReceiveListEntity();
                        // A non-object element makes optJSONObject return null, and the resulting
                        // exception fails the whole page.
                        listEntity.id = array.optJSONObject(i).optString("id");
                        listEntity.state = array.optJSONObject(i).optString("state");
                        listEntity.stype = array.optJSONObject(i).optString("stype");
                        listEntity.userId = array.optJSONObject(i).optString("userId");
                        listEntity.ustate = array.optJSONObject(i).optString("ustate");
                        listEntity.createTm = array.optJSONObject(i).optString("createTm");
                        // getJSONObject throws when an entry lacks "object". That fails the whole
                        // page instead of skipping the entry.
                        JSONObject obj = array.optJSONObject(i).getJSONObject("object");
                        // stype "1" maps to TaskInfo and "2" to FreeInfo. For any other value
                        // object is not assigned, but the entry is still added.
                        if (TextUtils.equals(listEntity.stype, "1")) {
                            TaskInfo task = new TaskInfo();
                            task.id = obj.optString("id");
                            task.userId = obj.optString("userId");
                            task.name = obj.optString("name");
                            task.indId = obj.optString("indId");
                            task.proId = obj.optString("proId");
                            task.descrption = obj.optString("descrption");
                            task.bgnTm = obj.optString("bgnTm");
                            task.endTm = obj.optString("endTm");
                            task.workSite = obj.optString("workSite");
                            task.taskValidate = obj.optString("taskValidate");
                            task.personFlag = obj.optString("personFlag");
                            task.amtType = obj.optString("amtType");
                            task.amt = obj.optString("amt");
                            task.amtTo = obj.optString("amtTo");
                            task.payType = obj.optString("payType");
                            task.payState = obj.optString("payState");
                            task.state = obj.optString("state");
                            task.createTm = obj.optString("createTm");
                            task.updateTm = obj.optString("updateTm");
                            task.aCount = obj.optString("aCount");
                            task.applyCount = obj.optString("applyCount");
                            task.userPhoto = obj.optString("userPhoto");
                            task.isCare = obj.optString("isCare");
                            task.isApply = obj.optString("isApply");
                            task.level = obj.optString("level");
                            listEntity.object = task;
                        } else if (TextUtils.equals(listEntity.stype, "2")) {
                            FreeInfo freeInfo = new FreeInfo();
                            freeInfo.id = obj.optString("id");
                            freeInfo.userId = obj.optString("userId");
                            freeInfo.name = obj.optString("name");
                            freeInfo.indId = obj.optString("indId");
                            freeInfo.proId = obj.optString("proId");
                            freeInfo.descrption = obj.optString("descrption");
                            freeInfo.video = obj.optString("video");
                            freeInfo.bgnTm = obj.optString("bgnTm");
                            freeInfo.endTm = obj.optString("endTm");
                            freeInfo.workSite = obj.optString("workSite");
                            freeInfo.amtType = obj.optString("amtType");
                            freeInfo.amt = obj.optString("amt");
                            freeInfo.payType = obj.optString("payType");
                            freeInfo.payState = obj.optString("payState");
                            freeInfo.state = obj.optString("state");
                            freeInfo.seq = obj.optString("seq");
                            freeInfo.createTm = obj.optString("createTm");
                            freeInfo.updateTm = obj.optString("updateTm");
                            freeInfo.aCount = obj.optString("aCount");
                            freeInfo.applyCount = obj.optString("applyCount");
                            freeInfo.isCare = obj.optString("isCare");
                            freeInfo.isApply = obj.optString("isApply");
                            listEntity.object = freeInfo;
                        }

                        listEntities.add(listEntity);
                    }
                    sucEvent.objects = listEntities;
                    EventBus.getDefault().post(sucEvent);
                } catch (Exception e) {
                    e.printStackTrace();
                    WaitSureEvent.ReqListFailEvent failEvent = new WaitSureEvent.ReqListFailEvent();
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

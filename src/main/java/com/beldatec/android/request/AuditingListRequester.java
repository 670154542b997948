package com.beldatec.android.request;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.beldatec.android.event.AuditingEvent;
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

public class AuditingListRequester extends EventBusSubscriber {
    private static AuditingListRequester instance;

    private AuditingListRequester() {
    }

    public static AuditingListRequester getInstance() {
        if (instance == null) {
            instance = new AuditingListRequester();
        }
        return instance;
    }

    @Override
    public void unregister() {
        super.unregister();
    }

    public void onEventBackgroundThread(AuditingEvent.ReqListEvent event) {
        ApiClient apiClient = new ApiClient();
        apiClient.setUrl(ApiEndpoints.LIST_URL);
        Map<String, String> params = new HashMap<>();
        params.put("token", event.token);
        params.put("currentPage", event.currentPage);
        params.put("state", event.state);
        params.put("ustate", event.ustate);
        String sign = SignUtils.buildSign(params);
        params.put("sign", sign);
        String jsonParams = new Gson().toJson(params);
        apiClient.setJsonBody(jsonParams);
        apiClient.postRequest(new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(Call call, String response) {
                Logger.e("beldatec", "response-------------------\n" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject data = jsonObject.optJSONObject("data");
                    AuditingEvent.ReqListSucEvent sucEvent = new AuditingEvent.ReqListSucEvent();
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
                    JSONArray array = data.optJSONArray("objects");
                    for (int i = 0; i < array.length(); i++) {
                        ReceiveListEntity listEntity = new ReceiveListEntity();
                        listEntity.id = array.optJSONObject(i).optString("id");
                        listEntity.state = array.optJSONObject(i).optString("state");
                        listEntity.stype = array.optJSONObject(i).optString("stype");
                        listEntity.userId = array.optJSONObject(i).optString("userId");
                        listEntity.ustate = array.optJSONObject(i).optString("ustate");
                        listEntity.createTm = array.optJSONObject(i).optString("createTm");
                        JSONObject obj = array.optJSONObject(i).getJSONObject("object");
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
                    AuditingEvent.ReqListFailEvent failEvent = new AuditingEvent.ReqListFailEvent();
                    failEvent.res_code = "-1";
                    failEvent.res_msg = "数据解析失败";
                    EventBus.getDefault().post(failEvent);
                }
            }

            @Override
            public void onFailure(String res_code, String res_msg) {
                AuditingEvent.ReqListFailEvent failEvent = new AuditingEvent.ReqListFailEvent();
                failEvent.res_code = res_code;
                failEvent.res_msg = res_msg;
                EventBus.getDefault().post(failEvent);
            }
        });
    }
}

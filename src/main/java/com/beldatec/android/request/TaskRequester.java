/*
 * Handles the task-related events posted on the default EventBus: saving or publishing a task,
 * loading two locally stored dictionary lists, fetching a task by id, requesting an order and
 * fetching an amount. Each network handler builds a parameter map, signs it with
 * SignUtils.buildSign, posts JSON through a fresh ApiClient and answers with a Suc or Fail event
 * from SendTaskEvent. The two task-saving handlers differ from the others: the signature is built
 * over the value of getTaskInfoMd5(), while the body carries the full TaskInfo object. One lazily
 * created instance receives all of these events.
 */
package com.beldatec.android.request;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.beldatec.android.api.ApiEndpoints;
import com.beldatec.android.data.dao.ServerRequireDao;
import com.beldatec.android.data.dao.ValidityDao;
import com.beldatec.android.event.SendTaskEvent;
import com.beldatec.android.model.Dictionaries;
import com.beldatec.android.model.TaskInfo;
import com.beldatec.android.network.ApiClient;
import com.beldatec.android.util.Logger;
import com.beldatec.android.util.SignUtils;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 请求者
 */
public class TaskRequester extends EventBusSubscriber {
    //请求实例
    private static TaskRequester instance;

    private TaskRequester() {}

    /**
     * Lazily creates the instance on the first call; later calls return the same object.
     */
    public static TaskRequester getInstance() {
        if (null == instance) {
            instance = new TaskRequester();
        }
        return instance;
    }

    @Override
    public void unregister() {
        super.unregister();
    }

    /**
     * Runs on an EventBus background thread. An empty or null event.ti.id selects the add
     * endpoint, anything else the update endpoint. Only non-empty fields of event.ti are copied,
     * so blank ones keep whatever a new TaskInfo holds.
     */
    public void onEventBackgroundThread(final SendTaskEvent.SaveTaskEvent event) {
        ApiClient client = new ApiClient();
        if (TextUtils.isEmpty(event.ti.id)) {
            client.setUrl(ApiEndpoints.ADD_TASK_URL);
        } else {
            client.setUrl(ApiEndpoints.UPDATE_TASK_URL);
        }

        Map<String, String> params = new HashMap<>();
        // The token is signed from this map and sent from postMap below.
        params.put("token", event.token);

        // A fresh TaskInfo is filled instead of sending event.ti itself, so any field not copied
        // below keeps its new-object value rather than event.ti's.
        TaskInfo taskInfo = new TaskInfo();
        taskInfo.id = event.ti.id;
        if (!TextUtils.isEmpty(event.ti.name)) {
            taskInfo.name = event.ti.name;
        }

        if (!TextUtils.isEmpty(event.ti.indId)) {
            taskInfo.indId = event.ti.indId;
        }

        if (!TextUtils.isEmpty(event.ti.proId)) {
            taskInfo.proId = event.ti.proId;
        }

        if (!TextUtils.isEmpty(event.ti.descrption)) {
            taskInfo.descrption = event.ti.descrption;
        }

        if (!TextUtils.isEmpty(event.ti.video)) {
            taskInfo.video = event.ti.video;
        }

        if (!TextUtils.isEmpty(event.ti.bgnTm)) {
            // Dates get a fixed midnight time appended, so a value "d" is sent as "d 00:00:00".
            taskInfo.bgnTm = event.ti.bgnTm + " 00:00:00";
        }

        if (!TextUtils.isEmpty(event.ti.endTm)) {
            taskInfo.endTm = event.ti.endTm + " 00:00:00";
        }

        if (!TextUtils.isEmpty(event.ti.workSite)) {
            taskInfo.workSite = event.ti.workSite;
        }

        if (!TextUtils.isEmpty(event.ti.taskValidate)) {
            taskInfo.taskValidate = event.ti.taskValidate;
        }

        if (!TextUtils.isEmpty(event.ti.personFlag)) {
            taskInfo.personFlag = event.ti.personFlag;
        }

        if (!TextUtils.isEmpty(event.ti.amtType)) {
            taskInfo.amtType = event.ti.amtType;
        }

        if (!TextUtils.isEmpty(event.ti.amt)) {
            taskInfo.amt = event.ti.amt;
        }

        if (!TextUtils.isEmpty(event.ti.amtTo)) {
            taskInfo.amtTo = event.ti.amtTo;
        }

        if (!TextUtils.isEmpty(event.ti.taskValidate)) {
            taskInfo.taskValidate = event.ti.taskValidate;
        }

        if (!TextUtils.isEmpty(event.ti.pointX)) {
            taskInfo.pointX = event.ti.pointX;
        }

        if (!TextUtils.isEmpty(event.ti.pointY)) {
            taskInfo.pointY = event.ti.pointY;
        }

        // Unlike the fields above, state and id are copied even when empty or null.
        taskInfo.state = event.ti.state;

        // Only the getTaskInfoMd5() value goes into the signed map, not the object itself, so the
        // signed set is the token plus that value.
        params.put("taskInfo", taskInfo.getTaskInfoMd5());
        String sign = SignUtils.buildSign(params);

        // A second map is needed because the body holds the TaskInfo as an object, which the
        // String-only params map cannot carry; Gson writes it as a nested JSON object.
        Map<String, Object> postMap = new HashMap<>();
        postMap.put("token", event.token);
        postMap.put("taskInfo", taskInfo);
        postMap.put("sign", sign);
        // The body has three keys: token, taskInfo as a nested object, and sign.
        String postBody = new Gson().toJson(postMap);

        client.setJsonBody(postBody);
        client.postRequest(new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(okhttp3.Call call, String responseContent) {
                try {
                    SendTaskEvent.SaveTaskSucEvent saveTaskSucEvent = new SendTaskEvent.SaveTaskSucEvent();
                    // The saved task comes back in "data" and is mapped onto TaskInfo; a missing
                    // "data" makes toString throw and leads to the fail event with res_code "-1".
                    saveTaskSucEvent.ti = new Gson().fromJson(new JSONObject(responseContent).optJSONObject("data").toString(), TaskInfo.class);
                    EventBus.getDefault().post(saveTaskSucEvent);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Exceptions here come from reading the response, after the request itself has
                    // succeeded.
                    SendTaskEvent.SaveTaskFailEvent saveTaskFailEvent = new SendTaskEvent.SaveTaskFailEvent();
                    saveTaskFailEvent.res_code = "-1";
                    saveTaskFailEvent.res_msg = "数据解析失败";
                    EventBus.getDefault().post(saveTaskFailEvent);
                }
            }

            @Override
            public void onFailure(String res_code, String res_msg) {
                // Server or network errors keep their own code and message.
                SendTaskEvent.SaveTaskFailEvent saveTaskFailEvent = new SendTaskEvent.SaveTaskFailEvent();
                saveTaskFailEvent.res_code = res_code;
                saveTaskFailEvent.res_msg = res_msg;
                EventBus.getDefault().post(saveTaskFailEvent);
            }
        });
    }

    /**
     * Chooses between add and update the same way the save handler does, but copies every field as
     * it stands, and takes the coordinates from the event rather than from event.ti.
     */
    public void onEventBackgroundThread(final SendTaskEvent event) {
        ApiClient client = new ApiClient();
        if (TextUtils.isEmpty(event.ti.id)) {
            client.setUrl(ApiEndpoints.ADD_TASK_URL);
        } else {
            client.setUrl(ApiEndpoints.UPDATE_TASK_URL);
        }

        Map<String, String> params = new HashMap<>();
        params.put("token", event.token);

        TaskInfo taskInfo = new TaskInfo();
        taskInfo.id = event.ti.id;
        taskInfo.name = event.ti.name;
        taskInfo.indId = event.ti.indId;
        taskInfo.proId = event.ti.proId;
        taskInfo.descrption = event.ti.descrption;
        taskInfo.video = event.ti.video;
        // String concatenation means a null bgnTm or endTm is sent as "null 00:00:00" and an empty
        // one as " 00:00:00".
        taskInfo.bgnTm = event.ti.bgnTm + " 00:00:00";
        taskInfo.endTm = event.ti.endTm + " 00:00:00";
        taskInfo.workSite = event.ti.workSite;
        taskInfo.taskValidate = event.ti.taskValidate;
        taskInfo.personFlag = event.ti.personFlag;
        taskInfo.amtType = event.ti.amtType;
        taskInfo.amt = event.ti.amt;
        taskInfo.amtTo = event.ti.amtTo;
        // pointX takes the latitude and pointY the longitude, each as the text from
        // String.valueOf.
        taskInfo.pointX = String.valueOf(event.latitude);
        taskInfo.pointY = String.valueOf(event.longitude);
        taskInfo.state = event.ti.state;

        // As in the save handler, the signature covers the token and the getTaskInfoMd5() value,
        // while the body carries the whole object.
        params.put("taskInfo", taskInfo.getTaskInfoMd5());
        String sign = SignUtils.buildSign(params);

        Map<String, Object> postMap = new HashMap<>();
        postMap.put("token", event.token);
        postMap.put("taskInfo", taskInfo);
        postMap.put("sign", sign);
        String postBody = new Gson().toJson(postMap);
        // the token is left out of the log
        Logger.e("TaskRequester", new Gson().toJson(taskInfo));

        client.setJsonBody(postBody);
        client.postRequest(new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(okhttp3.Call call, String responseContent) {
                try {
                    SendTaskEvent.SendTaskSucEvent sendTaskSucEvent = new SendTaskEvent.SendTaskSucEvent();
                    // Only the new task's id is taken from "data"; if "data" is missing, the catch
                    // prints the stack trace and posts no event.
                    sendTaskSucEvent.taskID = new JSONObject(responseContent).optJSONObject("data").optString("id");
                    EventBus.getDefault().post(sendTaskSucEvent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String res_code, String res_msg) {
                // Request failures post SendTaskFailEvent; this is the only path in this handler
                // that reports a failure.
                SendTaskEvent.SendTaskFailEvent sendTaskFailEvent = new SendTaskEvent.SendTaskFailEvent();
                sendTaskFailEvent.res_code = res_code;
                sendTaskFailEvent.res_msg = res_msg;
                EventBus.getDefault().post(sendTaskFailEvent);
            }
        });
    }

    /**
     * Makes no request: both lists are read from local files through the two DAOs and posted
     * together in one GetBaseDataSucEvent.
     */
    public void onEventBackgroundThread(final SendTaskEvent.GetBaseDataEvent event) {
        try {
            ValidityDao validityDao = new ValidityDao("");
            // The anonymous TypeToken subclass keeps the List<Dictionaries> element type, which
            // Gson cannot learn from List.class alone.
            List<Dictionaries> validity = new Gson().fromJson(validityDao.readFile("Validity"), new TypeToken<List<Dictionaries>>() {
            }.getType());

            ServerRequireDao serverRequireDao = new ServerRequireDao("");
            List<Dictionaries> require = new Gson().fromJson(serverRequireDao.readFile("ServerRequire"), new TypeToken<List<Dictionaries>>() {
            }.getType());

            SendTaskEvent.GetBaseDataSucEvent getBaseDataSucEvent = new SendTaskEvent.GetBaseDataSucEvent();
            getBaseDataSucEvent.validityList = validity;
            // If readFile returns null or empty text, Gson yields null for that list and the event
            // carries null.
            getBaseDataSucEvent.requireList = require;
            EventBus.getDefault().post(getBaseDataSucEvent);
        } catch (Exception e) {
            // Any read or parse error is only printed; no fail event is posted, so a subscriber
            // waiting for the lists receives nothing.
            e.printStackTrace();
        }
    }

    /**
     * Fetches one task by id without a token; the signature covers taId alone.
     */
    public void onEventBackgroundThread(final SendTaskEvent.ReqTaskDetailsEvent event) {
        ApiClient client = new ApiClient();
        client.setUrl(ApiEndpoints.GET_TASK_BY_ID_URL);

        //请求参数
        Map<String, String> params = new HashMap<>();
        params.put("taId", event.taId);
        String sign = SignUtils.buildSign(params);
        params.put("sign", sign);
        String postBody = new Gson().toJson(params);
        client.setJsonBody(postBody);
        client.postRequest(new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(okhttp3.Call call, String responseContent) {
                try {
                    SendTaskEvent.ReqTaskDetailsSucEvent reqTaskDetailsSucEvent = new SendTaskEvent.ReqTaskDetailsSucEvent();
                    // The task in "data" is mapped onto TaskInfo and carried in the success event.
                    reqTaskDetailsSucEvent.ti = new Gson().fromJson(new JSONObject(responseContent).optJSONObject("data").toString(), TaskInfo.class);
                    EventBus.getDefault().post(reqTaskDetailsSucEvent);
                } catch (Exception e) {
                    e.printStackTrace();
                    // As in the other handlers, a parse error posts the fail event with res_code
                    // "-1" and a fixed message.
                    SendTaskEvent.ReqTaskDetailsFailEvent reqTaskDetailsFailEvent = new SendTaskEvent.ReqTaskDetailsFailEvent();
                    reqTaskDetailsFailEvent.res_code = "-1";
                    reqTaskDetailsFailEvent.res_msg = "数据解析失败";
                    EventBus.getDefault().post(reqTaskDetailsFailEvent);
                }
            }

            @Override
            public void onFailure(String res_code, String res_msg) {
                SendTaskEvent.ReqTaskDetailsFailEvent reqTaskDetailsFailEvent = new SendTaskEvent.ReqTaskDetailsFailEvent();
                reqTaskDetailsFailEvent.res_code = res_code;
                reqTaskDetailsFailEvent.res_msg = res_msg;
                EventBus.getDefault().post(reqTaskDetailsFailEvent);
            }
        });
    }

    /**
     * Requests an order for the given orderNo; the response's prepay_id is passed on in the
     * success event.
     */
    public void onEventBackgroundThread(final SendTaskEvent.GetWXPartnerIdEvent event) {
        ApiClient client = new ApiClient();
        client.setUrl(ApiEndpoints.WXPAY_ORDER_URL);

        //请求参数
        Map<String, String> params = new HashMap<>();
        params.put("orderNo", event.orderNo);
        params.put("token", event.token);
        // The amount string is scaled by 100 and rounded to an int, so "12.5" becomes "1250". A
        // non-numeric or null amt throws here, before any request, and no fail event is posted.
        params.put("amt", Math.round(Float.parseFloat(event.amt) * 100) + "");
        // stype is passed through unchanged and belongs to the signed set, which holds orderNo,
        // token, amt and stype.
        params.put("stype", event.stype);
        String sign = SignUtils.buildSign(params);
        params.put("sign", sign);
        String postBody = new Gson().toJson(params);
        client.setJsonBody(postBody);
        client.postRequest(new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(okhttp3.Call call, String responseContent) {
                try {
                    SendTaskEvent.GetWXPartnerIdSucEvent getWXPartnerIdSucEvent = new SendTaskEvent.GetWXPartnerIdSucEvent();
                    // optString gives an empty prepay_id when the key is absent, so only a missing
                    // "data" or bad JSON reaches the catch.
                    getWXPartnerIdSucEvent.prepay_id = new JSONObject(responseContent).optJSONObject("data").optString("prepay_id");
                    EventBus.getDefault().post(getWXPartnerIdSucEvent);
                } catch (Exception e) {
                    e.printStackTrace();
                    SendTaskEvent.GetWXPartnerIdFailEvent getWXPartnerIdFailEvent = new SendTaskEvent.GetWXPartnerIdFailEvent();
                    getWXPartnerIdFailEvent.res_code = "-1";
                    getWXPartnerIdFailEvent.res_msg = "数据解析失败";
                    EventBus.getDefault().post(getWXPartnerIdFailEvent);
                }
            }

            @Override
            public void onFailure(String res_code, String res_msg) {
                SendTaskEvent.GetWXPartnerIdFailEvent getWXPartnerIdFailEvent = new SendTaskEvent.GetWXPartnerIdFailEvent();
                getWXPartnerIdFailEvent.res_code = res_code;
                getWXPartnerIdFailEvent.res_msg = res_msg;
                EventBus.getDefault().post(getWXPartnerIdFailEvent);
            }
        });
    }

    /**
     * Fetches an amount for the token; the signature covers the token alone.
     */
    public void onEventBackgroundThread(final SendTaskEvent.GetAmtEvent event) {
        ApiClient client = new ApiClient();
        client.setUrl(ApiEndpoints.GET_AMT_URL);

        //请求参数
        Map<String, String> params = new HashMap<>();
        params.put("token", event.token);
        String sign = SignUtils.buildSign(params);
        params.put("sign", sign);
        String postBody = new Gson().toJson(params);
        client.setJsonBody(postBody);
        client.postRequest(new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(okhttp3.Call call, String responseContent) {
                try {
                    SendTaskEvent.GetAmtSucEvent getAmtSucEvent = new SendTaskEvent.GetAmtSucEvent();
                    // "data" is read as a string, so a missing key gives an empty string without
                    // failing, and a nested object arrives as its JSON text.
                    getAmtSucEvent.data = new JSONObject(responseContent).optString("data");
                    EventBus.getDefault().post(getAmtSucEvent);
                } catch (Exception e) {
                    e.printStackTrace();
                    SendTaskEvent.GetAmtFailEvent getAmtFailEvent = new SendTaskEvent.GetAmtFailEvent();
                    getAmtFailEvent.res_code = "-1";
                    getAmtFailEvent.res_msg = "数据解析失败";
                    EventBus.getDefault().post(getAmtFailEvent);
                }
            }

            @Override
            public void onFailure(String res_code, String res_msg) {
                SendTaskEvent.GetAmtFailEvent getAmtFailEvent = new SendTaskEvent.GetAmtFailEvent();
                getAmtFailEvent.res_code = res_code;
                getAmtFailEvent.res_msg = res_msg;
                EventBus.getDefault().post(getAmtFailEvent);
            }
        });
    }
}

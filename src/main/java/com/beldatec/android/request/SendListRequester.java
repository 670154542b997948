/*
 * Turns request events from the EventBus into signed JSON POST calls, and answers each one with a
 * success or failure event on the default bus. Each handler builds a parameter map and adds a
 * "sign" that SignUtils computes over the other entries. It then serializes the map with Gson and
 * hands it to a new ApiClient, whose callback posts the matching result event. The list handler
 * parses a paged response whose items carry a payload typed by stype, while the stop and delete
 * handlers echo the request's ids back to subscribers. A single shared instance is reached through
 * getInstance.
 */
package com.beldatec.android.request;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.beldatec.android.api.ApiEndpoints;
import com.beldatec.android.event.SendListEvent;
import com.beldatec.android.event.StopEvent;
import com.beldatec.android.model.FreeInfo;
import com.beldatec.android.model.SendListChild;
import com.beldatec.android.model.TaskInfo;
import com.beldatec.android.network.ApiClient;
import okhttp3.Call;
import com.beldatec.android.util.SignUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SendListRequester extends EventBusSubscriber {

  /**
   * Created on the first getInstance call and reused by every later call.
   */
  private static SendListRequester instance;

  public static SendListRequester getInstance() {
    if (instance == null) {
      instance = new SendListRequester();
    }
    return instance;
  }

  @Override public void unregister() {
    super.unregister();
  }

  private SendListRequester() {

  }


  /**
   * Greenrobot EventBus calls onEventBackgroundThread handlers off the posting thread. This one
   * fetches one page of orders for the event's currentPage, stype and state.
   */
  public void onEventBackgroundThread(final SendListEvent.ReqDataEvent event) {
    ApiClient client = new ApiClient();
    client.setUrl(ApiEndpoints.ALL_ORDER_URL);
    Map<String, String> paras = new HashMap<>();

    //全部任务是实体类：currentPage，token，stype，state
    paras.put("currentPage", String.valueOf(event.currentPage));
    paras.put("token", event.token);
    paras.put("stype", event.stype);
    paras.put("state", event.state);
    // The sign is computed before "sign" is put into the map, so it covers only currentPage,
    // token, stype and state. A parameter added after this line would be sent unsigned.
    String sign = SignUtils.buildSign(paras);
    paras.put("sign", sign);

    // Gson writes the map as a flat JSON object of strings, for example
    // {"currentPage":"2","token":"…","stype":"…","state":"…","sign":"…"}.
    String jsonBody = new Gson().toJson(paras);
    client.setJsonBody(jsonBody);
    client.postRequest(new ApiClient.ApiCallback() {
      @Override public void onSuccess(Call call, String json) {
        try {
          SendListEvent.ReqDataSucEvent taskEvent = new SendListEvent.ReqDataSucEvent();
          JSONObject rootJson = new JSONObject(json);
          // optJSONObject returns null when "data" is missing or is not an object. The next
          // optString call then throws, and the catch below reports it as a ReqDataFailEvent with
          // code "-1".
          JSONObject dataObject = rootJson.optJSONObject("data");
          // The paging fields are copied as strings exactly as the server sends them, and
          // optString gives "" for any absent key.
          taskEvent.totalResultSize = dataObject.optString("totalResultSize");
          taskEvent.totalPageSize = dataObject.optString("totalPageSize");
          taskEvent.pageSize = dataObject.optString("pageSize");
          taskEvent.currentPage = dataObject.optString("currentPage");
          taskEvent.startRow = dataObject.optString("startRow");
          taskEvent.startPage = dataObject.optString("startPage");
          taskEvent.endPage = dataObject.optString("endPage");
          taskEvent.showSize = dataObject.optString("showSize");
          taskEvent.first = dataObject.optString("first");
          taskEvent.last = dataObject.optString("last");

          // getJSONArray throws when "objects" is missing, so such a response is reported as a
          // parse failure, not as an empty page.
          JSONArray objectsArray = dataObject.getJSONArray("objects");

          List<SendListChild> list = new ArrayList<>();
          for(int i=0;i<objectsArray.length();i++){
            JSONObject jsonObject = objectsArray.getJSONObject(i);
            SendListChild sendItem = new SendListChild();
            sendItem.id = jsonObject.optString("id");
            sendItem.state = jsonObject.optString("state");
            sendItem.stype = jsonObject.optString("stype");
            sendItem.createTm = jsonObject.optString("createTm");

            // With stype "1" the payload is parsed as TaskInfo, and with "2" as FreeInfo. Any
            // other stype leaves sendItem.object unset, but the item is still added. A missing
            // "object" with stype 1 or 2 throws here and fails the whole page.
            JSONObject object = jsonObject.optJSONObject("object");
            if(TextUtils.equals(sendItem.stype,"1")){
              sendItem.object = new Gson().fromJson(object.toString(), TaskInfo.class);
            }else if(TextUtils.equals(sendItem.stype,"2")){
              sendItem.object = new Gson().fromJson(object.toString(), FreeInfo.class);
            }
            list.add(sendItem);
          }
          taskEvent.objects = list;

          // This is posted only after every item has parsed, so one bad item turns the whole page
          // into a ReqDataFailEvent.
          EventBus.getDefault().post(taskEvent);
        } catch (Exception ex) {
          ex.printStackTrace();

          // 发射数据解析失败
          SendListEvent.ReqDataFailEvent dataEvent = new SendListEvent.ReqDataFailEvent();
          dataEvent.res_code = "-1";
          dataEvent.res_msg = "数据解析失败";
          EventBus.getDefault().post(dataEvent);
        }
      }

      @Override public void onFailure(String res_code, String res_msg) {
        SendListEvent.ReqDataFailEvent dataEvent = new SendListEvent.ReqDataFailEvent();
        dataEvent.res_code = res_code;
        dataEvent.res_msg = res_msg;
        EventBus.getDefault().post(dataEvent);
      }
    });
  }


  /**
   * Sends token and taId to the task-review endpoint.
   */
  public void onEventBackgroundThread(final SendListEvent.TaskAuditingEvent event) {
    ApiClient client = new ApiClient();
    client.setUrl(ApiEndpoints.TASK_REVIEWED_URL);
    Map<String, String> paras = new HashMap<>();

    paras.put("token", event.token);
    paras.put("taId", event.taId);
    String sign = SignUtils.buildSign(paras);
    paras.put("sign", sign);

    String jsonBody = new Gson().toJson(paras);
    client.setJsonBody(jsonBody);
    client.postRequest(new ApiClient.ApiCallback() {
      @Override public void onSuccess(Call call, String json) {
        try {
          // The response body is not read, so every onSuccess callback yields a
          // TaskAuditingSucEvent with no data from the server.
          SendListEvent.TaskAuditingSucEvent taskEvent = new SendListEvent.TaskAuditingSucEvent();
          EventBus.getDefault().post(taskEvent);
        } catch (Exception ex) {
          ex.printStackTrace();

          // 发射数据解析失败
          SendListEvent.TaskAuditingFailEvent dataEvent = new SendListEvent.TaskAuditingFailEvent();
          dataEvent.res_code = "-1";
          dataEvent.res_msg = "数据解析失败";
          EventBus.getDefault().post(dataEvent);
        }
      }

      @Override public void onFailure(String res_code, String res_msg) {
        SendListEvent.TaskAuditingFailEvent dataEvent = new SendListEvent.TaskAuditingFailEvent();
        dataEvent.res_code = res_code;
        dataEvent.res_msg = res_msg;
        EventBus.getDefault().post(dataEvent);
      }
    });
  }


  /**
   * type 1 selects STOP_TASK_URL and sends the id as taId. Every other type selects STOP_FREE_URL
   * and sends it as frId, so the signed map holds the id, token and then sign.
   */
  public void onEventBackgroundThread(final StopEvent stopEvent) {
    final Map<String, String> paras = new HashMap<>();
    ApiClient client = new ApiClient();
    if(stopEvent.type == 1){ //取消的是任务
      client.setUrl(ApiEndpoints.STOP_TASK_URL);//撤销任务链接
      paras.put("taId", stopEvent.id);
    }else{//取消的是我要播报
      client.setUrl(ApiEndpoints.STOP_FREE_URL);//撤销我要播报链接
      paras.put("frId", stopEvent.id);
    }
    paras.put("token", stopEvent.token);
    String sign = SignUtils.buildSign(paras);
    paras.put("sign", sign);

    String jsonBody = new Gson().toJson(paras);
    client.setJsonBody(jsonBody);

    client.postRequest(new ApiClient.ApiCallback() {
      @Override public void onSuccess(Call call, String json) {
        try {
          // The response body is not parsed. The event carries back the request's own id and type
          // so subscribers can find the affected row.
          StopEvent.StopSucEvent dataEvent = new StopEvent.StopSucEvent();
          dataEvent.id = stopEvent.id;
          dataEvent.type = stopEvent.type;
          // The new state is the fixed value "7", not a value read from the response.
          dataEvent.state = "7";
          EventBus.getDefault().post(dataEvent);
        }catch (Exception ex) {
          ex.printStackTrace();

          // 发射数据解析失败
          StopEvent.StopFailEvent dataEvent = new StopEvent.StopFailEvent();
          dataEvent.res_code = "-1";
          dataEvent.res_msg = "数据解析失败";
          EventBus.getDefault().post(dataEvent);
        }
      }

      @Override public void onFailure(String res_code, String res_msg) {
        StopEvent.StopFailEvent dataEvent = new StopEvent.StopFailEvent();
        dataEvent.res_code = res_code;
        // The server's res_msg is dropped and replaced with a fixed message, while res_code is
        // passed through.
        dataEvent.res_msg = "撤销失败";
        EventBus.getDefault().post(dataEvent);
      }
    });
  }

  /**
   * Submits the free entry identified by frId. Success posts an empty FreeHandOverSucEvent without
   * reading the response.
   */
  public void onEventBackgroundThread(final SendListEvent.FreeHandOverEvent event) {
    ApiClient client = new ApiClient();
    client.setUrl(ApiEndpoints.SUBMIT_FREE_URL);
    Map<String, String> paras = new HashMap<>();
    paras.put("token", event.token);
    paras.put("frId", event.frId);
    String sign = SignUtils.buildSign(paras);
    paras.put("sign", sign);
    String jsonBody = new Gson().toJson(paras);
    client.setJsonBody(jsonBody);

    client.postRequest(new ApiClient.ApiCallback() {
      @Override public void onSuccess(Call call, String json) {
        try {
          SendListEvent.FreeHandOverSucEvent dataEvent = new SendListEvent.FreeHandOverSucEvent();
          EventBus.getDefault().post(dataEvent);
        }catch (Exception ex) {
          ex.printStackTrace();

          // 发射数据解析失败
          SendListEvent.FreeHandOverFailEvent dataEvent = new SendListEvent.FreeHandOverFailEvent();
          dataEvent.res_code = "-1";
          dataEvent.res_msg = "数据解析失败";
          EventBus.getDefault().post(dataEvent);
        }
      }

      @Override public void onFailure(String res_code, String res_msg) {
        SendListEvent.FreeHandOverFailEvent dataEvent = new SendListEvent.FreeHandOverFailEvent();
        dataEvent.res_code = res_code;
        dataEvent.res_msg = res_msg;
        EventBus.getDefault().post(dataEvent);
      }
    });
  }

  /**
   * Deletes the free entry frId. The result carries the caller's itemID so subscribers can match
   * it to the item the request was made for.
   */
  public void onEventBackgroundThread(final SendListEvent.DelFreeEvent req) {
    ApiClient client = new ApiClient();
    client.setUrl(ApiEndpoints.DELETE_FREE_URL);
    Map<String, String> paras = new HashMap<>();
    paras.put("token", req.token);
    paras.put("frId", req.frId);
    String sign = SignUtils.buildSign(paras);
    paras.put("sign", sign);
    String jsonBody = new Gson().toJson(paras);
    client.setJsonBody(jsonBody);

    client.postRequest(new ApiClient.ApiCallback() {
      @Override public void onSuccess(Call call, String json) {
        try {
          SendListEvent.DelFreeSucEvent dataEvent = new SendListEvent.DelFreeSucEvent();
          JSONObject rootJson = new JSONObject(json);
          // The id is the response's "data" value read as a string, or "" when that key is absent.
          // A body that is not valid JSON throws and is reported with code "-1".
          String id = rootJson.optString("data");

          dataEvent.id = id;
          // itemID comes from the request, not the response, because the server's reply holds only
          // the id.
          dataEvent.itemID = req.itemID;
          EventBus.getDefault().post(dataEvent);
        }catch (Exception ex) {
          ex.printStackTrace();

          // 发射数据解析失败
          SendListEvent.DelFreeFailEvent dataEvent = new SendListEvent.DelFreeFailEvent();
          dataEvent.res_code = "-1";
          dataEvent.res_msg = "数据解析失败";
          EventBus.getDefault().post(dataEvent);
        }
      }

      @Override public void onFailure(String res_code, String res_msg) {
        SendListEvent.DelFreeFailEvent dataEvent = new SendListEvent.DelFreeFailEvent();
        dataEvent.res_code = res_code;
        dataEvent.res_msg = res_msg;
        EventBus.getDefault().post(dataEvent);
      }
    });
  }

  /**
   * Same flow as the free-entry delete, but for a task identified by taId and sent to
   * DELETE_TASK_URL.
   */
  public void onEventBackgroundThread(final SendListEvent.DelTaskEvent req) {
    ApiClient client = new ApiClient();
    client.setUrl(ApiEndpoints.DELETE_TASK_URL);
    Map<String, String> paras = new HashMap<>();
    paras.put("token", req.token);
    paras.put("taId", req.taId);
    String sign = SignUtils.buildSign(paras);
    paras.put("sign", sign);
    String jsonBody = new Gson().toJson(paras);
    client.setJsonBody(jsonBody);

    client.postRequest(new ApiClient.ApiCallback() {
      @Override public void onSuccess(Call call, String json) {
        try {
          SendListEvent.DelTaskSucEvent dataEvent = new SendListEvent.DelTaskSucEvent();
          JSONObject rootJson = new JSONObject(json);
          // As in the free-entry delete, a missing "data" key yields "" rather than an error.
          String id = rootJson.optString("data");
          dataEvent.id = id;
          dataEvent.itemID = req.itemID;
          EventBus.getDefault().post(dataEvent);
        }catch (Exception ex) {
          ex.printStackTrace();

          // 发射数据解析失败
          SendListEvent.DelTaskFailEvent dataEvent = new SendListEvent.DelTaskFailEvent();
          dataEvent.res_code = "-1";
          dataEvent.res_msg = "数据解析失败";
          EventBus.getDefault().post(dataEvent);
        }
      }

      @Override public void onFailure(String res_code, String res_msg) {
        SendListEvent.DelTaskFailEvent dataEvent = new SendListEvent.DelTaskFailEvent();
        dataEvent.res_code = res_code;
        dataEvent.res_msg = res_msg;
        EventBus.getDefault().post(dataEvent);
      }
    });
  }
}

/*
 * A singleton EventBus subscriber that turns two request events into signed HTTP POSTs. Each
 * response or failure is posted back onto the default bus as a success or failure event. The
 * banner path maps the "data" array to Banner objects with Gson. The dictionary path reads four
 * fixed keys under "data" into four Dictionaries lists. Any parse exception becomes a failure
 * event with code "-1", and transport failures pass the client's code and message through.
 */
package com.beldatec.android.request;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.beldatec.android.api.ApiEndpoints;
import com.beldatec.android.event.MarketEvent;
import com.beldatec.android.model.Banner;
import com.beldatec.android.model.Dictionaries;
import com.beldatec.android.network.ApiClient;
import com.beldatec.android.util.SignUtils;
import com.beldatec.android.data.dao.MarketDictionaryDao;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The handler methods use EventBus's onEventBackgroundThread naming, so once registered they run
 * off the posting thread.
 */
public class BannerDictionaryService extends EventBusSubscriber {
    /**
     * Created on the first getInstance call and kept in this static field afterwards.
     */
    private static BannerDictionaryService instance;

    /**
     * The private constructor leaves getInstance as the only way to obtain an instance.
     */
    private BannerDictionaryService() {
    }

    /**
     * Each call checks the field and creates the instance only when it is still null.
     */
    public static BannerDictionaryService getInstance() {
        if (instance == null) {
            instance = new BannerDictionaryService();
        }
        return instance;
    }

    /**
     * Only delegates to the superclass; nothing service-specific is released here.
     */
    @Override
    public void unregister() {
        super.unregister();
    }

    /**
     * Handles ReqBannerEvent by posting a signed token request. It answers through the bus with
     * either ReqBannerSucEvent or ReqBannerFailEvent, never a return value.
     */
    public void onEventBackgroundThread(MarketEvent.ReqBannerEvent event) {
        ApiClient api = new ApiClient();
        api.setUrl(ApiEndpoints.BANNER_LIST_URL);
        Map<String, String> params = new HashMap<>();
        params.put("token", event.token);
        // The sign is computed while the map holds only token, so it is not part of its own input;
        // it must be added last.
        params.put("sign", SignUtils.buildSign(params));
        // This body is built with JSONObject, whereas the dictionary request uses Gson; both
        // produce a flat JSON object from the same map.
        JSONObject jsonObject = new JSONObject(params);
        api.setJsonBody(jsonObject.toString());
        api.postRequest(new ApiClient.ApiCallback() {
            // If "data" is missing or not an array, optJSONArray gives null and the toString call
            // throws. The catch then posts a failure, not an empty list.
            @Override
            public void onSuccess(okhttp3.Call httpCall, String response) {
                try {
                    MarketEvent.ReqBannerSucEvent e = new MarketEvent.ReqBannerSucEvent();
                    JSONObject rootObj = new JSONObject(response);
                    JSONArray dataObj = rootObj.optJSONArray("data");
                    // The anonymous TypeToken subclass keeps the generic List<Banner> type, which
                    // erasure would otherwise lose, so Gson builds Banner elements.
                    e.list = new Gson().fromJson(dataObj.toString(), new TypeToken<List<Banner>>() {
                    }.getType());
                    EventBus.getDefault().post(e);
                } catch (Exception e) {
                    e.printStackTrace();
                    MarketEvent.ReqBannerFailEvent failEvent = new MarketEvent.ReqBannerFailEvent();
                    failEvent.res_code = "-1";
                    failEvent.res_msg = "解析失败";
                    EventBus.getDefault().post(failEvent);
                }
            }

            // A transport-level failure forwards the client's own code and message unchanged.
            @Override
            public void onFailure(String response_code, String response_msg) {
                MarketEvent.ReqBannerFailEvent e = new MarketEvent.ReqBannerFailEvent();
                e.res_code = response_code;
                e.res_msg = response_msg;
                EventBus.getDefault().post(e);
            }
        });
    }

    /**
     * Handles ReqDictionaryEvent. The request is signed over pCodes alone, with no token, and the
     * response is split into four lists before one success event is posted.
     */
    public void onEventBackgroundThread(final MarketEvent.ReqDictionaryEvent event) {
        ApiClient api = new ApiClient();
        api.setUrl(ApiEndpoints.DICTIONARY_BY_PCODES_URL);
        Map<String, String> params = new HashMap<>();
        params.put("pCodes", event.pCodes);
        params.put("sign", SignUtils.buildSign(params));
        // The map holds exactly pCodes and sign when serialized.
        api.setJsonBody(new Gson().toJson(params));
        api.postRequest(new ApiClient.ApiCallback() {
            // Every step of the parse sits in one try block. A missing "data" object gives a null
            // dataObject and fails at the first optJSONArray call.
            @Override
            public void onSuccess(okhttp3.Call httpCall, String jsonStr) {
                try {
                    MarketEvent.ReqDictionarySucEvent e = new MarketEvent.ReqDictionarySucEvent();

                    List<Dictionaries> tas = new ArrayList<Dictionaries>();
                    List<Dictionaries> taj = new ArrayList<Dictionaries>();
                    List<Dictionaries> fis = new ArrayList<Dictionaries>();
                    List<Dictionaries> fij = new ArrayList<Dictionaries>();

                    JSONObject jsonObject = new JSONObject(jsonStr);
                    JSONObject dataObject = jsonObject.optJSONObject("data");
                    MarketDictionaryDao dao = new MarketDictionaryDao("");
                    // Each of the four keys must be present as an array. If "006" is absent, jaTAS
                    // is null and length() throws, so the whole response fails even when the other
                    // three arrays are fine.
                    JSONArray jaTAS = dataObject.optJSONArray("006");
                    for (int i = 0; i < jaTAS.length(); i++) {
                        // optString falls back to a default instead of throwing, so an absent
                        // field inside an element does not fail the parse. A non-object element
                        // does fail, because optJSONObject(i) returns null.
                        Dictionaries di = new Dictionaries();
                        di.id = jaTAS.optJSONObject(i).optString("id");
                        di.dictName = jaTAS.optJSONObject(i).optString("dictName");
                        di.dictCode = jaTAS.optJSONObject(i).optString("dictCode");
                        di.dictValue = jaTAS.optJSONObject(i).optString("dictValue");
                        di.pid = jaTAS.optJSONObject(i).optString("pid");
                        di.level = jaTAS.optJSONObject(i).optString("level");
                        di.status = jaTAS.optJSONObject(i).optString("status");
                        di.hasChild = jaTAS.optJSONObject(i).optString("hasChild");
                        di.seq = jaTAS.optJSONObject(i).optString("seq");
                        tas.add(di);
                    }
                    // The same field copy repeats for key "007", which fills taj.
                    JSONArray jaTAJ = dataObject.optJSONArray("007");
                    for (int i = 0; i < jaTAJ.length(); i++) {
                        Dictionaries di = new Dictionaries();
                        di.id = jaTAJ.optJSONObject(i).optString("id");
                        di.dictName = jaTAJ.optJSONObject(i).optString("dictName");
                        di.dictCode = jaTAJ.optJSONObject(i).optString("dictCode");
                        di.dictValue = jaTAJ.optJSONObject(i).optString("dictValue");
                        di.pid = jaTAJ.optJSONObject(i).optString("pid");
                        di.level = jaTAJ.optJSONObject(i).optString("level");
                        di.status = jaTAJ.optJSONObject(i).optString("status");
                        di.hasChild = jaTAJ.optJSONObject(i).optString("hasChild");
                        di.seq = jaTAJ.optJSONObject(i).optString("seq");
                        taj.add(di);
                    }
                    // Key "008" fills fis with the same per-element copy.
                    JSONArray jaFIS = dataObject.optJSONArray("008");
                    for (int i = 0; i < jaFIS.length(); i++) {
                        Dictionaries di = new Dictionaries();
                        di.id = jaFIS.optJSONObject(i).optString("id");
                        di.dictName = jaFIS.optJSONObject(i).optString("dictName");
                        di.dictCode = jaFIS.optJSONObject(i).optString("dictCode");
                        di.dictValue = jaFIS.optJSONObject(i).optString("dictValue");
                        di.pid = jaFIS.optJSONObject(i).optString("pid");
                        di.level = jaFIS.optJSONObject(i).optString("level");
                        di.status = jaFIS.optJSONObject(i).optString("status");
                        di.hasChild = jaFIS.optJSONObject(i).optString("hasChild");
                        di.seq = jaFIS.optJSONObject(i).optString("seq");
                        fis.add(di);
                    }
                    // Key "009" fills fij the same way.
                    JSONArray jaFIJ = dataObject.optJSONArray("009");
                    for (int i = 0; i < jaFIJ.length(); i++) {
                        Dictionaries di = new Dictionaries();
                        di.id = jaFIJ.optJSONObject(i).optString("id");
                        di.dictName = jaFIJ.optJSONObject(i).optString("dictName");
                        di.dictCode = jaFIJ.optJSONObject(i).optString("dictCode");
                        di.dictValue = jaFIJ.optJSONObject(i).optString("dictValue");
                        di.pid = jaFIJ.optJSONObject(i).optString("pid");
                        di.level = jaFIJ.optJSONObject(i).optString("level");
                        di.status = jaFIJ.optJSONObject(i).optString("status");
                        di.hasChild = jaFIJ.optJSONObject(i).optString("hasChild");
                        di.seq = jaFIJ.optJSONObject(i).optString("seq");
                        fij.add(di);
                    }
                    // These assignments tie the lists to fields: "006" to taskIndustryEntities,
                    // "007" to taskJobEntities, "008" to freeIndustryEntities and "009" to
                    // freeJobEntities. The event is posted only after all four lists are complete.
                    e.taskIndustryEntities = tas;
                    e.taskJobEntities = taj;
                    e.freeIndustryEntities = fis;
                    e.freeJobEntities = fij;
                    EventBus.getDefault().post(e);
                } catch (Exception e) {
                    MarketEvent.ReqDictionaryFailEvent failEvent = new MarketEvent.ReqDictionaryFailEvent();
                    failEvent.res_code = "-1";
                    failEvent.res_msg = "数据解析失败";
                    EventBus.getDefault().post(failEvent);
                    e.printStackTrace();
                }
            }

            // Network failures skip parsing entirely and forward the client's code and message.
            @Override
            public void onFailure(String response_code, String response_msg) {
                MarketEvent.ReqDictionaryFailEvent e = new MarketEvent.ReqDictionaryFailEvent();
                e.res_code = response_code;
                e.res_msg = response_msg;
                EventBus.getDefault().post(e);
            }
        });
    }
}

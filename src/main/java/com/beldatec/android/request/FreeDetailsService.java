/*
 * Fetches the details of one free item and sends an operate request on it. Each handler signs a
 * String map, sends it through a new ApiClient as JSON built by org.json's JSONObject, and posts a
 * success or failure event on the default EventBus. The details handler maps the response's "data"
 * object onto a FreeInfo via Gson. Any exception in a success callback becomes a fail event with
 * code "-1", while server errors keep the server's code and message.
 */
package com.beldatec.android.request;

import com.google.gson.Gson;
import com.beldatec.android.event.FreeDetailsEvent;
import com.beldatec.android.model.FreeInfo;
import com.beldatec.android.api.ApiEndpoints;
import com.beldatec.android.network.ApiClient;
import com.beldatec.android.network.ApiClient.ApiCallback;
import com.beldatec.android.util.SignUtils;

import de.greenrobot.event.EventBus;

import okhttp3.Call;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 免费详情处理类
 */
public class FreeDetailsService extends EventBusSubscriber {

	private static FreeDetailsService instance = null;

	/**
	 * Creates the single instance on the first call and returns it afterwards.
	 */
	public static FreeDetailsService getInstance() {
		if (instance == null)
			instance = new FreeDetailsService();
		return instance;
	}

	private FreeDetailsService() {
	}

	@Override
	public void unregister() {
		super.unregister();
	}
		
	public void onEventBackgroundThread(final FreeDetailsEvent.ReqFreeDetailsEvent event){
		ApiClient client = new ApiClient();
		client.setUrl(ApiEndpoints.GET_FREE_BY_ID_URL);
		
		Map<String, String> params = new HashMap<String, String>();		
		params.put("id", event.id);
		params.put("token", event.token);
		// latitude goes out as pointX and longitude as pointY, each as its decimal string, so 31.2
		// becomes "31.2". The sign covers these same strings.
		params.put("pointX", String.valueOf(event.latitude));
		params.put("pointY", String.valueOf(event.longitude));
		String sign = SignUtils.buildSign(params);
		params.put("sign", sign);
		
		// The body is built from the map after sign was added, so sign travels alongside the
		// fields it was computed from.
		JSONObject jobj = new JSONObject(params);		
		client.setJsonBody(jobj.toString());
		client.postRequest(new ApiCallback(){
			@Override
			public void onSuccess(Call call, String response) {
				try {
					FreeDetailsEvent.ReqFreeDetailsSucEvent rsevent = new FreeDetailsEvent.ReqFreeDetailsSucEvent();
					
					JSONObject jobj = new JSONObject(response);
					JSONObject dataJson = jobj.optJSONObject("data");
					// A missing "data" object leaves dataJson null. toString then throws, and the
					// catch posts a fail event with code "-1".
					FreeInfo fi =new Gson().fromJson(dataJson.toString(), FreeInfo.class);
					// Gson fills FreeInfo by field name, and response keys with no matching field
					// are dropped.
					rsevent.fi  = fi;
					EventBus.getDefault().post(rsevent);
				} catch (Exception e) {
					FreeDetailsEvent.ReqFreeDetailsFailEvent rsevent = new FreeDetailsEvent.ReqFreeDetailsFailEvent();
					rsevent.res_code = "-1";
					rsevent.res_msg = "数据解析失败";
					EventBus.getDefault().post(rsevent);
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(String err_code, String err_msg) {
				FreeDetailsEvent.ReqFreeDetailsFailEvent rsevent = new FreeDetailsEvent.ReqFreeDetailsFailEvent();
				rsevent.res_code = err_code;
				rsevent.res_msg = err_msg;
				EventBus.getDefault().post(rsevent);
			}
		});
	}
	
	
	
	/**
	 * freeType and state come from the event unchanged, unlike the select and apply requests,
	 * which fix them.
	 */
	public void onEventBackgroundThread(final FreeDetailsEvent.ReqFreeFollowEvent event){
		ApiClient client = new ApiClient();
		client.setUrl(ApiEndpoints.OPERATE_FREE_URL);
		
		Map<String, String> params = new HashMap<String, String>();
		
		params.put("token",event.token);
		params.put("frId", event.frId);
		params.put("freeType", event.freeType);
		params.put("state", event.state);
		String sign = SignUtils.buildSign(params);
		params.put("sign", sign);
		
		JSONObject jobj = new JSONObject(params);
		client.setJsonBody(jobj.toString());
		client.postRequest(new ApiCallback(){
			@Override
			public void onSuccess(Call call, String response) {
				try {
					// The response body is ignored, and the success event carries no data.
					FreeDetailsEvent.ReqFreeFollowSucEvent rsevent = new FreeDetailsEvent.ReqFreeFollowSucEvent();
					EventBus.getDefault().post(rsevent);
				} catch (Exception e) {
					e.printStackTrace();
					FreeDetailsEvent.ReqFreeFollowFailEvent rsevent = new FreeDetailsEvent.ReqFreeFollowFailEvent();
					rsevent.res_code = "-1";
					rsevent.res_msg = "数据解析失败";
					EventBus.getDefault().post(rsevent);
				}
			}
			
			@Override
			public void onFailure(String err_code, String err_msg) {
				FreeDetailsEvent.ReqFreeFollowFailEvent  rsevent = new FreeDetailsEvent.ReqFreeFollowFailEvent();
				// Server errors keep their own code and message.
				rsevent.res_code = err_code;
				rsevent.res_msg = err_msg;
				EventBus.getDefault().post(rsevent);
			}
		});
	}
	
}

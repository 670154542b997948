/*
 * Requests a page of free items and sends two kinds of operate request on a single item. Each
 * handler builds a String map, signs it, sends it as Gson JSON through a new ApiClient, and posts
 * a success or failure event on the default EventBus. The list response's "data" value is parsed
 * into a FreeListEntity. Any exception in a success callback becomes a fail event with code "-1",
 * while server errors keep the server's code and message. Apart from the lazily created singleton,
 * no state is kept between calls.
 */
package com.beldatec.android.request;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.beldatec.android.event.FreeFollowEvent;
import com.beldatec.android.event.FreeListEvent;
import com.beldatec.android.model.FreeListEntity;
import com.beldatec.android.api.ApiEndpoints;
import com.beldatec.android.network.ApiClient;
import com.beldatec.android.network.ApiClient.ApiCallback;
import com.beldatec.android.util.SignUtils;

import de.greenrobot.event.EventBus;

import okhttp3.Call;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FreeListService extends EventBusSubscriber {

	private static FreeListService instance = null;

	/**
	 * Creates the single instance on the first call and returns it afterwards.
	 */
	public static FreeListService getInstance() {
		if (instance == null)
			instance = new FreeListService();
		return instance;
	}

	private FreeListService() {
	}

	@Override
	public void unregister() {
		super.unregister();
	}
		
	
	public void onEventBackgroundThread(final FreeListEvent.ReqFreeListEvent event){
		ApiClient client = new ApiClient();
		client.setUrl(ApiEndpoints.FREE_LIST_URL);
		
		Map<String, String> params = new HashMap<String, String>();				
		params.put("token", event.token);
		params.put("timeNum", event.timeNum);
		params.put("level", event.level);
		params.put("pointXY", event.pointXY);
		params.put("state", event.state);
		params.put("pointX", event.pointX);
		params.put("pointY", event.pointY);
		// juli is filled from pointXY, so both keys carry the same value in the sign and the body.
		params.put("juli", event.pointXY);
		// TextUtils.isEmpty is true for both null and "". As a result, indId and proId are always
		// present as keys and are sent as "" when unset, so the sign and the body both include
		// them.
		if(TextUtils.isEmpty(event.indId))
			params.put("indId", "");
		else 
			params.put("indId",event.indId);
		if(TextUtils.isEmpty(event.proId))
			params.put("proId", "");
		else
			params.put("proId", event.proId);
		// currentPage becomes its decimal string, so page 3 becomes "3".
		params.put("currentPage", String.valueOf(event.currentPage));
		// The sign covers every field above, including the empty indId and proId. sign is added
		// only after it is computed.
		String sign = SignUtils.buildSign(params);
		params.put("sign",sign);
		Gson g = new Gson(); 
		String json = g.toJson(params);
		client.setJsonBody(json);
		client.postRequest(new ApiCallback(){
			
			@Override
			public
			void onSuccess(Call call, String response){
				try{
					FreeListEvent.ReqFreeListSucEvent rsevent =  new FreeListEvent.ReqFreeListSucEvent();
					JSONObject jobj   = new JSONObject(response);
					// optString gives the "data" value as JSON text, which Gson then parses into
					// FreeListEntity. A syntax error in that text lands in the catch.
					FreeListEntity entity =  new Gson().fromJson(jobj.optString("data"), FreeListEntity.class);
					rsevent.entity = entity;
					EventBus.getDefault().post(rsevent);
					
				}
				catch(Exception e){
					e.printStackTrace();
					FreeListEvent.ReqFreeListFailEvent rsevent =  new FreeListEvent.ReqFreeListFailEvent();
					rsevent.res_code = "-1";
					rsevent.res_msg = "获取数据失败";
					EventBus.getDefault().post(rsevent);
				}
			  }
			
			
			@Override
			public
			void onFailure(String err_code, String err_msg){
				FreeListEvent.ReqFreeListFailEvent rsevent = new FreeListEvent.ReqFreeListFailEvent();
				rsevent.res_code = err_code;
				rsevent.res_msg  = err_msg;
				EventBus.getDefault().post(rsevent);
			}
			

		});
	}
	
	/**
	 * Posts a state change for one item, with freeType fixed to "0" and state taken from the
	 * event.
	 */
	public void onEventBackgroundThread(final FreeFollowEvent event)
	{
		ApiClient client = new ApiClient();
		client.setUrl(ApiEndpoints.OPERATE_FREE_URL);
		
		Map<String,String> params = new HashMap<String,String>();
		
		params.put("token", event.token);
		params.put("frId", event.frId);
		params.put("state", event.state);
		params.put("freeType", "0");
		String sign = SignUtils.buildSign(params);
		params.put("sign", sign);
		Gson g = new Gson();
		String json = g.toJson(params);
		client.setJsonBody(json);
		client.postRequest(new ApiCallback(){
			@Override
			public void onSuccess(Call call, String response) {
				try {
					FreeFollowEvent.FreeFollowSucEvent rsevent = new FreeFollowEvent.FreeFollowSucEvent();
					// The response body is not read, so the success event echoes the request's
					// frId and state to tell subscribers which item changed and to what.
					rsevent.frId = event.frId;
					rsevent.state = event.state;
					EventBus.getDefault().post(rsevent);
					
				} catch (Exception e) {
					e.printStackTrace();
					FreeFollowEvent.FreeFollowFailEvent  rsevent =  new FreeFollowEvent.FreeFollowFailEvent();
					rsevent.res_code = "-1";
					rsevent.res_msg = "获取数据失败";
					EventBus.getDefault().post(rsevent);
				}
			}
			
			@Override
			public void onFailure(String err_code, String err_msg) {
				FreeFollowEvent.FreeFollowFailEvent rsevent =  new FreeFollowEvent.FreeFollowFailEvent();
				rsevent.res_code = err_code;
				rsevent.res_msg = err_msg;
				EventBus.getDefault().post(rsevent);
			}
		});
	}
	
	/**
	 * Uses the same operate endpoint with state fixed to "2" and freeType fixed to "0". Only token
	 * and frId come from the event.
	 */
	public void onEventBackgroundThread(final FreeListEvent.ApplyFreeEvent event)
	{
		ApiClient client = new ApiClient();
		client.setUrl(ApiEndpoints.OPERATE_FREE_URL);
		
		Map<String,String> params = new HashMap<String,String>();
		
		params.put("token",event.token);
		params.put("frId", event.frId);
		params.put("state","2");
		params.put("freeType", "0");
		String sign = SignUtils.buildSign(params);
		params.put("sign",sign);
		Gson g  = new Gson();
		String json  = g.toJson(params);
		client.setJsonBody(json);
		client.postRequest(new ApiCallback(){
			@Override
			public void onSuccess(Call call, String response) {
				try {
					// The success event carries no data, because the response body is ignored.
					FreeListEvent.ApplyFreeSucEvent rsevent = new FreeListEvent.ApplyFreeSucEvent();
					EventBus.getDefault().post(rsevent);
					
				} catch (Exception e) {
					e.printStackTrace();
					FreeListEvent.ApplyFreeFailEvent rsevent =  new FreeListEvent.ApplyFreeFailEvent();
					rsevent.res_code = "-1";
					rsevent.res_msg = "获取数据失败";
					EventBus.getDefault().post(rsevent);
				}
			}
			
			@Override
			public void onFailure(String err_code, String err_msg) {
				FreeListEvent.ApplyFreeFailEvent  rsevent  =  new FreeListEvent.ApplyFreeFailEvent();
				// Server errors keep their own code and message.
				rsevent.res_code = err_code;
				rsevent.res_msg = err_msg;
				EventBus.getDefault().post(rsevent);
				
			}
		});
		
	}

}

/*
 * Loads one page of applicants for a free item and sends the operate request that selects one.
 * Both handlers sign a String map, send it as Gson JSON through a new ApiClient, and report back
 * by posting success or failure events on the default EventBus. The list handler turns the
 * response's "data" paging fields and "objects" array into a FreeApplicantListSucEvent. A parse
 * error in either success callback becomes a fail event with code "-1", while server errors keep
 * the server's own code and message.
 */
package com.beldatec.android.request;

import com.google.gson.Gson;
import com.beldatec.android.bean.User;
import com.beldatec.android.event.FreeApplicantListEvent;
import com.beldatec.android.api.ApiEndpoints;
import com.beldatec.android.network.ApiClient;
import com.beldatec.android.network.ApiClient.ApiCallback;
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
 * 申请人列表
 */
public class FreeApplicantListService extends EventBusSubscriber {
	
	private static FreeApplicantListService instance = null;

	/**
	 * Creates the single instance on the first call and returns it afterwards.
	 */
	public static FreeApplicantListService getInstance() {
		if (instance == null)
			instance = new FreeApplicantListService();
		return instance;
	}

	private FreeApplicantListService() {
	}

	@Override
	public void unregister() {
		super.unregister();
	}

	public void onEventBackgroundThread(final FreeApplicantListEvent event) {
		ApiClient client = new ApiClient();
		client.setUrl(ApiEndpoints.GET_APPLY_FREE_BY_ID_URL);
		
		Map<String,String> params = new HashMap<String,String>();
		
		// currentPage is sent as its decimal string, so page 2 becomes "2" in both the sign input
		// and the body.
		params.put("currentPage", String.valueOf(event.currentPage));
		params.put("frId", event.freeId);
		// The sign covers currentPage and frId only. sign is added afterwards and is not part of
		// its own input.
		String sign = SignUtils.buildSign(params);

		params.put("sign", sign);
		Gson g = new Gson();
		String json = g.toJson(params);
		client.setJsonBody(json);

		client.postRequest(new ApiCallback() {

			@Override
			public void onSuccess(Call call, String response) {
				try {

					List<User> data = new ArrayList<User>();
					FreeApplicantListEvent.FreeApplicantListSucEvent rsevent = new FreeApplicantListEvent.FreeApplicantListSucEvent();
					// Any parsing problem lands in the catch below and becomes a fail event with
					// code "-1". A missing "data" object leaves dataJson null, and a missing
					// "objects" array makes getJSONArray throw.
					JSONObject jobj = new JSONObject(response);
					JSONObject dataJson = jobj.optJSONObject("data");
					// optString returns "" for a missing key, so absent paging fields arrive as
					// empty strings, not null.
					rsevent.totalResultSize = dataJson.optString("totalResultSize");
					rsevent.totalPageSize = dataJson.optString("totalPageSize");
					rsevent.pageSize = dataJson.optString("pageSize");
					rsevent.currentPage = dataJson.optString("currentPage");
					rsevent.startRow = dataJson.optString("startRow");
					rsevent.startPage = dataJson.optString("startPage");
					rsevent.endPage = dataJson.optString("endPage");
					rsevent.showSize = dataJson.optString("showSize");
					rsevent.first = dataJson.optString("first");
					rsevent.last = dataJson.optString("last");
					JSONArray jarray = dataJson.getJSONArray("objects");
					// Each element is turned back into JSON text and parsed by Gson into a User.
					// For example, an array of 3 objects gives a list of 3 users in server order,
					// and an empty array gives an empty list.
					for (int i = 0; i < jarray.length(); i++) {
						User userInfo = new Gson().fromJson(jarray.opt(i)
								.toString(), User.class);
						data.add(userInfo);
					}
					rsevent.objects = data;
					EventBus.getDefault().post(rsevent);
				} catch (Exception e) {
					e.printStackTrace();						
					FreeApplicantListEvent.FreeApplicantListFailEvent rsevent = new FreeApplicantListEvent.FreeApplicantListFailEvent();
					rsevent.res_code = "-1";
					rsevent.res_msg = "数据解析失败";
					EventBus.getDefault().post(rsevent);
				}

			}

			@Override
			public void onFailure(String err_code, String err_msg) {
				FreeApplicantListEvent.FreeApplicantListFailEvent rsevent = new FreeApplicantListEvent.FreeApplicantListFailEvent();
				// Server errors keep their own code and message.
				rsevent.res_code = err_code;
				rsevent.res_msg = err_msg;
				EventBus.getDefault().post(rsevent);
			}
		});
	}
	

	/**
	 * Sends the operate request for this item with freeType and state both fixed to "1". Only
	 * token and frId come from the event.
	 */
	public void onEventBackgroundThread(final FreeApplicantListEvent.SelectEvent event)	{
		ApiClient client = new ApiClient();
		client.setUrl(ApiEndpoints.OPERATE_FREE_URL);
		
		Map<String,String> params = new HashMap<String,String>();
		
		params.put("token", event.token);
		params.put("frId", event.frId);
		params.put("freeType", "1");
		params.put("state", "1");
		
		String sign = SignUtils.buildSign(params);

		params.put("sign", sign);
		Gson g = new Gson();
		String json = g.toJson(params);
		client.setJsonBody(json);

		client.postRequest(new ApiCallback() {
			
			@Override
			public void onSuccess(Call call, String response) {
				try {
					
					// The success event carries no data, because the response body is not read.
					FreeApplicantListEvent.SelectSucEvent rsevent = new FreeApplicantListEvent.SelectSucEvent();
					EventBus.getDefault().post(rsevent);
				} catch (Exception e) {
					e.printStackTrace();						
					FreeApplicantListEvent.SelectFailEvent rsevent = new FreeApplicantListEvent.SelectFailEvent();
					rsevent.res_code = "-1";
					rsevent.res_msg = "数据解析失败";
					EventBus.getDefault().post(rsevent);
				}
			}
			
			@Override
			public void onFailure(String err_code, String err_msg) {
				FreeApplicantListEvent.SelectFailEvent rsevent = new FreeApplicantListEvent.SelectFailEvent();
				rsevent.res_code = err_code;
				rsevent.res_msg = err_msg;
				EventBus.getDefault().post(rsevent);
			}
		});
	}

}

/*
 * Sends an application for a free item with an amount, and asks the order endpoint for a
 * prepay_id. Both handlers turn a decimal amount string into an integer count of hundredths before
 * signing. They then sign the String map, send it as Gson JSON through a new ApiClient, and post a
 * success or failure event on the default EventBus. Response parse errors become a fail event with
 * code "-1", while server errors keep their own code and message.
 */
package com.beldatec.android.request;

import com.google.gson.Gson;
import com.beldatec.android.event.FreeApplyEvent;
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
 * 我免费的申请
 */
public class FreeApplyService extends EventBusSubscriber {

	private static FreeApplyService instance = null;

	public static FreeApplyService getInstance() {
		if (instance == null) {
			instance = new FreeApplyService();
		}
		return instance;
	}

	private FreeApplyService() {
	}

	@Override
	public void unregister() {
		super.unregister();
	}

	public void onEventBackgroundThread(final FreeApplyEvent event){
		ApiClient client = new ApiClient();
		client.setUrl(ApiEndpoints.OPERATE_FREE_URL);
		
		Map<String,String> params = new HashMap<String,String>();
		
		params.put("token", event.token);
		params.put("frId", event.frId);
		params.put("state", event.state);
		params.put("freeType", event.freeType);
		// 金额转换为分
		params.put("amt", String.valueOf(Math.round(Float.parseFloat(event.amt)*100)));
		// The sign covers token, frId, state, freeType and the converted amt, so the server sees
		// the same hundredths value that was signed.
		String sign = SignUtils.buildSign(params);

		params.put("sign", sign);
		Gson g = new Gson();
		String json = g.toJson(params);
		client.setJsonBody(json);

		client.postRequest(new ApiCallback() {
			
			@Override
			public void onSuccess(Call call, String response) {
				try {
					FreeApplyEvent.FreeApplySucEvent rsevent = new FreeApplyEvent.FreeApplySucEvent();
					JSONObject jobj = new JSONObject(response);
					
					// The "data" value is read as a string and returned as frId. A missing key
					// gives "".
					rsevent.frId = jobj.optString("data");
					EventBus.getDefault().post(rsevent);
				} catch (Exception e) {
					e.printStackTrace();						
					FreeApplyEvent.FreeApplyFailEvent rsevent = new FreeApplyEvent.FreeApplyFailEvent();
					rsevent.res_code = "-1";
					rsevent.res_msg = "数据解析失败";
					EventBus.getDefault().post(rsevent);
					
				}
			}
			
			@Override
			public void onFailure(String err_code, String err_msg) {
				FreeApplyEvent.FreeApplyFailEvent rsevent = new FreeApplyEvent.FreeApplyFailEvent();
				rsevent.res_code = err_code;
				rsevent.res_msg = err_msg;
				EventBus.getDefault().post(rsevent);
			}
		});
	}
	
	/**
	 * Requests an order for orderNo, with the sign covering orderNo, token, amt and stype.
	 */
	public void onEventBackgroundThread(final FreeApplyEvent.GetWXPartnerIdEvent event){
		ApiClient client = new ApiClient();
		client.setUrl(ApiEndpoints.WXPAY_ORDER_URL);
		
		Map<String, String> params = new HashMap<String, String>();
	
		params.put("orderNo",event.orderNo);
		params.put("token",event.token);
		// 金额转换为分
		params.put("amt", ""+Math.round(Float.parseFloat(event.amt)*100));
		params.put("stype", event.stype);		
		String sign = SignUtils.buildSign(params);
		params.put("sign", sign);
		Gson g = new Gson();
		String json = g.toJson(params);
		client.setJsonBody(json);
		client.postRequest(new ApiCallback(){
			@Override
			public void onSuccess(Call call, String response) {
				try {
					FreeApplyEvent.GetWXPartnerIdSucEvent rsevent = new FreeApplyEvent.GetWXPartnerIdSucEvent();
									
					JSONObject jobj = new JSONObject(response);
				
					// A missing "data" object makes optJSONObject return null. optString then
					// throws, and the catch posts a fail event with code "-1". A missing prepay_id
					// gives "".
					rsevent.prepay_id =  jobj.optJSONObject("data").optString("prepay_id");
				
					EventBus.getDefault().post(rsevent);
				} catch (Exception e) {
					e.printStackTrace();
					FreeApplyEvent.GetWXPartnerIdFailEvent  rsevent  =  new FreeApplyEvent.GetWXPartnerIdFailEvent();
					rsevent.res_code="-1";
					rsevent.res_msg = "数据解析失败";
					EventBus.getDefault().post(rsevent);
				}
			}
			
			@Override
			public void onFailure(String err_code, String err_msg) {
				FreeApplyEvent.GetWXPartnerIdFailEvent rsevent = new FreeApplyEvent.GetWXPartnerIdFailEvent();
				// Server errors keep their own code and message.
				rsevent.res_code = err_code;
				rsevent.res_msg= err_msg;
				EventBus.getDefault().post(rsevent);
			}
		});
		
	}

}

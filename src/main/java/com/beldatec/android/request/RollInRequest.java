/*
 * Turns recharge and prepay-id request events into signed JSON POSTs, then answers each with a
 * success or failure event. EventBus picks each onEventBackgroundThread handler by its parameter
 * type and runs it off the main thread. The handler builds a parameter map, signs it and posts it
 * through a fresh ApiClient. The callback then parses the "data" object of the reply. Transport
 * failures pass on the server's code and message, while parse failures post the same failure type
 * with code "-1".
 */
package com.beldatec.android.request;

import com.google.gson.Gson;
import com.beldatec.android.event.RollInEvent;
import com.beldatec.android.event.RollInEvent.GetWXPartnerIdEvent;
import com.beldatec.android.event.RollInEvent.GetWXPartnerIdFailEvent;
import com.beldatec.android.event.RollInEvent.GetWXPartnerIdSucEvent;
import com.beldatec.android.event.RollInEvent.RollInFailEvent;
import com.beldatec.android.event.RollInEvent.RollInSucEvent;
import com.beldatec.android.api.ApiEndpoints;
import com.beldatec.android.network.ApiClient;
import com.beldatec.android.util.SignUtils;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RollInRequest extends EventBusSubscriber{

	private RollInRequest() {}
	private static RollInRequest instance;
    /**
     * Creates the single instance lazily on the first call and returns that same object on every
     * later call.
     */
    public static RollInRequest getInstance(){
       if(instance==null)
           instance = new RollInRequest();
       return instance;
    }
	
    @Override
    public void unregister() {
    	super.unregister();
    }
    
    /**
     * 充值
     */
    public void onEventBackgroundThread(final RollInEvent event){
    	ApiClient mClient = new ApiClient();
    	mClient.setUrl(ApiEndpoints.RECHARGE_URL);
    	Map<String,String> parms = new HashMap<String, String>();
		parms.put("token", event.token);
		parms.put("amt", event.amt);
		// The sign is computed before it is put into the map, so buildSign sees only token and
		// amt, while the body then carries all three.
		parms.put("sign", SignUtils.buildSign(parms));
		mClient.setJsonBody(new Gson().toJson(parms));
		mClient.postRequest(new ApiClient.ApiCallback() {
			@Override
			public void onSuccess(okhttp3.Call call, String body) {
				try {
					JSONObject json = new JSONObject(body);
					// optJSONObject returns null when the reply has no "data" object; the toString
					// call below then throws, and the catch posts a failure with code "-1".
					JSONObject dataJson = json.optJSONObject("data");
					RollInSucEvent suc = new Gson().fromJson(dataJson.toString(), RollInSucEvent.class);
					EventBus.getDefault().post(suc);
				} catch (Exception e) {
					e.printStackTrace();
					RollInFailEvent fail = new RollInFailEvent();
    				fail.res_code = "-1";
    				fail.res_msg = "数据解析失败";
    				EventBus.getDefault().post(fail);
				}
			}
			
			@Override
			public void onFailure(String res_code,String res_msg) {
				RollInFailEvent fail = new RollInFailEvent();
				fail.res_code = res_code;
				fail.res_msg = res_msg;
				EventBus.getDefault().post(fail);
			}
		});
    }
    
    /**
     * 请求微信预支付ID
     */
    public void onEventBackgroundThread(final GetWXPartnerIdEvent event){
    	ApiClient mClient = new ApiClient();
    	mClient.setUrl(ApiEndpoints.WXPAY_ORDER_URL);
    	Map<String,String> parms = new HashMap<String, String>();
    	parms.put("orderNo", event.orderNo);
    	parms.put("token", event.token);
		// The amount is sent in hundredths, rounded to an integer, e.g. "12.5" becomes "1250".
		// amt must parse as a float, or the handler throws before any request is sent.
		parms.put("amt", Math.round(Float.parseFloat(event.amt)*100)+"");
		parms.put("stype", event.stype);
		parms.put("sign", SignUtils.buildSign(parms));
		mClient.setJsonBody(new Gson().toJson(parms));
		mClient.postRequest(new ApiClient.ApiCallback() {
			@Override
			public void onSuccess(okhttp3.Call call, String body) {
				try {
					JSONObject json = new JSONObject(body);
					JSONObject dataJson = json.optJSONObject("data");
					GetWXPartnerIdSucEvent suc = new GetWXPartnerIdSucEvent();
					// optString yields an empty string when prepay_id is missing, so a reply
					// without it still posts a success event with an empty id.
					suc.prepay_id = dataJson.optString("prepay_id");
					EventBus.getDefault().post(suc);
				} catch (Exception e) {
					e.printStackTrace();
					GetWXPartnerIdFailEvent fail = new GetWXPartnerIdFailEvent();
					fail.res_code = "-1";
					fail.res_msg = "数据解析失败";
					EventBus.getDefault().post(fail);
				}
			}
			
			@Override
			public void onFailure(String res_code,String res_msg) {
				GetWXPartnerIdFailEvent fail = new GetWXPartnerIdFailEvent();
				fail.res_code = res_code;
				fail.res_msg = res_msg;
				EventBus.getDefault().post(fail);
			}
		});
    }
}

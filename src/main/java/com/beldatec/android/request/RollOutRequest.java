/*
 * Serves three server calls for the withdrawal flow: the user's bound card list, the bank
 * dictionary and the withdrawal itself. Each is triggered by an event type that EventBus delivers
 * to the matching onEventBackgroundThread handler on a background thread. Each handler builds and
 * signs a parameter map, posts JSON through its own ApiClient, and its callback turns the reply
 * into a success event or a failure event. Failure events carry the server's code and message, or
 * code "-1" when the reply cannot be converted.
 */
package com.beldatec.android.request;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.beldatec.android.bean.UserBank;
import com.beldatec.android.event.RollOutEvent.GetBankListEvent;
import com.beldatec.android.event.RollOutEvent.GetBankListFailEvent;
import com.beldatec.android.event.RollOutEvent.GetBankListSucEvent;
import com.beldatec.android.event.RollOutEvent.ReqDictEvent;
import com.beldatec.android.event.RollOutEvent.ReqDictFailEvent;
import com.beldatec.android.event.RollOutEvent.ReqDictSucEvent;
import com.beldatec.android.event.RollOutEvent.WithdrawsCashEvent;
import com.beldatec.android.event.RollOutEvent.WithdrawsCashFailEvent;
import com.beldatec.android.event.RollOutEvent.WithdrawsCashSucEvent;
import com.beldatec.android.model.Dictionaries;
import com.beldatec.android.api.ApiEndpoints;
import com.beldatec.android.network.ApiClient;
import com.beldatec.android.util.SignUtils;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RollOutRequest extends EventBusSubscriber{

	private RollOutRequest() {}
	private static RollOutRequest instance;
    public static RollOutRequest getInstance(){
       if(instance==null)
           instance = new RollOutRequest();
       return instance;
    }
	
    @Override
    public void unregister() {
    	super.unregister();
    }
    
    /**
     * 获取银行卡列表
     */
    public void onEventBackgroundThread(final GetBankListEvent event){
    	ApiClient mClient = new ApiClient();
    	mClient.setUrl(ApiEndpoints.USER_BANK_LIST_URL);
    	Map<String,String> parms = new HashMap<String, String>();
		parms.put("token", event.token);
		// buildSign runs before "sign" is added, so the token is the only entry it receives.
		parms.put("sign", SignUtils.buildSign(parms));
		mClient.setJsonBody(new Gson().toJson(parms));
		mClient.postRequest(new ApiClient.ApiCallback() {
			@Override
			public void onSuccess(okhttp3.Call call, String body) {
				try {
					JSONObject json = new JSONObject(body);
					JSONArray dataJson = json.optJSONArray("data");
					GetBankListSucEvent suc = new GetBankListSucEvent();
					// Gson maps the "data" array into a List<UserBank>; a missing array leaves
					// dataJson null, and the toString call throws into the catch.
					suc.list = new Gson().fromJson(dataJson.toString(), new TypeToken<List<UserBank>>() {}.getType());
					EventBus.getDefault().post(suc);
				} catch (Exception e) {
					e.printStackTrace();
					GetBankListFailEvent fail = new GetBankListFailEvent();
					fail.res_code = "-1";
					fail.res_msg = "数据处理失败";
					EventBus.getDefault().post(fail);
				}
			}
			
			@Override
			public void onFailure(String res_code, String res_msg) {
				// onFailure receives the server's code and message, and they are copied unchanged
				// into the failure event.
				GetBankListFailEvent fail = new GetBankListFailEvent();
				fail.res_code = res_code;
				fail.res_msg = res_msg;
				EventBus.getDefault().post(fail);
			}
		});
    }
    
    /**
     * 获取银行列表
     */
    public void onEventBackgroundThread(final ReqDictEvent event){
    	ApiClient mClient = new ApiClient();
    	mClient.setUrl(ApiEndpoints.DICTIONARY_BY_PCODES_URL);
    	Map<String,String> parms = new HashMap<String, String>();
		// pCodes is the only parameter, so this call sends no token.
		parms.put("pCodes", event.pCodes);
		parms.put("sign", SignUtils.buildSign(parms));
		mClient.setJsonBody(new Gson().toJson(parms));
		mClient.postRequest(new ApiClient.ApiCallback() {
			@Override
			public void onSuccess(okhttp3.Call call, String body) {
				try {
					JSONObject json = new JSONObject(body);
					JSONObject dataJson = json.optJSONObject("data");
					JSONArray bankDictJson = dataJson.optJSONArray("014"); // 银行字典表  金融机构
					ReqDictSucEvent suc = new ReqDictSucEvent();
					// Only the "014" entry of "data" is read, and any other codes in the reply are
					// ignored. If that entry is absent, bankDictJson is null and the failure path
					// posts code "-1".
					suc.bankDictList = new Gson().fromJson(bankDictJson.toString(), new TypeToken<List<Dictionaries>>() {}.getType());
					EventBus.getDefault().post(suc);
				} catch (Exception e) {
					e.printStackTrace();
					ReqDictFailEvent fail = new ReqDictFailEvent();
					fail.res_code = "-1";
					fail.res_msg = "数据处理失败";
					EventBus.getDefault().post(fail);
				}
			}
			
			@Override
			public void onFailure(String res_code, String res_msg) {
				ReqDictFailEvent fail = new ReqDictFailEvent();
				fail.res_code = res_code;
				fail.res_msg = res_msg;
				EventBus.getDefault().post(fail);
			}
		});
    }
    
    /**
     * 提现
     */
    public void onEventBackgroundThread(final WithdrawsCashEvent event){
    	ApiClient mClient = new ApiClient();
    	mClient.setUrl(ApiEndpoints.DRAW_CASH_URL);
    	Map<String,String> parms = new HashMap<String, String>();
		parms.put("token", event.token);
		// For signing, drawCash is reduced to the string from getDrawCashMd5(). The body below
		// sends the whole object, so both must describe the same drawCash.
		parms.put("drawCash", event.drawCash.getDrawCashMd5());
		// This map holds only the token and the md5 string, so the signature never sees the full
		// drawCash fields.
		String sign = SignUtils.buildSign(parms);
		// the request body carries the full object, the sign covers its md5
		Map bodyParms = new HashMap<>();
		bodyParms.put("token", event.token);
		bodyParms.put("drawCash", event.drawCash);
		bodyParms.put("sign", sign);
		mClient.setJsonBody(new Gson().toJson(bodyParms));
		mClient.postRequest(new ApiClient.ApiCallback() {
			@Override
			public void onSuccess(okhttp3.Call call, String body) {
				try {
					// The reply body is not read, so any call that reaches onSuccess posts a bare
					// success event.
					WithdrawsCashSucEvent suc = new WithdrawsCashSucEvent();
					EventBus.getDefault().post(suc);
				} catch (Exception e) {
					e.printStackTrace();
					WithdrawsCashFailEvent fail = new WithdrawsCashFailEvent();
					fail.res_code = "-1";
					fail.res_msg = "数据处理失败";
					EventBus.getDefault().post(fail);
				}
			}
			
			@Override
			public void onFailure(String res_code, String res_msg) {
				WithdrawsCashFailEvent fail = new WithdrawsCashFailEvent();
				fail.res_code = res_code;
				fail.res_msg = res_msg;
				EventBus.getDefault().post(fail);
			}
		});
    }
    
}

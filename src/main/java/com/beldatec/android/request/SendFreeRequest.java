/*
 * Publishes, drafts and loads a posting described by FreeInfo, and supplies industry and job name
 * lists from local files. All of this is driven by events that EventBus hands to the
 * onEventBackgroundThread handlers on a background thread. The publish and draft handlers copy the
 * event's FreeInfo into a new object and choose the add or update endpoint by whether an id
 * exists. They sign the token plus the object's string form and send the object itself in the
 * body. Replies are parsed into FreeInfo for success events, and failures carry the server's code
 * and message or code "-1".
 */
package com.beldatec.android.request;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.beldatec.android.bean.Job;
import com.beldatec.android.data.dao.IndustryDao;
import com.beldatec.android.data.dao.JobDao;
import com.beldatec.android.event.SendFreeEvent;
import com.beldatec.android.event.SendFreeEvent.GetBaseDataEvent;
import com.beldatec.android.event.SendFreeEvent.GetBaseDataSucEvent;
import com.beldatec.android.event.SendFreeEvent.ReqFreeDraftEvent;
import com.beldatec.android.event.SendFreeEvent.ReqFreeDraftFailEvent;
import com.beldatec.android.event.SendFreeEvent.ReqFreeDraftSucEvent;
import com.beldatec.android.event.SendFreeEvent.SaveFreeEvent;
import com.beldatec.android.event.SendFreeEvent.SaveFreeFailEvent;
import com.beldatec.android.event.SendFreeEvent.SaveFreeSucEvent;
import com.beldatec.android.event.SendFreeEvent.SendFreeFailEvent;
import com.beldatec.android.event.SendFreeEvent.SendFreeSucEvent;
import com.beldatec.android.model.FreeInfo;
import com.beldatec.android.model.Industry;
import com.beldatec.android.api.ApiEndpoints;
import com.beldatec.android.network.ApiClient;
import com.beldatec.android.util.SignUtils;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SendFreeRequest extends EventBusSubscriber{

	private SendFreeRequest() {}
	private static SendFreeRequest instance;
    /**
     * Returns one lazily created instance that every caller shares.
     */
    public static SendFreeRequest getInstance(){
       if(instance==null)
           instance = new SendFreeRequest();
       return instance;
    }
	
    @Override
    public void unregister() {
    	super.unregister();
    }
    
    /**
     * 发布临工
     */
    public void onEventBackgroundThread(final SendFreeEvent event){
    	ApiClient mClient = new ApiClient();
    	// TextUtils.isEmpty is true for null or "", so a posting without an id goes to the add
    	// endpoint and one with an id goes to the update endpoint.
    	if(TextUtils.isEmpty(event.fi.id)){
    		mClient.setUrl(ApiEndpoints.ADD_FREE_URL);
    	}else{
    		mClient.setUrl(ApiEndpoints.UPDATE_FREE_URL);
    	}
    	Map<String,String> parms = new HashMap<String, String>();
		parms.put("token", event.token);
		// A new FreeInfo is filled field by field, so only the fields set below are taken from the
		// event.
		FreeInfo freeInfo = new FreeInfo();
		freeInfo.id = event.fi.id;
		freeInfo.name = event.fi.name;
		freeInfo.indId = event.fi.indId;
		freeInfo.proId = event.fi.proId;
		freeInfo.descrption = event.fi.descrption;
		freeInfo.video = event.fi.video;
		// A midnight time is appended, so a date value d becomes d + " 00:00:00"; this assumes
		// fi.bgnTm and fi.endTm hold only a date part.
		freeInfo.bgnTm = event.fi.bgnTm+" 00:00:00";
		freeInfo.endTm = event.fi.endTm+" 00:00:00";
		freeInfo.workSite = event.fi.workSite;
		freeInfo.amtType = event.fi.amtType;
		freeInfo.amt = event.fi.amt;
		// Coordinates come from the event rather than from fi: latitude goes into pointX and
		// longitude into pointY.
		freeInfo.pointX = String.valueOf(event.latitude);
		freeInfo.pointY = String.valueOf(event.longitude);
		freeInfo.state = event.fi.state;
		// This string form is used only for the signature, and buildSign runs before "sign" exists
		// in any map.
		parms.put("freeInfo", freeInfo.toString());
		String sign = SignUtils.buildSign(parms);
		// the request body carries the object itself, the sign covers its string form
		Map bodyParms = new HashMap<>();
		bodyParms.put("token", event.token);
		bodyParms.put("freeInfo", freeInfo);
		bodyParms.put("sign", sign);
		mClient.setJsonBody(new Gson().toJson(bodyParms));
		mClient.postRequest(new ApiClient.ApiCallback() {
			@Override
			public void onSuccess(okhttp3.Call call, String body) {
				try {
					JSONObject json = new JSONObject(body);
					JSONObject dataJson = json.optJSONObject("data");
					SendFreeSucEvent suc = new SendFreeSucEvent();
					// The success event carries the server's copy of the posting, not the object
					// that was sent.
					suc.fi = new Gson().fromJson(dataJson.toString(), FreeInfo.class);
					EventBus.getDefault().post(suc);
				} catch (Exception e) {
					e.printStackTrace();
					SendFreeFailEvent fail = new SendFreeFailEvent();
					fail.res_code = "-1";
					fail.res_msg = "数据处理失败";
					EventBus.getDefault().post(fail);
				}
			}
			
			@Override
			public void onFailure(String res_code,String res_msg) {
				SendFreeFailEvent fail = new SendFreeFailEvent();
				fail.res_code = res_code;
				fail.res_msg = res_msg;
				EventBus.getDefault().post(fail);
			}
		});
    }
    
    /**
     * 保存草稿
     */
    public void onEventBackgroundThread(final SaveFreeEvent event){
    	ApiClient mClient = new ApiClient();
    	if(TextUtils.isEmpty(event.fi.id)){
    		mClient.setUrl(ApiEndpoints.ADD_FREE_URL);
    	}else{
    		mClient.setUrl(ApiEndpoints.UPDATE_FREE_URL);
    	}
    	Map<String,String> parms = new HashMap<String, String>();
		parms.put("token", event.token);
		FreeInfo freeInfo = new FreeInfo();
		freeInfo.id = event.fi.id;
		freeInfo.name = event.fi.name;
		// Unlike publishing, a draft copies each optional field only when it is non-empty, so
		// blank inputs stay unset on the new object. id, name and state are copied as they are.
		if(!TextUtils.isEmpty(event.fi.indId)){
			freeInfo.indId = event.fi.indId;
		}
		if(!TextUtils.isEmpty(event.fi.proId)){
			freeInfo.proId = event.fi.proId;
		}
		if(!TextUtils.isEmpty(event.fi.descrption)){
			freeInfo.descrption = event.fi.descrption;
		}
		if(!TextUtils.isEmpty(event.fi.video)){
			freeInfo.video = event.fi.video;
		}
		// The time suffix is added only to non-empty dates, so an empty draft date is never sent
		// as a bare time.
		if(!TextUtils.isEmpty(event.fi.bgnTm)){
			freeInfo.bgnTm = event.fi.bgnTm+" 00:00:00";
		}
		if(!TextUtils.isEmpty(event.fi.endTm)){
			freeInfo.endTm = event.fi.endTm+" 00:00:00";
		}
		if(!TextUtils.isEmpty(event.fi.workSite)){
			freeInfo.workSite = event.fi.workSite;
		}
		if(!TextUtils.isEmpty(event.fi.amtType)){
			freeInfo.amtType = event.fi.amtType;
		}
		if(!TextUtils.isEmpty(event.fi.amt)){
			freeInfo.amt = event.fi.amt;
		}
		// Drafts take pointX and pointY from fi itself, not from the event's latitude and
		// longitude.
		if(!TextUtils.isEmpty(event.fi.pointX)){
			freeInfo.pointX = event.fi.pointX;
		}
		if(!TextUtils.isEmpty(event.fi.pointY)){
			freeInfo.pointY = event.fi.pointY;
		}
		freeInfo.state = event.fi.state;
		parms.put("freeInfo", freeInfo.toString());
		String sign = SignUtils.buildSign(parms);
		Map bodyParms = new HashMap<>();
		bodyParms.put("token", event.token);
		bodyParms.put("freeInfo", freeInfo);
		bodyParms.put("sign", sign);
		mClient.setJsonBody(new Gson().toJson(bodyParms));
		mClient.postRequest(new ApiClient.ApiCallback() {
			@Override
			public void onSuccess(okhttp3.Call call, String body) {
				try {
					JSONObject json = new JSONObject(body);
					JSONObject dataJson = json.optJSONObject("data");
					SaveFreeSucEvent suc = new SaveFreeSucEvent();
					suc.fi = new Gson().fromJson(dataJson.toString(), FreeInfo.class);
					EventBus.getDefault().post(suc);
				} catch (Exception e) {
					// A parse failure here is only printed, and no failure event is posted for it,
					// unlike the transport failure below.
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(String res_code,String res_msg) {
				SaveFreeFailEvent fail = new SaveFreeFailEvent();
				fail.res_code = res_code;
				fail.res_msg = res_msg;
				EventBus.getDefault().post(fail);
			}
		});
    }
    
    /**
     * 获取本地行业、工种列表数据
     */
    public void onEventBackgroundThread(final GetBaseDataEvent event){
    	try {
			// Both names are read from the cached dictionary files "industry" and "job", not from the
			// server. A read or parse failure stops before any event is posted.
			IndustryDao industryDao  = new IndustryDao("");
			String industryJson = industryDao.readFile("industry");
			List<Industry> industries = new Gson().fromJson(industryJson, new TypeToken<List<Industry>>() {}.getType());
			// The name arrays keep list order, so industryArr[i] names industries.get(i), and
			// occupationArr lines up with jobs the same way.
			String[] industryNames = new String[industries.size()];
			for(int i=0;i<industries.size();i++){
				industryNames[i] = industries.get(i).dictName;
			}
			JobDao jobDao  = new JobDao("");
			String jobJson = jobDao.readFile("job");
			List<Job> jobs = new Gson().fromJson(jobJson, new TypeToken<List<Job>>() {}.getType());
			String[] occupationNames = new String[jobs.size()];
			for(int i=0;i<jobs.size();i++){
				occupationNames[i] = jobs.get(i).dictName;
			}
			GetBaseDataSucEvent suc = new GetBaseDataSucEvent();
			suc.industryArr = industryNames;
			suc.occupationArr = occupationNames;
			EventBus.getDefault().post(suc);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    /**
     * 获取草稿临工数据
     */
    public void onEventBackgroundThread(final ReqFreeDraftEvent event){
    	ApiClient mClient = new ApiClient();
    	mClient.setUrl(ApiEndpoints.GET_FREE_BY_ID_URL);
    	Map<String,String> parms = new HashMap<String, String>();
		// The draft is fetched by id alone, and no token goes into the signed parameters.
		parms.put("id", event.freeId);
		parms.put("sign", SignUtils.buildSign(parms));
		mClient.setJsonBody(new Gson().toJson(parms));
		mClient.postRequest(new ApiClient.ApiCallback() {
			@Override
			public void onSuccess(okhttp3.Call call, String body) {
				try {
					JSONObject json = new JSONObject(body);
					JSONObject dataJson = json.optJSONObject("data");
					ReqFreeDraftSucEvent suc = new ReqFreeDraftSucEvent();
					// The "data" object is mapped straight into FreeInfo. If it is missing,
					// dataJson is null and the catch posts code "-1".
					suc.fi = new Gson().fromJson(dataJson.toString(), FreeInfo.class);
					EventBus.getDefault().post(suc);
				} catch (Exception e) {
					e.printStackTrace();
					ReqFreeDraftFailEvent fail = new ReqFreeDraftFailEvent();
					fail.res_code = "-1";
					fail.res_msg = "数据解析失败";
					EventBus.getDefault().post(fail);
				}
			}
			
			@Override
			public void onFailure(String res_code,String res_msg) {
				ReqFreeDraftFailEvent fail = new ReqFreeDraftFailEvent();
				fail.res_code = res_code;
				fail.res_msg = res_msg;
				EventBus.getDefault().post(fail);
			}
		});
    }
    
}

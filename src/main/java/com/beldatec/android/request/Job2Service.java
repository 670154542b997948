/*
 * Keeps a local file cache of dictionary arrays and serves the job list from it. A QueryLocalEvent
 * only reads the cached "job" file. A ReqJobEvent fetches dictionaries for the requested pCodes
 * from the server, writes each code's array to its own file, then reads the job file back for the
 * success event. Every outcome is posted on the default EventBus, and a QueryLocalEvent sees
 * server data only after a ReqJobEvent has stored it.
 */
package com.beldatec.android.request;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.beldatec.android.api.ApiEndpoints;
import com.beldatec.android.bean.Job;
import com.beldatec.android.data.dao.BankrollTypeDao;
import com.beldatec.android.data.dao.DateFilterDao;
import com.beldatec.android.data.dao.GradeFilterDao;
import com.beldatec.android.data.dao.IndustryDao;
import com.beldatec.android.data.dao.JobDao;
import com.beldatec.android.data.dao.LocationFilterDao;
import com.beldatec.android.data.dao.ServerRequireDao;
import com.beldatec.android.data.dao.ValidityDao;
import com.beldatec.android.event.Job2Event;
import com.beldatec.android.network.ApiClient;
import com.beldatec.android.util.SignUtils;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 岗位/技能/行业数据业务层
 */
public class Job2Service extends EventBusSubscriber{

	private static Job2Service instance;
	
	public static Job2Service getInstance(){
		if (instance == null) {
			instance = new Job2Service();
		}
		return instance;
	}
	
	private Job2Service() {}
	
	@Override
	public void unregister() {
		super.unregister();
	}
	
	public void onEventBackgroundThread(final Job2Event.QueryLocalEvent quest) { 
		try {
			// A fresh JobDao is made per event, so no reader state carries over between queries.
			JobDao jobDao = new JobDao("");
			String sJobList = jobDao.readFile("job");
			
			// Empty or blank text means nothing has been cached yet, and yields a failure event
			// rather than an empty list.
			if(!TextUtils.isEmpty(sJobList.trim())){
				List<Job> jobList = new Gson().fromJson(sJobList,new TypeToken<List<Job>>() {}.getType());
				
				Job2Event.QueryLocalSucEvent sucEvent = new Job2Event.QueryLocalSucEvent();
		        sucEvent.jobList = jobList;
		        EventBus.getDefault().post(sucEvent);
			}else{
				Job2Event.QueryLocalFailEvent failEvent = new Job2Event.QueryLocalFailEvent();
		        EventBus.getDefault().post(failEvent);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Job2Event.QueryLocalFailEvent failEvent = new Job2Event.QueryLocalFailEvent();
	        EventBus.getDefault().post(failEvent);
		}
	}
	
	public void onEventBackgroundThread(final Job2Event.ReqJobEvent quest) { 
		ApiClient client = new ApiClient();
        client.setUrl(ApiEndpoints.DICTIONARY_BY_PCODES_URL);

        Map<String,String> values = new HashMap<String,String>();
        values.put("pCodes", quest.pCodes);
        // The signature is built from pCodes alone, before the sign key joins the map.
        values.put("sign", SignUtils.buildSign(values));
        client.setJsonBody(new Gson().toJson(values));
        
        client.postRequest(new ApiClient.ApiCallback(){
            @Override
            public void onSuccess(okhttp3.Call call, String response) {
                try {
                	IndustryDao industryDao = new IndustryDao("");
                	// Codes map to cache files as follows: 002 to industry, 001 to job, 003 to 005
                	// to the date, grade and location filters, and 010 to 012 to validity, service
                	// requirement and bankroll type. Each line reparses the response. A missing
                	// "data" object or array throws, and files written by earlier lines keep their
                	// new contents.
                	industryDao.writeFile("industry", new JSONObject(response).optJSONObject("data").optJSONArray("002").toString());
                	
                	JobDao jobDao = new JobDao("");
                	jobDao.writeFile("job", new JSONObject(response).optJSONObject("data").optJSONArray("001").toString());
                	
                	new DateFilterDao("").writeFile("dateFilter", new JSONObject(response).optJSONObject("data").optJSONArray("003").toString());
                	new GradeFilterDao("").writeFile("gradeFilter", new JSONObject(response).optJSONObject("data").optJSONArray("004").toString());
                	new LocationFilterDao("").writeFile("locationFilter", new JSONObject(response).optJSONObject("data").optJSONArray("005").toString());
					new ValidityDao("").writeFile("Validity", new JSONObject(response).optJSONObject("data").optJSONArray("010").toString());
					new ServerRequireDao("").writeFile("ServerRequire", new JSONObject(response).optJSONObject("data").optJSONArray("011").toString());
					new BankrollTypeDao("").writeFile("BankrollType", new JSONObject(response).optJSONObject("data").optJSONArray("012").toString());

					// The job list is read back from the file just written, so the success event
					// carries exactly the text that was stored.
					String sJobList = jobDao.readFile("job");
					List<Job> jobList = new Gson().fromJson(sJobList, new TypeToken<List<Job>>() {}.getType());

					Job2Event.ReqJobSucEvent sucEvent = new Job2Event.ReqJobSucEvent();
                	sucEvent.jobList = jobList;
                	EventBus.getDefault().post(sucEvent);
                	
                } catch (Exception e) {
                	e.printStackTrace();
                	Job2Event.ReqJobFailEvent failEvent = new Job2Event.ReqJobFailEvent();
                    failEvent.res_code = "-1";
                    // -1 with this message marks a local parse or write failure, separate from the
                    // server codes passed through onFailure.
                    failEvent.res_msg = "数据解析失败";
                    EventBus.getDefault().post(failEvent);
                }
            }
            @Override
            public void onFailure(String res_code, String res_msg) {
                Job2Event.ReqJobFailEvent failEvent = new Job2Event.ReqJobFailEvent();
                failEvent.res_code = res_code;
                failEvent.res_msg = res_msg;
                EventBus.getDefault().post(failEvent);
            }
        });
	}
}

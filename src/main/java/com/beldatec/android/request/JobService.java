/*
 * Caches dictionary data locally and serves the job list from that cache, reporting each outcome
 * as a JobEvent on the default EventBus. A QueryJobEvent only reads the cached job file and posts
 * its parsed list. A ReqJobEvent downloads dictionaries for the given pCodes, writes each code's
 * array to a separate file, and stores the 015 entries as rows in the local dictionary table. It
 * then re-reads the job file so the success event reflects what was stored.
 */
package com.beldatec.android.request;

import android.content.ContentValues;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.beldatec.android.api.ApiEndpoints;
import com.beldatec.android.bean.Job;
import com.beldatec.android.data.AppHelper;
import com.beldatec.android.data.dao.BankrollTypeDao;
import com.beldatec.android.data.dao.DateFilterDao;
import com.beldatec.android.data.dao.DictionariesDao;
import com.beldatec.android.data.dao.GradeFilterDao;
import com.beldatec.android.data.dao.IndustryDao;
import com.beldatec.android.data.dao.JobDao;
import com.beldatec.android.data.dao.LocationFilterDao;
import com.beldatec.android.data.dao.ServerRequireDao;
import com.beldatec.android.data.dao.ValidityDao;
import com.beldatec.android.event.JobEvent;
import com.beldatec.android.network.ApiClient;
import com.beldatec.android.util.SignUtils;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 岗位/技能/行业数据业务层
 */
public class JobService extends EventBusSubscriber{

	private static JobService instance;
	
	public static JobService getInstance(){
		if (instance == null) {
			instance = new JobService();
		}
		return instance;
	}
	
	private JobService() {}
	
	@Override
	public void unregister() {
		super.unregister();
	}
	
	/**
	 * 查询本地缓存的岗位数据
	 */
    public void onEventBackgroundThread(final JobEvent.QueryJobEvent quest){
    	try {
			
			JobDao jobDao = new JobDao("");
			// Blank text gives a failure event. A null read makes trim throw, and the catch posts
			// the same failure event.
			if (!TextUtils.isEmpty(jobDao.readFile("job").trim())){
				List<Job> jobList = new Gson().fromJson(jobDao.readFile("job"), new TypeToken<List<Job>>() {}.getType());

				JobEvent.QueryJobSucEvent event = new JobEvent.QueryJobSucEvent();
				event.jobList = jobList;
		        EventBus.getDefault().post(event);
			}else {
				JobEvent.QueryJobFailEvent event = new JobEvent.QueryJobFailEvent();
		        EventBus.getDefault().post(event);
			}
		} catch (Exception e) {
			e.printStackTrace();
			JobEvent.QueryJobFailEvent event = new JobEvent.QueryJobFailEvent();
	        EventBus.getDefault().post(event);
		}
    }
    
    /**
     * 获取远程用户岗位/技能/行业数据
     */
    public void onEventBackgroundThread(final JobEvent.ReqJobEvent quest){
        ApiClient client = new ApiClient();
        client.setUrl(ApiEndpoints.DICTIONARY_BY_PCODES_URL);

        Map<String,String> values = new HashMap<String,String>();
        values.put("pCodes", quest.pCodes);
        // sign is computed while the map holds only pCodes.
        values.put("sign", SignUtils.buildSign(values));
        client.setJsonBody(new Gson().toJson(values));
        
        client.postRequest(new ApiClient.ApiCallback(){
            @Override
            public void onSuccess(okhttp3.Call call, String response) {
                try {
                	IndustryDao industryDao = new IndustryDao("");
                	// Each write reparses the response and pulls one coded array. If "data" or a
                	// code is absent the chain throws and the catch posts a -1 failure, while
                	// files already written stay updated.
                	industryDao.writeFile("industry", new JSONObject(response).optJSONObject("data").optJSONArray("002").toString());
                	
                	JobDao jobDao = new JobDao("");
                	jobDao.writeFile("job", new JSONObject(response).optJSONObject("data").optJSONArray("001").toString());
                	
                	new DateFilterDao("").writeFile("dateFilter", new JSONObject(response).optJSONObject("data").optJSONArray("003").toString());
                	new GradeFilterDao("").writeFile("gradeFilter", new JSONObject(response).optJSONObject("data").optJSONArray("004").toString());
                	new LocationFilterDao("").writeFile("locationFilter", new JSONObject(response).optJSONObject("data").optJSONArray("005").toString());
					new ValidityDao("").writeFile("Validity", new JSONObject(response).optJSONObject("data").optJSONArray("010").toString());
					new ServerRequireDao("").writeFile("ServerRequire", new JSONObject(response).optJSONObject("data").optJSONArray("011").toString());
					new BankrollTypeDao("").writeFile("BankrollType", new JSONObject(response).optJSONObject("data").optJSONArray("012").toString());

					// 字典类型 015 存入本地字典表
					JSONArray educationArray = new JSONObject(response).optJSONObject("data").optJSONArray("015");
					// saveDictionaries catches its own errors, so a failure while storing 015 rows
					// still lets the success event below be posted. A missing 015 array arrives as
					// null and is skipped.
					saveDictionaries(educationArray,"015");

					String sJobList = jobDao.readFile("job");
					// The posted list is parsed from the file just written, not taken straight
					// from the response.
					List<Job> jobList = new Gson().fromJson(sJobList, new TypeToken<List<Job>>() {}.getType());

					JobEvent.ReqJobSucEvent sucEvent = new JobEvent.ReqJobSucEvent();
                	sucEvent.jobList = jobList;
                	EventBus.getDefault().post(sucEvent);
                	
                } catch (Exception e) {
                	e.printStackTrace();
                    JobEvent.ReqJobFailEvent failEvent = new JobEvent.ReqJobFailEvent();
                    failEvent.res_code = "-1";
                    failEvent.res_msg = "数据解析失败";
                    EventBus.getDefault().post(failEvent);
                }
            }
            @Override
            public void onFailure(String res_code, String res_msg) {
                JobEvent.ReqJobFailEvent failEvent = new JobEvent.ReqJobFailEvent();
                failEvent.res_code = res_code;
                failEvent.res_msg = res_msg;
                EventBus.getDefault().post(failEvent);
            }
        });
    }

	/**
	 * Inserts each entry of a dictionary array as a row tagged with dictType. It skips any entry
	 * for which AppHelper.hasDictCode returns true for that dictCode and type. A null array does
	 * nothing, and a malformed element ends the loop while rows inserted before it remain.
	 */
	private void saveDictionaries(JSONArray jsonArray,String dictType){
		try {
			if(jsonArray != null && !TextUtils.isEmpty(jsonArray.toString())){
				DictionariesDao dictionariesDao = new DictionariesDao("","dictionaries");
				for(int i=0;i<jsonArray.length();i++){
					JSONObject object = jsonArray.getJSONObject(i);
					ContentValues cv = new ContentValues();
					// userId and token are stored as empty strings, so these rows are not tied to
					// any user.
					cv.put("userId","");
					cv.put("token","");
					// optString turns missing fields into empty strings, so every column gets a
					// value even when the server omits some.
					cv.put("id",object.optString("id"));
					cv.put("dictName",object.optString("dictName"));
					cv.put("dictCode",object.optString("dictCode"));
					cv.put("pid",object.optString("pid"));
					cv.put("level",object.optString("level"));
					cv.put("status",object.optString("status"));
					cv.put("hasChild",object.optString("hasChild"));
					cv.put("seq",object.optString("seq"));
					cv.put("dictionaries_type",dictType);

					if(!AppHelper.hasDictCode(object.optString("dictCode"),dictType)){
						dictionariesDao.insert(cv);
					}
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}
}

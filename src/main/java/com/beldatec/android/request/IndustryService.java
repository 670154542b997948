/*
 * Reads the cached industry list from local storage and splits it into a group list and a parallel
 * child list for a two-level display. It posts a success event with both lists, or a failure event
 * when the cache is blank or cannot be read.
 */
package com.beldatec.android.request;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.beldatec.android.data.dao.IndustryDao;
import com.beldatec.android.event.IndustryEvent;
import com.beldatec.android.model.Industry;
import com.beldatec.android.model.IndustryChild;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 行业数据业务逻辑层
 */
public class IndustryService extends EventBusSubscriber{

	private static IndustryService instance;
	
	public static IndustryService getInstance(){
		if (instance == null) {
			instance = new IndustryService();
		}
		return instance;
	}
	
	private IndustryService() {}
	
	@Override
	public void unregister() {
		super.unregister();
	}

	/**
	 * 查询本地缓存的行业数据
	 */
    public void onEventBackgroundThread(final IndustryEvent.QueryIndustryEvent quest){
    	try {
			List<Industry> groupList = new ArrayList<Industry>();
			List<List<IndustryChild>> childList = new ArrayList<List<IndustryChild>>();
			
			IndustryDao industryDao = new IndustryDao("");
			// Blank or whitespace-only text counts as no cache. If readFile returns null, trim
			// throws and the catch posts the failure event.
			if (!TextUtils.isEmpty(industryDao.readFile("industry").trim())){
				List<Industry> industrys = new Gson().fromJson(industryDao.readFile("industry"), new TypeToken<List<Industry>>() {}.getType());
				
				// Both lists grow in step by index. For 3 industries, each list has 3 entries, and
				// childList.get(1) holds the childrens of groupList.get(1), or null if that
				// industry has none.
				for (int i = 0; i < industrys.size(); i++) {
					groupList.add(industrys.get(i));
					childList.add(industrys.get(i).childrens);
				}
				
				IndustryEvent.QueryIndustrySucEvent event = new IndustryEvent.QueryIndustrySucEvent();
		        event.childList = childList;
		        event.groupList = groupList;
		        EventBus.getDefault().post(event);
			}else {
				IndustryEvent.QueryIndustryFailEvent event = new IndustryEvent.QueryIndustryFailEvent();
		        EventBus.getDefault().post(event);
			}
		} catch (Exception e) {
			e.printStackTrace();
			
			IndustryEvent.QueryIndustryFailEvent event = new IndustryEvent.QueryIndustryFailEvent();
	        EventBus.getDefault().post(event);
		}
    }
}

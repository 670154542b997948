package com.beldatec.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.beldatec.R;
import com.beldatec.android.data.dao.DictionariesDao;
import com.beldatec.android.event.ReqDictionariesEvent;
import com.beldatec.android.model.Dictionaries;
import com.beldatec.android.ui.adapter.WaiterAdapter;
import android.support.v7.widget.DividerItemDecoration;
import com.beldatec.android.ui.view.LoadView;
import com.beldatec.android.ui.view.TitleLayout;
import com.beldatec.android.util.CommonUtils;
import com.beldatec.android.util.NetworkUtils;

import de.greenrobot.event.EventBus;

import java.util.List;

public class WaiterActivity extends ZBaseActivity implements LoadView.OnLoadClickListener {

	private TitleLayout titleLayout;
	private RecyclerView recyclerView;
	private WaiterAdapter waiterAdapter;
	private LoadView loadView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_waiter);
		initViews();
		initData();
	}

	private void initViews() {
		titleLayout = (TitleLayout) findViewById(R.id.titleLayout);
		loadView = (LoadView) findViewById(R.id.loadView);
		loadView.setOnLoadClickListener(this);
		initRecycler();
		titleLayout.setOnTitleClickListener(new TitleLayout.OnTitleClickListener() {
			@Override
			public void onTitleItemClick(int position) {
				if (position == LEFT_FIRST) {
					finish();
				}
			}
		});
	}

	private void initRecycler(){
		recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		waiterAdapter = new WaiterAdapter(this);
		recyclerView.setAdapter(waiterAdapter);
		recyclerView.addItemDecoration(new DividerItemDecoration(this, 1));
		waiterAdapter.setOnItemClickListener(new WaiterAdapter.WaiterClickListener() {
			@Override
			public void onItemClick(View view) {
				Dictionaries dictionaries = (Dictionaries) view.getTag();
				Intent intent = new Intent();
				intent.putExtra("dictName", dictionaries.dictName);
				intent.putExtra("dictCode", dictionaries.dictCode);
				setResult(RESULT_OK, intent);
				finish();
			}

			@Override
			public void onItemLongClick(View view) {

			}
		});

	}

	private void initData() {
		loadWaiters();
	}

	@Override
	public void onLoadClick() {
		loadWaiters();
	}

	private void loadWaiters() {
		try {
			String[] queryColumns = {"userId", "token", "id", "dictName", "dictCode", "pid", "level", "status", "hasChild", "seq", "dictionaries_type"};
			DictionariesDao dictionariesDao = new DictionariesDao("", "dictionaries");
			List<Dictionaries> waiters = dictionariesDao.query(
					queryColumns,
					"dictionaries_type=?",
					new String[]{"011"},
					null,
					null,
					null);
			if (waiters != null && waiters.size() > 0) {
				recyclerView.setVisibility(View.VISIBLE);
				loadView.setVisibility(View.GONE);
				waiterAdapter.addItems(waiters);
			} else {
				if (NetworkUtils.isNetworkAvailable(this)) {
					requestWaiters();
				} else {
					recyclerView.setVisibility(View.GONE);
					loadView.setVisibility(View.VISIBLE);
					loadView.setState(LoadView.STATE_NO_NETWORK);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void requestWaiters() {
		ReqDictionariesEvent reqDictionariesEvent = new ReqDictionariesEvent();
		reqDictionariesEvent.pCodes = CommonUtils.getCodeList();
		EventBus.getDefault().post(reqDictionariesEvent);
	}

	/**
	 * 获取字典信息成功回调
	 */
	public void onEventMainThread(ReqDictionariesEvent.ReqDictionariesSucEvent event) {
		loadView.setVisibility(View.GONE);
		recyclerView.setVisibility(View.VISIBLE);
		waiterAdapter.addItems(event.waiterList);
	}

	/**
	 * 获取字典信息失败回调
	 */
	public void onEventMainThread(ReqDictionariesEvent.ReqDictionariesFailEvent event) {
		loadView.setState(LoadView.STATE_FAILED);
		CommonUtils.showToast(this, event.res_msg);
	}
}

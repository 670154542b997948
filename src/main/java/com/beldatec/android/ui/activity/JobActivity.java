/*
 * Occupation picker that lists jobs in an expandable list through JobExpandableAdapter. It returns
 * the dictionary entry the adapter reports as selected. onCreate shows a loading dialog and posts
 * JobEvent.QueryJobEvent. Success fills the adapter; failure posts ReqJobEvent with the code list
 * when online, or shows a toast when offline. The right title button returns selectedDictionary
 * under jobChildChild, and only when one has been chosen.
 */
package com.beldatec.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ExpandableListView;

import com.beldatec.R;
import com.beldatec.android.event.JobEvent;
import com.beldatec.android.model.Dictionaries;
import com.beldatec.android.ui.adapter.JobExpandableAdapter;
import com.beldatec.android.ui.fragment.LoadingDialogFragment;
import com.beldatec.android.ui.view.TitleLayout;
import com.beldatec.android.util.CommonUtils;
import com.beldatec.android.util.NetworkUtils;

import de.greenrobot.event.EventBus;

/**
 * 职业
 */
public class JobActivity extends BaseActivity
        implements ExpandableListView.OnChildClickListener, TitleLayout.OnTitleClickListener{

    private TitleLayout titleLayout;
    private ExpandableListView occupationListView;
    private JobExpandableAdapter occupationAdapter;
    private LoadingDialogFragment loadingFragment;
    /**
     * Begun once in initViews and consumed by the single showLoading call in onCreate; any
     * exception from show is printed and ignored.
     */
    private FragmentTransaction transaction;
    /**
     * Set only through the adapter's OnJobSelectListener, and read by the confirm button.
     */
    private Dictionaries selectedDictionary;


    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_occupation);
        initViews();
        loadOccupations();
    }

    //初始化视图
    private void initViews() {
        transaction = getSupportFragmentManager().beginTransaction();
        loadingFragment = LoadingDialogFragment.newInstance();
        titleLayout= (TitleLayout) findViewById(R.id.titleLayout);
        occupationListView = (ExpandableListView) findViewById(R.id.occupationExpandableListView);
        occupationAdapter = new JobExpandableAdapter(this);
        occupationListView.setAdapter(occupationAdapter);
        titleLayout.setOnTitleClickListener(this);
        occupationAdapter.setOnJobSelectListener(new JobExpandableAdapter.OnJobSelectListener() {
            @Override
            public void onSelected(Dictionaries dictionary) {
                // Null selections are ignored, so the previous choice stays in place.
                if(dictionary!=null){
                    selectedDictionary=dictionary;
                }
            }
        });

    }

    //加载工种请求
    private void loadOccupations() {
        showLoading();
        JobEvent.QueryJobEvent event = new JobEvent.QueryJobEvent();
        EventBus.getDefault().post(event);
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override protected void onPause() {
        super.onPause();
    }

    @Override protected void onDestroy() {
        super.onDestroy();
    }


    //加载
    private void showLoading() {
        try {
            loadingFragment.show(transaction, "loadFragment");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void hideLoading() {
        if (loadingFragment != null) {
            loadingFragment.dismiss();
        }
    }

    public void onEventMainThread(JobEvent.QueryJobSucEvent event) {
        hideLoading();
        occupationAdapter.setJobs(event.jobList);
    }

    public void onEventMainThread(JobEvent.QueryJobFailEvent event) {
        // Online, the dialog stays up until a ReqJobEvent success or failure event hides it.
        // Offline, it is hidden here with a network-failure toast.
        if (NetworkUtils.isConnected(this)) {
            JobEvent.ReqJobEvent reqJobEvent=new JobEvent.ReqJobEvent();
            reqJobEvent.pCodes = CommonUtils.getCodeList();
            EventBus.getDefault().post(reqJobEvent);
        } else {
            hideLoading();
            CommonUtils.showToast(this,"网络连接失败");
        }
    }

    /**
     * Server results are handled like local query results: the dialog is hidden and the adapter
     * gets the job list.
     */
    public void onEventMainThread(JobEvent.ReqJobSucEvent event) {
        hideLoading();
        occupationAdapter.setJobs(event.jobList);
    }

    public void onEventMainThread(JobEvent.ReqJobFailEvent event) {
        hideLoading();
        CommonUtils.showToast(this,event.res_msg);
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
            int childPosition, long id) {
        return false;
    }


    @Override public void onTitleItemClick(int index) {
        switch (index) {
        case LEFT_FIRST:
            finish();
            break;
        case RIGHT_SECOND:
            // Without a selection, the confirm click leaves the screen open and sets no result.
            if (selectedDictionary != null) {
                Intent intent=new Intent();
                Bundle bundle=new Bundle();
                bundle.putSerializable("jobChildChild",selectedDictionary);
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();
            }
            break;

        }
    }
}

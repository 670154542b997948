/*
 * Shows a two-level expandable list of industries and returns the chosen child entry to the
 * caller. onCreate shows a loading dialog and posts QueryIndustryEvent. Both success events fill
 * the adapter with group and child lists. A query failure falls back to ReqDictionariesEvent when
 * the device is online, or ends with a toast when it is not. Tapping a child marks it in the
 * adapter, and the title's right button returns that child's fields.
 */
package com.beldatec.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ExpandableListView;

import com.beldatec.R;
import com.beldatec.android.event.IndustryEvent;
import com.beldatec.android.event.ReqDictionariesEvent;
import com.beldatec.android.ui.adapter.IndustryAdapter;
import com.beldatec.android.ui.fragment.LoadingDialogFragment;
import com.beldatec.android.ui.view.TitleLayout;
import com.beldatec.android.util.CommonUtils;
import com.beldatec.android.util.NetworkUtils;

import de.greenrobot.event.EventBus;

/**
 * 行业选择
 */
public class IndustryActivity extends BaseActivity
        implements ExpandableListView.OnChildClickListener, TitleLayout.OnTitleClickListener {

    private TitleLayout titleLayout;

    private ExpandableListView industryListView;

    private IndustryAdapter industryAdapter;

    private FragmentManager fragmentManager;

    /**
     * One dialog instance is created in initViews and reused by every showLoading and hideLoading
     * call.
     */
    private LoadingDialogFragment loadingFragment;


    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_industry);
        initViews();
        loadIndustries();
    }

    //初始化视图
    private void initViews() {
        fragmentManager = getSupportFragmentManager();
        loadingFragment = LoadingDialogFragment.newInstance();
        titleLayout = (TitleLayout) findViewById(R.id.titleLayout);
        industryListView = (ExpandableListView) findViewById(R.id.industryExpandableListView);
        industryAdapter = new IndustryAdapter(this);
        industryListView.setAdapter(industryAdapter);
        titleLayout.setOnTitleClickListener(this);
        // This anonymous listener is the one registered on the list. It stores the group and child
        // positions in the adapter and returns true to consume the click.
        industryListView
                .setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

                    @Override
                    public boolean onChildClick(ExpandableListView parent, View v,
                            int groupPosition, int childPosition, long id) {
                        industryAdapter.setSelectedPosition(groupPosition, childPosition);
                        return true;
                    }

                });

    }

    /**
     * 加载行业列表请求
     */
    private void loadIndustries() {
        showLoading();
        IndustryEvent.QueryIndustryEvent event = new IndustryEvent.QueryIndustryEvent();
        EventBus.getDefault().post(event);
    }

    //点击确定按钮
    private void clickSure() {
        // With no child selected, the confirm click does nothing and the screen stays open.
        if (industryAdapter.getSelectedChild() != null) {
            Intent i = new Intent();
            // Each field of the selected dictionary entry is returned as a separate extra: id,
            // dictName, dictCode, pid, level and status.
            i.putExtra("id", industryAdapter.getSelectedChild().id);
            i.putExtra("dictName", industryAdapter.getSelectedChild().dictName);
            i.putExtra("dictCode", industryAdapter.getSelectedChild().dictCode);
            i.putExtra("pid", industryAdapter.getSelectedChild().pid);
            i.putExtra("level", industryAdapter.getSelectedChild().level);
            i.putExtra("status", industryAdapter.getSelectedChild().status);
            setResult(RESULT_OK, i);
            finish();
        }
    }

    //显示loading
    private void showLoading() {
        // Any dialog already tagged loadFragment is removed in the same transaction before
        // showing, so repeated calls never stack two dialogs.
        Fragment prev = fragmentManager.findFragmentByTag("loadFragment");
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (prev != null) {
            transaction.remove(prev);
        }
        loadingFragment.show(transaction, "loadFragment");
    }

    //隐藏
    private void hideLoading() {
        if (loadingFragment != null) {
            loadingFragment.dismiss();
        }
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
            clickSure();
            break;

        }
    }

    /**
     * Local query success and the dictionary request success both feed the adapter the same way.
     */
    public void onEventMainThread(IndustryEvent.QueryIndustrySucEvent event) {
        hideLoading();
        industryAdapter.setData(event.groupList, event.childList);
    }

    public void onEventMainThread(ReqDictionariesEvent.ReqDictionariesSucEvent event) {
        hideLoading();
        industryAdapter.setData(event.groupList, event.childList);
    }

    public void onEventMainThread(ReqDictionariesEvent.ReqDictionariesFailEvent event) {
        hideLoading();
        CommonUtils.showToast(this, event.res_msg);
    }

    /**
     * The loading dialog stays up during the fallback, because ReqDictionariesEvent's own success
     * or failure handler hides it. Offline, it is hidden here with a network-failure toast.
     */
    public void onEventMainThread(IndustryEvent.QueryIndustryFailEvent event) {
        if (NetworkUtils.isConnected(this)) {
            ReqDictionariesEvent reqEvent = new ReqDictionariesEvent();
            reqEvent.pCodes = CommonUtils.getCodeList();
            EventBus.getDefault().post(reqEvent);
        } else {
            hideLoading();
            CommonUtils.showToast(this, "网络连接失败");
        }
    }
}

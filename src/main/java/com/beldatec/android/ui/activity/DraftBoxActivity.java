/*
 * Hosts two draft pages in a ViewPager with tabs labelled 任务 and 空闲: a TaskDraftFragment first and
 * a DraftListFragment second. Tapping the title's left item closes the screen. Setup order matters
 * here. The fragment list is filled before the adapter receives it, and the tabs are built from
 * the pager only after the adapter is attached.
 */
package com.beldatec.android.ui.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.beldatec.R;
import com.beldatec.android.ui.adapter.FragmentPagesAdapter;
import com.beldatec.android.ui.fragment.DraftListFragment;
import com.beldatec.android.ui.fragment.LoadingDialogFragment;
import com.beldatec.android.ui.fragment.TaskDraftFragment;
import com.beldatec.android.ui.view.TitleLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 草稿箱
 */
public class DraftBoxActivity extends BaseActivity implements View.OnClickListener, TitleLayout.OnTitleClickListener {

    private TitleLayout titleLayout;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private FragmentPagesAdapter pagerAdapter;
    private List<Fragment> fragments;
    private LoadingDialogFragment loadingDialog;
    private FragmentManager fragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_draft_box);

        fragments = new ArrayList<>();
        fragmentManager = getSupportFragmentManager();
        loadingDialog = LoadingDialogFragment.newInstance();

        initViews();
        setupListeners();
    }

    /**
     * 初始化控件
     * */
    private void initViews(){
        // Must run before initViewPager, which hands this list to the adapter.
        addFragments();
        titleLayout = (TitleLayout) findViewById(R.id.titleLayout);
        initViewPager();
        initTabs();
        titleLayout.setOnTitleClickListener(this);
    }

    /**
     * 添加分页视图
     * */
    private void addFragments(){
        // The page order here fixes the tab order: index 0 is the 任务 tab and index 1 the 空闲 tab.
        fragments.add(TaskDraftFragment.newInstance(1));
        fragments.add(DraftListFragment.newInstance(1));
    }

    /**
     * 初始化TAB标签
     * */
    private void initTabs(){
        tabLayout = (TabLayout) findViewById(R.id.tabLyt);
        // Creates one tab per adapter page, so the labels can only be set afterwards. getTabAt
        // returns null if the adapter holds fewer than two pages.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.getTabAt(0).setText("任务");
        tabLayout.getTabAt(1).setText("空闲");
    }

    /**
     * 初始化页面控制器
     * */
    private void initViewPager(){
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        // Uses the activity's support fragment manager, so this activity manages the pages.
        pagerAdapter = new FragmentPagesAdapter(fragmentManager);
        pagerAdapter.setFragments(fragments);
        viewPager.setAdapter(pagerAdapter);
    }


    @Override
    public void onClick(View view) {

    }

    @Override
    public void onTitleItemClick(int id) {
        // Other title items are ignored.
        if(id == LEFT_FIRST){
            finish();
        }
    }

    /**
     * 展示等待
     * */
    private void showLoading(){
        Fragment fragment = fragmentManager.findFragmentByTag("loadFragment");
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if(fragment != null){
            transaction.remove(fragment);
        }
        loadingDialog.show(transaction, "loadFragment");
    }

    /**
     * 隐藏等待
     * */
    private void hideLoading(){
        if(loadingDialog != null){
            loadingDialog.dismiss();
        }
    }

    private void setupListeners(){

    }

}

/*
 * Hosts two tabs in a ViewPager driven by a TabLayout: a task list and a free list, each created
 * with the argument "0". The fragments list is filled first and handed to the pager adapter. The
 * pager is then set up, and only after that is the TabLayout bound to it and its two tabs
 * labelled.
 */
package com.beldatec.android.ui.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.beldatec.R;
import com.beldatec.android.ui.adapter.FragmentTabsAdapter;
import com.beldatec.android.ui.fragment.FreeListFragment;
import com.beldatec.android.ui.fragment.TaskListFragment;
import com.beldatec.android.ui.view.TitleLayout;

import java.util.ArrayList;
import java.util.List;

public class MyConcernActivity extends BaseActivity implements TitleLayout.OnTitleClickListener {

    private TitleLayout titleLayout;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private FragmentTabsAdapter pagerAdapter;

    private TaskListFragment taskFragment;
    private FreeListFragment idleFragment;

    /**
     * Index 0 is the task list and index 1 the free list; the tab labels rely on this order.
     */
    private List<Fragment> fragments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_concern);

        // Created before initViews, because initFragments adds to it and initViewPager passes it
        // to the adapter.
        fragments = new ArrayList<>();

        initViews();
        onCreateData();
    }

    private void onCreateData() {

    }

    private void initViews() {
        initFragments();

        titleLayout = (TitleLayout) findViewById(R.id.titleLayout);
        initViewPager();
        // Runs after initViewPager, since setupWithViewPager needs the pager and its adapter in
        // place. It creates the tabs that getTabAt(0) and getTabAt(1) then label.
        initTabs();

        titleLayout.setOnTitleClickListener(this);
    }

    private void initTabs() {
        tabLayout = (TabLayout) findViewById(R.id.tabLyt);
        tabLayout.setupWithViewPager(viewPager);
        // Labels follow the order the fragments were added: task first, then free.
        tabLayout.getTabAt(0).setText("任务");
        tabLayout.getTabAt(1).setText("空闲");
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Moves the pager to the page at the same position as the selected tab.
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    private void initFragments() {
        taskFragment = TaskListFragment.newInstance("0");
        idleFragment = FreeListFragment.newInstance("0");
        fragments.add(taskFragment);
        fragments.add(idleFragment);
    }

    private void initViewPager() {
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        pagerAdapter = new FragmentTabsAdapter(getSupportFragmentManager());
        pagerAdapter.setFragments(fragments);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
    }

    @Override
    public void onTitleItemClick(int index) {
        // Only the first left title item closes the screen.
        if (index == LEFT_FIRST) {
            finish();
        }
    }
}

/*
 * Shows the user's received evaluations as two swipeable pages, each held by its own fragment,
 * with a tab strip above them. The first tab is labelled for evaluations received on orders the
 * user posted, and the second for orders the user took. initViews builds the pager before the
 * tabs, and the tabs are then bound to that pager. The pager and the tab strip are kept in step:
 * choosing a tab moves the pager to that tab's index. Only the title bar's first left item does
 * anything, and it closes the screen.
 */
package com.beldatec.android.ui.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.beldatec.R;
import com.beldatec.android.ui.adapter.FragmentTabsAdapter;
import com.beldatec.android.ui.fragment.EvaluateFragment;
import com.beldatec.android.ui.fragment.OrderEvaluateFragment;
import com.beldatec.android.ui.view.TitleLayout;

import java.util.ArrayList;
import java.util.List;

public class MyEvaluateActivity extends BaseActivity implements View.OnClickListener, TitleLayout.OnTitleClickListener {


    private TitleLayout titleLayout;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private List<Fragment> fragments;
    private FragmentTabsAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_evaluate);

        initViews();
        loadData();

    }

    /**
     * initViewPager must run before initTabs, because setupWithViewPager reads the pager's adapter
     * to create one tab per page.
     */
    private void initViews() {
        titleLayout= (TitleLayout) findViewById(R.id.titleLayout);
        initViewPager();
        initTabs();
        titleLayout.setOnTitleClickListener(this);
    }

    private void initTabs() {
        tabLayout = (TabLayout) findViewById(R.id.tabLyt);
        tabLayout.setupWithViewPager(viewPager);
        // Tabs 0 and 1 exist only because the adapter holds exactly two fragments. With fewer
        // pages, getTabAt would return null here.
        tabLayout.getTabAt(0).setText("发单收到的评价");
        tabLayout.getTabAt(1).setText("接单收到的评价");
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // A tap on a tab moves the pager to the same index, so page 1 follows tab 1.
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

    /**
     * List order sets page order: EvaluateFragment is page 0 and OrderEvaluateFragment is page 1,
     * matching the tab labels set in initTabs.
     */
    private void initViewPager() {
        fragments = new ArrayList<>();
        fragments.add(EvaluateFragment.newInstance());
        fragments.add(OrderEvaluateFragment.newInstance());

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        pagerAdapter = new FragmentTabsAdapter(getSupportFragmentManager());
        pagerAdapter.setFragments(fragments);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
    }

    private void loadData() {

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onTitleItemClick(int pos) {
        // Only LEFT_FIRST is handled, and it closes the screen. Every other title item is ignored.
        switch (pos){
            case LEFT_FIRST:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            default:
                break;
        }
    }
}

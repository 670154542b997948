/*
 * Hosts three fragments in one container and switches between them by hiding all and showing one,
 * so each keeps its views and state across switches. On every create the activity hands its
 * TitleLayout to Home and Market. showTab then points the title's text and click listener at
 * whichever of the two is shown. Results for the Mine screens' request codes are passed on to
 * mineFragment.
 */
package com.beldatec.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import com.beldatec.R;
import com.beldatec.android.ui.fragment.HomeFragment;
import com.beldatec.android.ui.fragment.MarketFragment;
import com.beldatec.android.ui.fragment.MineFragment;
import com.beldatec.android.ui.view.TitleLayout;

/**
 * Main screen: the tabs 首页 / 考证市场 / 我的. Home and Market share this screen's title bar, whose
 * clicks go to the tab shown; Mine has a title bar of its own.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    private TitleLayout titleLayout;
    private TextView homeTab, marketTab, mineTab;

    private HomeFragment homeFragment;
    private MarketFragment marketFragment;
    private MineFragment mineFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        titleLayout = (TitleLayout) findViewById(R.id.titleLayout);
        homeTab = (TextView) findViewById(R.id.tab_home);
        marketTab = (TextView) findViewById(R.id.tab_market);
        mineTab = (TextView) findViewById(R.id.tab_mine);
        homeTab.setOnClickListener(this);
        marketTab.setOnClickListener(this);
        mineTab.setOnClickListener(this);

        initFragments();
        // Assigned after initFragments on every create, because a fragment the manager restored is
        // a new instance without this field set.
        homeFragment.titleLayout = titleLayout;
        marketFragment.titleLayout = titleLayout;
        // The first tab is shown on every create, including after a restart, so an earlier tab
        // choice is not kept.
        showTab(0);
    }

    private void initFragments() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // After a restart the fragment manager has brought the three back already.
        homeFragment = (HomeFragment) fragmentManager.findFragmentByTag("home");
        marketFragment = (MarketFragment) fragmentManager.findFragmentByTag("market");
        mineFragment = (MineFragment) fragmentManager.findFragmentByTag("mine");
        // Only Home is tested: the three are added in one transaction, so they are restored
        // together or not at all.
        if (homeFragment == null) {
            homeFragment = new HomeFragment();
            marketFragment = new MarketFragment();
            mineFragment = new MineFragment();
            fragmentManager.beginTransaction()
                    .add(R.id.main_container, homeFragment, "home")
                    .add(R.id.main_container, marketFragment, "market")
                    .add(R.id.main_container, mineFragment, "mine")
                    .commit();
        }
    }

    private void showTab(int index) {
        // Hiding all three before showing one makes earlier calls irrelevant. For index 1, Home
        // and Mine end hidden and Market is shown.
        getSupportFragmentManager().beginTransaction()
                .hide(homeFragment).hide(marketFragment).hide(mineFragment)
                .show(index == 0 ? homeFragment : index == 1 ? marketFragment : mineFragment)
                .commit();
        // The selected state drives the tabs' look; for indexes 0 to 2, exactly one tab is
        // selected.
        homeTab.setSelected(index == 0);
        marketTab.setSelected(index == 1);
        mineTab.setSelected(index == 2);

        // Mine draws its own title bar, so the shared one is gone for index 2, and its text and
        // listener stay as the last tab set them.
        titleLayout.setVisibility(index == 2 ? View.GONE : View.VISIBLE);
        if (index == 0) {
            titleLayout.setMiddleText("首页");
            titleLayout.setOnTitleClickListener(homeFragment);
        } else if (index == 1) {
            titleLayout.setMiddleText("考证市场");
            titleLayout.setOnTitleClickListener(marketFragment);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tab_home:
                showTab(0);
                break;
            case R.id.tab_market:
                showTab(1);
                break;
            case R.id.tab_mine:
                showTab(2);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // MineFragment starts its screens from this activity, so their results arrive here.
        if (requestCode == MineFragment.REQUEST_MY_INFO || requestCode == MineFragment.REQUEST_MY_ACCOUNT) {
            mineFragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}

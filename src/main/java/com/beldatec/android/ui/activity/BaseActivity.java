/*
 * Gives every screen the same lifecycle hooks: EventBus registration from onCreate to onDestroy,
 * page timing between onResume and onPause under the class's simple name, and activity results
 * forwarded to the share SDK after the normal handling.
 */
package com.beldatec.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.EventBusException;

/**
 * Base of the app's screens: subscribes the screen's onEvent* handlers to EventBus while it lives,
 * reports page statistics and hands activity results on to the share SDK. Each screen keeps its
 * own loading dialog.
 */
public class BaseActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Sticky registration also delivers, right away, the last sticky event posted for each
            // type the screen handles.
            EventBus.getDefault().registerSticky(this);
        } catch (EventBusException e) {
            // EventBus refuses a subscriber without public onEvent* methods: such a screen
            // receives nothing.
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Page start and end are paired by simple class name, so two screens sharing a name count
        // as one page.
        MobclickAgent.onPageStart(this.getClass().getSimpleName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Checked first because registration may have failed in onCreate, leaving nothing to
        // unregister.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Called for every result, so the share SDK sees the results of flows it started from any
        // screen.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}

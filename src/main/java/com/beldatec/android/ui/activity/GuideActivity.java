/*
 * Shows a three-page image guide in a ViewPager and asks for the dictionary data in the
 * background. A left swipe on the last page, or a button calling skip or startMain, leaves the
 * guide. It opens MainActivity when a token is stored and LoginActivity otherwise, then finishes.
 */
package com.beldatec.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.beldatec.R;
import com.beldatec.android.data.AppHelper;
import com.beldatec.android.event.ReqDictionariesEvent;
import com.beldatec.android.ui.adapter.ViewPagerAdapter;
import com.beldatec.android.util.CommonUtils;
import com.beldatec.android.util.NetworkUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseActivity {

    private ViewPager viewPager;
    private ViewPagerAdapter pagerAdapter;

    /**
     * The array order sets the page order, and the last image goes into the last-page layout.
     */
    private int[] guideImages = {R.mipmap.guide_one, R.mipmap.guide_two, R.mipmap.guide_three};
    private List<View> pageViews = new ArrayList<>();

    private int touchDownX;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        initPages();
        requestDictionaries();
    }

    private void initPages() {
        for (int i = 0; i < guideImages.length; i++) {
            // The last index gets the inflated last-page layout; every earlier page is a plain
            // center-cropped ImageView.
            if (i == guideImages.length - 1) {
                View v = LayoutInflater.from(this).inflate(R.layout.activity_guide_last_page, null);
                ((ImageView) v.findViewById(R.id.guideLastIv)).setImageResource(guideImages[i]);
                pageViews.add(v);
            } else {
                ImageView iv = new ImageView(this);
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                iv.setImageResource(guideImages[i]);
                pageViews.add(iv);
            }
        }
        viewPager = (ViewPager) findViewById(R.id.vp);
        pagerAdapter = new ViewPagerAdapter(pageViews);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The down X is stored so the up event can measure the swipe. Example: down at 400
                // and up at 250 gives 150 > 100 px on the last page, so the guide is left.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    touchDownX = (int) event.getX();
                } else if (event.getAction() == MotionEvent.ACTION_UP &&
                        ((touchDownX - event.getX()) > 100) &&
                        viewPager.getCurrentItem() == pageViews.size() - 1) {
                    skip(null);
                }
                // Returning false leaves the event to the ViewPager, so normal paging still works.
                return false;
            }
        });
    }

    /**
     * 请求库表数据
     */
    private void requestDictionaries() {
        // Offline, no dictionary request is posted, and nothing here tries again.
        if(NetworkUtils.isNetworkAvailable(this)){
            ReqDictionariesEvent event = new ReqDictionariesEvent();
            event.pCodes = CommonUtils.getCodeList();
            EventBus.getDefault().post(event);
        }
    }

    public void skip(View v) {
        Intent intent = new Intent();
        // TextUtils.isEmpty treats a null token as empty, so a missing token leads to login.
        if (!TextUtils.isEmpty(AppHelper.getToken(this))) {
            intent.setClassName(getPackageName(), MainActivity.class.getName());
        } else {
            intent.setClassName(getPackageName(), LoginActivity.class.getName());
        }
        startActivity(intent);
        // Finishing the guide keeps Back from returning to it.
        finish();
    }

    public void startMain(View v) {
        // Same as skip; the view is ignored.
        skip(null);
    }

}

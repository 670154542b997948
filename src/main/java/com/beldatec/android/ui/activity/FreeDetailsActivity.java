/*
 * Shows one item's details and lets the user follow it, apply for it or share it. It reports the
 * follow and apply states back to the caller on exit. With a freeId extra, it asks the server for
 * the details over EventBus and binds the FreeInfo returned in ReqFreeDetailsSucEvent. Without
 * one, it binds a FreeInfo passed in the intent as a preview and hides the action bar. The follow
 * state is flipped before the request is sent; the success handler updates the view and counter,
 * and the failure handler rolls the flag back. After a successful application in
 * FreeApplyActivity, onActivityResult increments the apply count and locks the apply button.
 */
package com.beldatec.android.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.Glide;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.beldatec.R;
import com.beldatec.android.data.AppHelper;
import com.beldatec.android.event.FreeDetailsEvent;
import com.beldatec.android.model.FreeInfo;
import com.beldatec.android.ui.view.LoadView;
import com.beldatec.android.ui.view.TitleLayout;
import com.beldatec.android.util.CommonUtils;
import com.beldatec.android.util.LocationHelper;
import com.beldatec.android.util.NetworkUtils;
import com.beldatec.android.util.ShareUtils;

import de.greenrobot.event.EventBus;
import de.hdodenhof.circleimageview.CircleImageView;

public class FreeDetailsActivity extends ZBaseActivity implements View.OnClickListener {

    private TitleLayout titleLayout;
    private CircleImageView headImage;
    private TextView nickNameText;
    private TextView freeNameText;
    private ImageView gradeImage;
    private TextView orderNoText;
    private TextView residualTimeText;
    private ImageView validateImage;
    private TextView followNumText;
    private TextView applyNumText;
    private TextView industryText;
    private TextView occupationText;
    private TextView moneyText;
    private TextView describeText;
    private TextView voiceText;
    private TextView worksiteText;
    private TextView beginDateText;
    private TextView endDateText;
    private LinearLayout followLayout;
    private ImageView followStateImage;
    private TextView followText;
    private TextView applyText;
    private LinearLayout bottomLayout;
    private TextView distanceText;
    private ScrollView scrollView;
    private LoadView loadView;
    /**
     * This is set only when details come from the server. shareFree ignores calls while it is
     * still null, so preview mode shares nothing.
     */
    private FreeInfo freeInfo;
    private String userId;
    private String freeId;
    private String amount;
    /**
     * Holds "0" or "1". clickFollow sets it to the requested value before the server answers. It
     * is returned to the caller in returnResult.
     */
    private String followState = "0";
    /**
     * Comes from the server's isApply and is set to "1" after a successful application. It is
     * returned to the caller.
     */
    private String applyState = "";
    /**
     * Built on first use by showMorePopup and reused afterwards.
     */
    private PopupWindow morePopup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_free_details);
        initViews();
        loadData();
    }

    private void initViews() {
        titleLayout = (TitleLayout) findViewById(R.id.titleLayout);
        headImage = (CircleImageView) findViewById(R.id.headIv);
        freeNameText = (TextView) findViewById(R.id.freeNameTv);
        gradeImage = (ImageView) findViewById(R.id.gradeIv);
        orderNoText = (TextView) findViewById(R.id.oddNumbersTv);
        nickNameText = (TextView) findViewById(R.id.nickNameTv);
        validateImage = (ImageView) findViewById(R.id.validateIv);
        residualTimeText = (TextView) findViewById(R.id.residualTimeTv);
        followNumText = (TextView) findViewById(R.id.followNumTv);
        applyNumText = (TextView) findViewById(R.id.applyNumTv);
        industryText = (TextView) findViewById(R.id.industryTv);
        occupationText = (TextView) findViewById(R.id.occupationsTv);
        moneyText = (TextView) findViewById(R.id.moneyTv);
        describeText = (TextView) findViewById(R.id.describeTv);
        voiceText = (TextView) findViewById(R.id.voiceTv);
        worksiteText = (TextView) findViewById(R.id.worksiteTv);
        beginDateText = (TextView) findViewById(R.id.beginDataTv);
        endDateText = (TextView) findViewById(R.id.endDataTv);
        followLayout = (LinearLayout) findViewById(R.id.followLlyt);
        followStateImage = (ImageView) findViewById(R.id.followStateIv);
        followText = (TextView) findViewById(R.id.followTv);
        applyText = (TextView) findViewById(R.id.applyTv);
        bottomLayout = (LinearLayout) findViewById(R.id.bottomLlyt);
        distanceText = (TextView) findViewById(R.id.distanceTv);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        loadView = (LoadView) findViewById(R.id.loadView);

        applyText.setOnClickListener(this);
        followLayout.setOnClickListener(this);

        titleLayout.setOnTitleClickListener(new TitleLayout.OnTitleClickListener() {
            @Override
            public void onTitleItemClick(int index) {
                if (index == LEFT_FIRST) {
                    returnResult();
                    finish();
                } else if (index == RIGHT_SECOND) {
                    showMorePopup();
                }
            }
        });
        loadView.setOnLoadClickListener(new LoadView.OnLoadClickListener() {
            @Override
            public void onLoadClick() {
                requestDetails();
            }
        });
    }

    /**
     * Hides the content and shows the loading state while ReqFreeDetailsEvent is in flight. The
     * reply arrives as a success or failure event.
     */
    private void requestDetails() {
        if (NetworkUtils.isNetworkAvailable(FreeDetailsActivity.this)) {
            scrollView.setVisibility(View.GONE);
            loadView.setVisibility(View.VISIBLE);
            loadView.setState(LoadView.STATE_LOADING);

            FreeDetailsEvent.ReqFreeDetailsEvent event = new FreeDetailsEvent.ReqFreeDetailsEvent();
            event.id = freeId;
            event.token = AppHelper.getToken(this);
            // Both coordinates are 0 until LocationHelper has a location, so the request is still
            // sent without one.
            event.longitude = LocationHelper.lastLocation == null ? 0 : LocationHelper.lastLocation.getLongitude();
            event.latitude = LocationHelper.lastLocation != null ? LocationHelper.lastLocation.getLatitude() : 0;
            EventBus.getDefault().post(event);
        } else {
            CommonUtils.showToast(this, "网络连接失败");
            // The load view's click listener calls requestDetails again, so tapping it retries.
            loadView.setState(LoadView.STATE_NO_NETWORK);
        }
    }

    /**
     * A non-empty freeId triggers a server request. Otherwise the FreeInfo extra is shown
     * read-only.
     */
    private void loadData() {
        userId = AppHelper.getUserId(this);
        freeId = getIntent().getStringExtra("freeId");
        if (!TextUtils.isEmpty(freeId)) {
            requestDetails();
        } else {
            // The bottom bar is hidden in preview, so follow and apply cannot be used. The
            // freeInfo field also stays null here.
            bindFreeInfo((FreeInfo) getIntent().getSerializableExtra("FreeInfo"));
            bottomLayout.setVisibility(View.GONE);
            loadView.setVisibility(View.GONE);
            scrollView.setVisibility(View.VISIBLE);
        }
    }

    private void bindFreeInfo(FreeInfo freeInfo) {
        // A custom target puts the loaded drawable into headImage itself, instead of letting Glide
        // bind to the view.
        Glide.with(this).load(freeInfo.userPhoto).placeholder(R.mipmap.default_head).into(new SimpleTarget<GlideDrawable>() {
            @Override
            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                headImage.setImageDrawable(resource);
            }
        });
        if (freeInfo.id != null) {
            orderNoText.setText("单号:" + freeInfo.id);
        }
        residualTimeText.setText(freeInfo.showDate);
        freeNameText.setText(freeInfo.name);
        followNumText.setText(freeInfo.aCount);
        applyNumText.setText(freeInfo.applyCount);
        industryText.setText(CommonUtils.getIndustryName(freeInfo.indId));
        occupationText.setText(CommonUtils.getJobName(freeInfo.proId));

        // amt is in cents, and amtType picks the unit. For example, amt "12000" with amtType "1"
        // gives "120.0元/小时". Any other amtType leaves the text unchanged.
        if (TextUtils.equals(freeInfo.amtType, "0")) {
            moneyText.setText(Float.parseFloat(freeInfo.amt) / 100 + "元/天");
        } else if (TextUtils.equals(freeInfo.amtType, "1")) {
            moneyText.setText(Float.parseFloat(freeInfo.amt) / 100 + "元/小时");
        } else if (TextUtils.equals(freeInfo.amtType, "2")) {
            moneyText.setText(Float.parseFloat(freeInfo.amt) / 100 + "元/单");
        }

        describeText.setText(freeInfo.descrption);
        if (TextUtils.isEmpty(freeInfo.video)) {
            voiceText.setVisibility(View.GONE);
        } else {
            voiceText.setVisibility(View.VISIBLE);
        }
        worksiteText.setText(freeInfo.workSite);
        distanceText.setText(freeInfo.juli);

        // Only the part before the first space is kept. A value of the form "D T" shows as "D".
        beginDateText.setText(freeInfo.bgnTm.split(" ")[0]);
        endDateText.setText(freeInfo.endTm.split(" ")[0]);
        // Kept in cents. openApplyPage converts it to yuan when it launches the apply page.
        amount = freeInfo.amt;
        followState = freeInfo.isCare;
        // Any value other than "1", including null, is shown as not followed.
        if (TextUtils.equals(freeInfo.isCare, "1")) {
            followStateImage.setImageResource(R.mipmap.icon_follow);
            followText.setText("已关注");
        } else {
            followStateImage.setImageResource(R.mipmap.icon_cancel_follow);
            followText.setText("关注");
        }

        applyState = freeInfo.isApply;
        updateApplyButton(freeInfo.state, freeInfo.isApply);

        // Levels map to the icons in reverse order: "0" shows grade_3 and "2" shows grade_1. Other
        // values leave the background as it was.
        if (TextUtils.equals(freeInfo.level, "0")) {
            gradeImage.setBackgroundResource(R.mipmap.icon_grade_3);
        } else if (TextUtils.equals(freeInfo.level, "1")) {
            gradeImage.setBackgroundResource(R.mipmap.icon_grade_2);
        } else if (TextUtils.equals(freeInfo.level, "2")) {
            gradeImage.setBackgroundResource(R.mipmap.icon_grade_1);
        }

        if (TextUtils.equals(freeInfo.certifyCode, "3")) {
            validateImage.setImageResource(R.mipmap.icon_identity_validate);
        } else {
            validateImage.setImageResource(R.mipmap.icon_identity_no_validate);
        }
    }

    /**
     * An isApply of "1" always wins and shows a locked, applied button. Otherwise only state "1"
     * enables the button. Every other state disables it, and states "2" to "7" also set their own
     * label.
     */
    private void updateApplyButton(String state, String isApply) {
        if (TextUtils.equals(isApply, "1")) {
            applyText.setText("已申请");
            applyText.setBackgroundResource(R.drawable.bg_lv_apply_press);
            applyText.setEnabled(false);
        } else {
            if (TextUtils.equals(state, "1")) {
                applyText.setText("立即申请");
                applyText.setBackgroundResource(R.drawable.bg_lv_apply);
                applyText.setEnabled(true);
            } else {
                // For a state outside "1" to "7", the button is disabled but keeps whatever text
                // it had before.
                applyText.setBackgroundResource(R.drawable.bg_lv_apply_press);
                applyText.setEnabled(false);
                if (TextUtils.equals(state, "2")) {
                    applyText.setText("进行中");
                } else if (TextUtils.equals(state, "3")) {
                    applyText.setText("待审核");
                } else if (TextUtils.equals(state, "4")) {
                    applyText.setText("待评价");
                } else if (TextUtils.equals(state, "5")) {
                    applyText.setText("已完成");
                } else if (TextUtils.equals(state, "6")) {
                    applyText.setText("已过期");
                } else if (TextUtils.equals(state, "7")) {
                    applyText.setText("已终止");
                }
            }
        }
    }

    public void onEventMainThread(FreeDetailsEvent.ReqFreeDetailsSucEvent event) {
        loadView.setVisibility(View.GONE);
        scrollView.setVisibility(View.VISIBLE);
        // This is stored so that the share action has something to share.
        freeInfo = event.fi;
        bindFreeInfo(event.fi);
    }

    public void onEventMainThread(FreeDetailsEvent.ReqFreeDetailsFailEvent event) {
        // The load view stays visible in the failed state, and tapping it retries through
        // requestDetails.
        loadView.setState(LoadView.STATE_FAILED);
        CommonUtils.showToast(this, "请求数据失败");
    }

    /**
     * Flips followState right away and sends the new value as event.state. The success and failure
     * handlers depend on this already-flipped value.
     */
    private void clickFollow() {
        if (NetworkUtils.isNetworkAvailable(FreeDetailsActivity.this)) {
            showLoading();
            FreeDetailsEvent.ReqFreeFollowEvent event = new FreeDetailsEvent.ReqFreeFollowEvent();
            event.token = AppHelper.getToken(FreeDetailsActivity.this);
            event.frId = freeId;
            event.freeType = "0";
            if (followState.equals("0")) {
                followState = "1";
                event.state = "1";
            } else if (followState.equals("1")) {
                event.state = "0";
                followState = "0";
            }
            EventBus.getDefault().post(event);
        } else {
            CommonUtils.showToast(FreeDetailsActivity.this, "网络连接失败");
        }
    }

    public void onEventMainThread(FreeDetailsEvent.ReqFreeFollowSucEvent event) {
        hideLoading();
        // followState already holds the new value, so the counter is changed by parsing the
        // current text. For example, unfollowing at "12" shows "11".
        if (followState.equals("0")) {
            followText.setText("关注");
            followStateImage.setImageResource(R.mipmap.icon_cancel_follow);
            followNumText.setText("" + (Integer.parseInt(followNumText.getText().toString().trim()) - 1));
            CommonUtils.showToast(FreeDetailsActivity.this, "取消关注成功");

        } else if (followState.equals("1")) {
            followStateImage.setImageResource(R.mipmap.icon_follow);
            followText.setText("已关注");
            CommonUtils.showToast(FreeDetailsActivity.this, "关注成功");
            followNumText.setText("" + (Integer.parseInt(followNumText.getText().toString().trim()) + 1));
        }
    }

    // followState already holds the requested state, so roll it back on failure
    public void onEventMainThread(FreeDetailsEvent.ReqFreeFollowFailEvent event) {
        hideLoading();
        if (followState.equals("0")) {
            followState = "1";
            CommonUtils.showToast(FreeDetailsActivity.this, "取消关注失败");
        } else if (followState.equals("1")) {
            followState = "0";
            CommonUtils.showToast(FreeDetailsActivity.this, "关注失败");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.followLlyt: {
                clickFollow();
                break;
            }
            case R.id.applyTv: {
                openApplyPage();
                break;
            }
        }
    }

    /**
     * The stored amount is in cents and is sent as a yuan string. For example, "1500" becomes
     * "15.0". Request code 1000 is what onActivityResult checks for.
     */
    private void openApplyPage() {
        Intent intent = new Intent();
        intent.putExtra("freeId", freeId);
        intent.putExtra("amt", String.valueOf(Float.parseFloat(amount) / 100));
        intent.setClassName(this.getPackageName(), FreeApplyActivity.class.getName());
        startActivityForResult(intent, 1000);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful application raises the apply count by one. Passing "1","1" makes
        // updateApplyButton show the applied, disabled button.
        if (requestCode == 1000 && resultCode == RESULT_OK) {
            applyNumText.setText("" + (Integer.parseInt(applyNumText.getText().toString().trim()) + 1));
            updateApplyButton("1", "1");
            applyState = "1";
        }
    }

    private void showMorePopup() {
        if (morePopup == null) {
            morePopup = new PopupWindow(this);
            View contentView = LayoutInflater.from(this).inflate(R.layout.popupwindow_details_more, null);
            TextView shareTv = (TextView) contentView.findViewById(R.id.shareTv);

            shareTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareFree(freeInfo);
                }
            });
            // Width is a fixed 300 pixels; height follows the content.
            morePopup.setWidth(300);
            morePopup.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
            morePopup.setContentView(contentView);
            // Being focusable with a non-null background lets the popup close on an outside touch
            // or the back key.
            morePopup.setFocusable(true);
            morePopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        morePopup.showAsDropDown(titleLayout.getRightTv2());
    }

    private void shareFree(FreeInfo freeInfo) {
        // Nothing is shared until the details have come from the server.
        if (freeInfo == null)
            return;
        ShareUtils.shareInfo(this, freeInfo, new UMShareListener() {
            @Override
            public void onResult(SHARE_MEDIA share_media) {
                CommonUtils.showToast(FreeDetailsActivity.this, "分享成功");
            }

            @Override
            public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                CommonUtils.showToast(FreeDetailsActivity.this, "分享失败");
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media) {

            }

            @Override
            public void onStart(SHARE_MEDIA share_media) {

            }
        });
    }

    @Override
    public void onBackPressed() {
        returnResult();
    }

    /**
     * Always returns RESULT_OK with the current followState, applyState and freeId, whether or not
     * anything changed.
     */
    private void returnResult() {
        Intent intent = new Intent();
        intent.putExtra("followState", followState);
        intent.putExtra("applyState", applyState);
        intent.putExtra("freeId", freeId);
        setResult(RESULT_OK, intent);
        finish();
    }
}

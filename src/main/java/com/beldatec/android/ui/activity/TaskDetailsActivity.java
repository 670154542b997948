/*
 * Shows one task's details and lets the user follow it, apply for it or share it. With a non-empty
 * "taskId" extra it posts a details request on the EventBus, and the onEventMainThread handlers
 * show the reply. Otherwise it shows a serialized TaskInfo extra directly and hides the action
 * bar. bindTaskInfo fills the views and the shared followState, applyState and amount fields. The
 * follow and apply actions update those fields, which finishWithResult returns to the caller on
 * back or on the title's left item.
 */
package com.beldatec.android.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.Glide;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.beldatec.R;
import com.beldatec.android.data.AppHelper;
import com.beldatec.android.event.TaskDetailsEvent.ReqTaskDetailsEvent;
import com.beldatec.android.event.TaskDetailsEvent.ReqTaskDetailsFailEvent;
import com.beldatec.android.event.TaskDetailsEvent.ReqTaskDetailsSucEvent;
import com.beldatec.android.event.TaskDetailsEvent.ReqTaskFollowEvent;
import com.beldatec.android.event.TaskDetailsEvent.ReqTaskFollowFailEvent;
import com.beldatec.android.event.TaskDetailsEvent.ReqTaskFollowSucEvent;
import com.beldatec.android.model.TaskInfo;
import com.beldatec.android.ui.fragment.LoadingDialogFragment;
import com.beldatec.android.ui.view.LoadView;
import com.beldatec.android.ui.view.TitleLayout;
import com.beldatec.android.util.CommonUtils;
import com.beldatec.android.util.LocationHelper;
import com.beldatec.android.util.NetworkUtils;
import com.beldatec.android.util.ShareUtils;

import de.greenrobot.event.EventBus;
import de.hdodenhof.circleimageview.CircleImageView;

/**
 * 查看任务详情
 *
 */

public class TaskDetailsActivity extends BaseActivity implements View
        .OnClickListener {

    /**
     * Request code used to recognise the apply page's result in onActivityResult.
     */
    public static final int REQUEST_CODE_APPLY = 1000;

    // 是否关注标记，默认为0，0未关注，1已关注
    private String followState = "0";

    /**
     * Stays empty until bindTaskInfo copies the task's isApply flag. It becomes "1" after a
     * successful apply, and is returned to the caller in finishWithResult.
     */
    private String applyState = "";

    private String taskId, userId;
    /**
     * Copied from the bound TaskInfo and forwarded unchanged as extras to the apply page.
     */
    private String amtType,amt,amtTo;
    private FragmentManager fragmentManager;
    private LoadingDialogFragment loadingDialog;

    private TitleLayout titleLayout;
    private PopupWindow moreMenu;

    private CircleImageView headIv;
    private TextView nameTv, oddNumbersTv, nickNameTv;
    private ImageView validateIv, gradeIv;
    private TextView moneyTv, followNumTv, applyNumTv;
    private TextView industryTv, occupationsTv;
    private TextView describeTv, voiceTv, worksiteTv, distanceTv;
    private TextView beginDateTv, endDateTv, requireTv;

    private ImageView followStateIv;
    private TextView followStateTv;
    private TextView applyStateTv;
    private LinearLayout bottomLayout;
    private ScrollView scrollView;
    private LoadView loadView;

    /**
     * Assigned only when a network details reply arrives, so it stays null when the task came from
     * the serialized extra; sharing then does nothing.
     */
    private TaskInfo taskInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_details);
        fragmentManager = getSupportFragmentManager();
        loadingDialog = LoadingDialogFragment.newInstance();
        // Views must be looked up before loadIntentData, because both of its branches change their
        // visibility.
        initViews();
        loadIntentData();
    }

    private void initViews() {
        titleLayout = (TitleLayout) findViewById(R.id.titleLayout);
        headIv = (CircleImageView) findViewById(R.id.headIv);
        nameTv = (TextView) findViewById(R.id.nameTv);
        oddNumbersTv = (TextView) findViewById(R.id.oddNumbersTv);

        nickNameTv = (TextView) findViewById(R.id.nickNameTv);
        validateIv = (ImageView) findViewById(R.id.validateIv);
        moneyTv = (TextView) findViewById(R.id.moneyTv);
        gradeIv = (ImageView) findViewById(R.id.gradeIv);
        followNumTv = (TextView) findViewById(R.id.followNumTv);
        applyNumTv = (TextView) findViewById(R.id.applyNumTv);
        industryTv = (TextView) findViewById(R.id.industryTv);
        occupationsTv = (TextView) findViewById(R.id.occupationsTv);
        describeTv = (TextView) findViewById(R.id.describeTv);
        voiceTv = (TextView) findViewById(R.id.voiceTv);
        worksiteTv = (TextView) findViewById(R.id.worksiteTv);
        distanceTv = (TextView) findViewById(R.id.distanceTv);
        beginDateTv = (TextView) findViewById(R.id.beginDataTv);
        endDateTv = (TextView) findViewById(R.id.endDataTv);
        requireTv = (TextView) findViewById(R.id.requireTv);
        followStateTv = (TextView) findViewById(R.id.followStateTv);
        bottomLayout = (LinearLayout) findViewById(R.id.bottomLlyt);

        followStateIv = (ImageView) findViewById(R.id.followStateIv);
        applyStateTv = (TextView) findViewById(R.id.applyStateTv);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        loadView = (LoadView) findViewById(R.id.loadView);

        titleLayout.setOnTitleClickListener(new TitleLayout
                .OnTitleClickListener() {
            @Override
            public void onTitleItemClick(int id) {
                // The left item returns the follow and apply state to the caller, the same as the
                // back key.
                if (id == LEFT_FIRST) {
                    finishWithResult();
                    finish();
                } else if (id == RIGHT_SECOND) {
                    showMoreMenu();
                }
            }
        });

        applyStateTv.setOnClickListener(this);

        // Tapping the load view after a failure or with no network runs the whole request again.
        loadView.setOnLoadClickListener(new LoadView.OnLoadClickListener() {
            @Override
            public void onLoadClick() {
                requestDetails();
            }
        });
    }

    /**
     * Hides the content and shows the loading state before any outcome is known. The success
     * handler swaps them back; failure leaves the load view showing with a failed state.
     */
    private void requestDetails() {
        scrollView.setVisibility(View.GONE);
        loadView.setVisibility(View.VISIBLE);
        loadView.setState(LoadView.STATE_LOADING);

        if (NetworkUtils.isNetworkAvailable(this)) {
            ReqTaskDetailsEvent event = new ReqTaskDetailsEvent();
            event.taId = taskId;
            event.token = AppHelper.getToken(this);

            // Without a known location both coordinates are sent as 0.
            event.longitude = LocationHelper.lastLocation == null ? 0d :
                    LocationHelper.lastLocation.getLongitude();
            event.latitude = LocationHelper.lastLocation == null ? 0d :
                    LocationHelper.lastLocation.getLatitude();
            EventBus.getDefault().post(event);
        } else {
            CommonUtils.showToast(this, "网络连接失败");
            loadView.setState(LoadView.STATE_NO_NETWORK);
        }
    }

    private void loadIntentData() {
        userId = AppHelper.getUserId(this);
        taskId = getIntent().getStringExtra("taskId");
        // A task id means the details are fetched. Without one, the TaskInfo extra is shown as is,
        // and taskId stays empty for the rest of the activity.
        if (!TextUtils.isEmpty(taskId)) {
            requestDetails();
        } else { // 如果通过实体类传递过来，直接显示，不用请求网络
            TaskInfo info = (TaskInfo) getIntent().getSerializableExtra
                    ("TaskInfo");
            bindTaskInfo(info);
            // The bottom bar holds the apply button, which is hidden here because this path has no
            // task id to act on.
            bottomLayout.setVisibility(View.GONE); // 底部布局隐藏
            loadView.setVisibility(View.GONE);
            scrollView.setVisibility(View.VISIBLE);
        }
    }

    private void showLoadingDialog() {
        // Any dialog still attached under the same tag is removed in the same transaction, so the
        // one reused loadingDialog instance is never shown twice.
        Fragment prev = fragmentManager.findFragmentByTag("loadFragment");
        FragmentTransaction ft = fragmentManager.beginTransaction();
        if (prev != null) {
            ft.remove(prev);
        }
        loadingDialog.show(ft, "loadFragment");
    }

    private void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Called once per details reply or once for the intent extra. It also resets followState and
     * applyState from the task, so it overrides any local change made before it.
     */
    private void bindTaskInfo(TaskInfo info) {
        loadHeadImage(info.userPhoto);

        nameTv.setText(info.name);

        if (info.id != null) {
            oddNumbersTv.setText("单号:" + info.id);
        }

        amtType = info.amtType;
        amt = info.amt;
        amtTo = info.amtTo;

        // 用户级别
        if (TextUtils.equals(info.level, "0")) {
            gradeIv.setBackgroundResource(R.mipmap.icon_grade_3);
        } else if (TextUtils.equals(info.level, "1")) {
            gradeIv.setBackgroundResource(R.mipmap.icon_grade_2);
        } else if (TextUtils.equals(info.level, "2")) {
            gradeIv.setBackgroundResource(R.mipmap.icon_grade_1);
        }
        followNumTv.setText(info.aCount);
        applyNumTv.setText(info.applyCount);

        industryTv.setText(CommonUtils.getIndustryName(info.indId));
        occupationsTv.setText(CommonUtils.getJobName(info.proId));
        // 金额
        if (TextUtils.equals(info.amtType, "1")) {
            moneyTv.setText(Float.parseFloat(info.amt) / 100 + "元/单");
        } else {
            moneyTv.setText(Float.parseFloat(info.amt) / 100 + "元/单-" +
                    Float.parseFloat(info.amtTo) / 100 + "元/单");
        }

        describeTv.setText(info.descrption);
        worksiteTv.setText(info.workSite);
        distanceTv.setText(info.juli);
        // Only the text before the first space of each time is shown.
        beginDateTv.setText(info.bgnTm.split(" ")[0]);
        endDateTv.setText(info.endTm.split(" ")[0]);
        requireTv.setText(info.personFlag);

        // 关注标志位，0未关注，1已关注
        if (TextUtils.equals(info.isCare, "1")) {
            followStateIv.setBackgroundResource(R.mipmap.icon_follow);
            followState = "1";
            followStateTv.setText("已关注");
        } else {
            followStateIv.setBackgroundResource(R.mipmap.icon_cancel_follow);
            followState = "0";
            followStateTv.setText("关注");
        }

        applyState = info.isApply;
        updateApplyButton(info.state, info.isApply);

        if (TextUtils.isEmpty(info.video)) {
            voiceTv.setVisibility(View.GONE);
        }
        // Replaces the raw personFlag set above with its dictionary name.
        requireTv.setText(AppHelper.getDictNameByCode(info.personFlag));
        nickNameTv.setText(info.userName);
        // 3，认证成功
        if (TextUtils.equals(info.certifyCode, "3")) {
            validateIv.setImageResource(R.mipmap.icon_identity_validate);
        } else {
            validateIv.setImageResource(R.mipmap.icon_identity_no_validate);
        }
    }

    /**
     * isApply "1" wins over any state and disables the button. Otherwise only state "1" enables
     * it. States "2" to "7" get their own disabled label, and any other state keeps the previous
     * text but is still disabled.
     */
    private void updateApplyButton(String state, String isApply) {
        if (TextUtils.equals(isApply, "1")) {
            applyStateTv.setText("已申请");
            applyStateTv.setBackgroundResource(R.drawable.bg_lv_apply_press);
            applyStateTv.setEnabled(false);
        } else if (TextUtils.equals(state, "1")) {
            applyStateTv.setText("立即申请");
            applyStateTv.setBackgroundResource(R.drawable.bg_lv_apply);
            applyStateTv.setEnabled(true);
        } else {
            applyStateTv.setBackgroundResource(R.drawable.bg_lv_apply_press);
            applyStateTv.setEnabled(false);
            if (TextUtils.equals(state, "2")) {
                applyStateTv.setText("进行中");
            } else if (TextUtils.equals(state, "3")) {
                applyStateTv.setText("待审核");
            } else if (TextUtils.equals(state, "4")) {
                applyStateTv.setText("待评价");
            } else if (TextUtils.equals(state, "5")) {
                applyStateTv.setText("已完成");
            } else if (TextUtils.equals(state, "6")) {
                applyStateTv.setText("已过期");
            } else if (TextUtils.equals(state, "7")) {
                applyStateTv.setText("已终止");
            }
        }
    }

    /**
     * The task is kept so the share menu can use it later.
     */
    private void handleDetailsSuccess(ReqTaskDetailsSucEvent event) {
        taskInfo = event.ti;
        bindTaskInfo(event.ti);
    }

    /**
     * followState is flipped before the request is posted, and the icon is left unchanged. The
     * reply handlers then either redraw from the new state or put the old state back. For example,
     * with state "0" the request asks for "1" and followState becomes "1" at once.
     */
    public void clickFollow(View view) {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            CommonUtils.showToast(this, "网络连接失败");
            return;
        }
        showLoadingDialog();

        ReqTaskFollowEvent followEvent = new ReqTaskFollowEvent();
        followEvent.token = AppHelper.getToken(this);
        followEvent.taId = taskId;
        followEvent.taskType = "0";

        if (followState.equals("0")) {
            followState = "1";
            followEvent.state = "1";
        } else if (followState.equals("1")) {
            followEvent.state = "0";
            followState = "0";
        }
        EventBus.getDefault().post(followEvent);
    }

    /**
     * Swaps the loading view for the content before binding the task.
     */
    public void onEventMainThread(ReqTaskDetailsSucEvent event) {
        loadView.setVisibility(View.GONE);
        scrollView.setVisibility(View.VISIBLE);
        handleDetailsSuccess(event);
    }

    public void onEventMainThread(ReqTaskDetailsFailEvent event) {
        loadView.setState(LoadView.STATE_FAILED);
        CommonUtils.showToast(this, "请求数据失败");
    }

    /**
     * followState already holds the requested value, so "0" means the unfollow succeeded. The
     * shown count moves by one in the same direction: "5" becomes "4" on unfollow, or "6" on
     * follow.
     */
    public void onEventMainThread(ReqTaskFollowSucEvent event) {
        dismissLoadingDialog();
        if (followState.equals("0")) {
            followStateIv.setBackgroundResource(R.mipmap.icon_cancel_follow);
            followStateTv.setText("关注");
            CommonUtils.showToast(this, "取消关注成功");
            followNumTv.setText(""+(Integer.parseInt(followNumTv.getText()
                    .toString().trim()) - 1));
        } else if (followState.equals("1")) {
            followStateIv.setBackgroundResource(R.mipmap.icon_follow);
            followStateTv.setText("已关注");
            CommonUtils.showToast(this, "关注成功");
            followNumTv.setText(""+(Integer.parseInt(followNumTv.getText()
                    .toString().trim()) + 1));
        }
    }

    /**
     * Only followState needs undoing: the icon and count were never changed before the reply, so
     * they still match the restored state.
     */
    public void onEventMainThread(ReqTaskFollowFailEvent event) {
        dismissLoadingDialog();

        // 请求失败，恢复到请求前的关注状态
        if (followState.equals("0")) {
            followState = "1";
            CommonUtils.showToast(this, "取消关注失败");
        } else if (followState.equals("1")) {
            followState = "0";
            CommonUtils.showToast(this, "关注失败");
        }
    }

    /**
     * applyStateTv is the only view given this listener in this activity.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.applyStateTv) {
            openApplyPage();
        }
    }

    /**
     * The button's own label is the guard: only the enabled "立即申请" label opens the page. Applied
     * or closed tasks show other labels, so taps on them do nothing.
     */
    private void openApplyPage() {
        if (TextUtils.equals(applyStateTv.getText().toString().trim(), "立即申请")) {
            Intent intent = new Intent();
            intent.putExtra("amtType", amtType);
            intent.putExtra("taskId", taskId);
            intent.putExtra("state", "2");
            intent.putExtra("taskType", "1");
            intent.putExtra("amt",amt);
            intent.putExtra("amtTo",amtTo);
            intent.setClassName(getPackageName(), TaskApplyActivity.class
                    .getName());
            startActivityForResult(intent, REQUEST_CODE_APPLY);
        }
    }

    /**
     * A successful apply raises the shown applicant count by one (for example "3" to "4"). The
     * button is then forced into the applied state without waiting for the server.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent
            data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_APPLY && resultCode == RESULT_OK) {
            applyNumTv.setText(""+(Integer.parseInt(applyNumTv.getText()
                    .toString().trim()) + 1));
            updateApplyButton("1", "1");
            applyState = "1";
        }
    }

    /**
     * The popup is built on the first call and reused afterwards, anchored below the title's
     * second right item each time.
     */
    private void showMoreMenu() {
        if (moreMenu == null) {
            moreMenu = new PopupWindow(this);
            View view = LayoutInflater.from(this).inflate(R.layout
                    .popupwindow_details_more, null);
            TextView shareTv = (TextView) view.findViewById(R.id.shareTv);
            shareTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareTask(taskInfo);
                }
            });
            // The popup width is a fixed 300 pixels; its height follows the content.
            moreMenu.setWidth(300);
            moreMenu.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            moreMenu.setContentView(view);
            moreMenu.setFocusable(true);
            moreMenu.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        moreMenu.showAsDropDown(titleLayout.getRightTv2());
    }

    /**
     * Does nothing without a task, which covers the serialized-extra path and taps made before the
     * details load. Only success and error show a toast; start and cancel are ignored.
     */
    private void shareTask(TaskInfo info) {
        if (info == null) {
            return;
        }
        ShareUtils.shareInfo(this, info, new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {

            }

            @Override
            public void onResult(SHARE_MEDIA share_media) {
                CommonUtils.showToast(TaskDetailsActivity.this, "分享成功");
            }

            @Override
            public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                CommonUtils.showToast(TaskDetailsActivity.this, "分享失败");
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media) {

            }
        });
    }

    /**
     * Loads into a SimpleTarget, so the head view receives the drawable only when it is ready. The
     * placeholder is passed to that target rather than to headIv.
     */
    private void loadHeadImage(String uri) {
        Glide.with(this).load(uri)
                .placeholder(R.mipmap.default_head).into(new com.bumptech.glide.request.target.SimpleTarget<GlideDrawable>() {

            @Override
            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                headIv.setImageDrawable(resource);
            }
        });
    }

    /**
     * The default back behaviour is not called; finishWithResult ends the activity itself after
     * setting the result.
     */
    @Override
    public void onBackPressed() {
        finishWithResult();
    }

    /**
     * Always reports RESULT_OK, so the caller can read the latest follow and apply state and task
     * id even if nothing changed.
     */
    private void finishWithResult() {
        Intent intent = new Intent();
        intent.putExtra("followState", followState);
        intent.putExtra("applyState", applyState);
        intent.putExtra("taskId", taskId);
        setResult(RESULT_OK, intent);
        finish();
    }

}

/*
 * Shows the signed-in user's profile page (avatar, name, grade, points, value figures, wallet
 * balance and identity icon) and entries that open the task, order, account and settings screens.
 * A load starts in three cases: from onResume when the stored token differs from the last one
 * seen, from a pull-to-refresh, or when the info or account screen returns. loadMineInfo shows a
 * loading dialog and posts a request event on the default EventBus. The two onEventMainThread
 * handlers take the success and failure events, close the dialog and the refresh header, then bind
 * the user or fall back to the local user table. Clicks go by view id through onClick to small
 * methods that each start one activity.
 */
package com.beldatec.android.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.beldatec.R;
import com.beldatec.android.ZYBApplication;
import com.beldatec.android.bean.User;
import com.beldatec.android.data.AppHelper;
import com.beldatec.android.data.dao.UserInfoDao;
import com.beldatec.android.event.MineEvent;
import com.beldatec.android.ui.activity.DraftBoxActivity;
import com.beldatec.android.ui.activity.MsgsActivity;
import com.beldatec.android.ui.activity.MyAccountActivity;
import com.beldatec.android.ui.activity.MyConcernActivity;
import com.beldatec.android.ui.activity.MyEvaluateActivity;
import com.beldatec.android.ui.activity.MyExperienceActivity;
import com.beldatec.android.ui.activity.MyInfoActivity;
import com.beldatec.android.ui.activity.ReceiveListActivity;
import com.beldatec.android.ui.activity.SendFreeActivity;
import com.beldatec.android.ui.activity.SendListActivity;
import com.beldatec.android.ui.activity.SendRewardActivity;
import com.beldatec.android.ui.activity.SendTaskActivity;
import com.beldatec.android.ui.activity.SetActivity;
import com.beldatec.android.ui.activity.TaskSetActivity;
import com.beldatec.android.ui.view.TitleLayout;
import com.beldatec.android.util.CommonUtils;
import com.beldatec.android.util.NetworkUtils;
import com.beldatec.android.util.ShareUtils;

import de.greenrobot.event.EventBus;
import de.hdodenhof.circleimageview.CircleImageView;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.List;

/**
 * Acts as its own click listener for every entry view and for the title bar, so all navigation is
 * dispatched by id in onClick and onTitleItemClick.
 */
public class MineFragment extends BaseFragment implements View.OnClickListener,TitleLayout.OnTitleClickListener{
    /**
     * Request codes passed to the host activity's startActivityForResult. Both trigger a reload
     * in onActivityResult.
     */
    public static final int REQUEST_MY_INFO     =1001;
    public static final int REQUEST_MY_ACCOUNT =1002;

    /**
     * Set together with token in onResume from the values stored in AppHelper.
     */
    private String      userId;
    /**
     * Token seen at the last load decision in onResume. It starts null, so the first resume loads
     * whenever a token is stored.
     */
    private String      token;
    public TitleLayout                  titleLayout;                       //标题
    private PtrClassicFrameLayout       refreshLayout;                      //刷新Layout
    private ScrollView                  contentScrollView;
    private RelativeLayout              headLayout;                         //头像布局
    private CircleImageView             headImage;                          //头像
    private TextView                    gradeText;                          //等级信息文本
    private TextView                    nameText;                           //昵称
    private ImageView                   mobileValidateImage;                //手机认证图片
    private ImageView                   identityValidateImage;              //身份证认证图片
    private ImageView                   companyCertificationImage;          //公司认证图片
    private TextView                    integralText;                       //积分
    private TextView                    totalValueText;                     //总价值
    private TextView                    averageValueText;                   //平均价值
    private TextView                    draftBoxText;                       //草稿箱
    private TextView                    sendTaskText;                       //发布任务
    private TextView                    sendFreeText;                       //发布免费试
    private TextView                    sendRewardText;                     //发布悬赏
    private LinearLayout                accountLayout;                      //我的钱包布局
    private TextView                    wealthText;                         //钱包余额
    private TextView                    mySendListText;                     //我发布的
    private TextView                    waitReceiveTaskText;                //待接任务
    private TextView                    runningText;                        //运行中
    private TextView                    waitAuditingText;                   //待审核
    private TextView                    waitEvaluate1Text;                  //待评价
    private TextView                    receiveListText;                    //我接收的
    private TextView                    waitConfirmText;                    //待确认
    private TextView                    waitDeliverText;                    //待交付
    private TextView                    auditingText;                       //审核中
    private TextView                    waitEvaluate2Text;                  //待评价
    private TextView                    inviteText;                         //邀请好友
    private TextView                    myFollowText;                       //我的关注
    private TextView                    settingText;                        //设置

    private FragmentTransaction fragmentTransaction;
    /**
     * One dialog instance, created in onActivityCreated and reused for every load. dismissLoading
     * checks it for null because it does not exist before then.
     */
    private LoadingDialogFragment loadingFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing the container with attachToRoot false keeps its layout parameters and leaves
        // attaching the view to the fragment manager.
        return inflater.inflate(R.layout.fragment_mine,container,false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are bound here, before onActivityCreated and onResume, so every field is set
        // before the first load can bind data into it.
        initViews(view);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Replaced by a new one in every showLoading call, as a transaction commits only once.
        fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        loadingFragment = LoadingDialogFragment.newInstance();
    }

    /**
     * Requests fresh profile data by posting a ReqMineInfoEvent that carries the stored token and
     * user id. Results are applied only through the onEventMainThread handlers below. Without
     * network it shows a toast and posts nothing.
     */
    public void loadMineInfo() {
        if(NetworkUtils.isNetworkAvailable(ZYBApplication.appContext)){
            // The dialog is shown before posting, so it is already up when a reply event arrives.
            // Both handlers dismiss it.
            showLoading();
            MineEvent.ReqMineInfoEvent mineInfoEvent = new MineEvent.ReqMineInfoEvent();
            // Read from AppHelper rather than from the fields, so a reload uses whatever is stored
            // at call time.
            mineInfoEvent.token   = AppHelper.getToken(ZYBApplication.appContext);
            mineInfoEvent.userId  = AppHelper.getUserId(ZYBApplication.appContext);
            EventBus.getDefault().post(mineInfoEvent);
        }else{
            CommonUtils.showToast(ZYBApplication.appContext,"网络连接失败");
        }
    }


    /**
     * 初始化UI控件
     * @param view
     */
    private void initViews(View view) {
        //初始化刷新
        initRefresh(view);
        titleLayout         = (TitleLayout) view.findViewById(R.id.titleLayout);
        titleLayout.setOnTitleClickListener(this);
        // The scroll view is kept only for the pull check in initRefresh, which reads its scroll
        // offset.
        contentScrollView = (ScrollView) view.findViewById(R.id.contantSclv);
        headLayout  = (RelativeLayout) view.findViewById(R.id.headRlyt);
        headImage   = (CircleImageView) view.findViewById(R.id.headIv);
        gradeText   = (TextView) view.findViewById(R.id.gradeTv);
        nameText    = (TextView) view.findViewById(R.id.nameTv);
        mobileValidateImage             = (ImageView) view.findViewById(R.id.mobileValidateIv);
        identityValidateImage           = (ImageView) view.findViewById(R.id.identityValidateIv);
        companyCertificationImage       = (ImageView) view.findViewById(R.id.companyCertificationIv);
        integralText                    = (TextView) view.findViewById(R.id.integralTv);
        totalValueText                  = (TextView) view.findViewById(R.id.totalValueTv);
        averageValueText                = (TextView) view.findViewById(R.id.averageValueTv);
        draftBoxText    = (TextView) view.findViewById(R.id.draftBoxTv);
        sendTaskText    = (TextView) view.findViewById(R.id.sendTaskTv);
        sendFreeText    = (TextView) view.findViewById(R.id.sendFreeTv);
        sendRewardText  = (TextView) view.findViewById(R.id.sendRewardTv);
        accountLayout   = (LinearLayout) view.findViewById(R.id.accountLlyt);
        wealthText      = (TextView) view.findViewById(R.id.wealthTv);
        mySendListText              = (TextView) view.findViewById(R.id.mySendListTv);
        waitReceiveTaskText         = (TextView) view.findViewById(R.id.waitReceiveTaskTv);
        runningText                 = (TextView) view.findViewById(R.id.runningTv);
        waitAuditingText            = (TextView) view.findViewById(R.id.waitAuditingTv);
        waitEvaluate1Text           = (TextView) view.findViewById(R.id.waitEvaluate1Tv);
        receiveListText             = (TextView) view.findViewById(R.id.receiveListTv);
        waitConfirmText             = (TextView) view.findViewById(R.id.waitConfirmTv);
        waitDeliverText             = (TextView) view.findViewById(R.id.waitDeliverTv);
        auditingText                = (TextView) view.findViewById(R.id.auditingTv);
        // The second 待评价 entry uses id waitEvaluate1Tv2. onClick maps it to the received-list
        // screen, while waitEvaluate1Tv maps to the published list.
        waitEvaluate2Text           = (TextView) view.findViewById(R.id.waitEvaluate1Tv2);
        inviteText                  = (TextView) view.findViewById(R.id.inviteTv);
        myFollowText                = (TextView) view.findViewById(R.id.myFollowTv);
        settingText                 = (TextView) view.findViewById(R.id.settintTv);
        //需要监听的
        headLayout.setOnClickListener(this);
        // Every listener is this fragment. An id added here needs a matching case in onClick, or
        // the click falls to the default branch and does nothing.
        draftBoxText.setOnClickListener(this);
        sendTaskText.setOnClickListener(this);
        sendFreeText.setOnClickListener(this);
        sendRewardText.setOnClickListener(this);
        mySendListText.setOnClickListener(this);
        waitReceiveTaskText.setOnClickListener(this);
        runningText.setOnClickListener(this);
        waitAuditingText.setOnClickListener(this);
        waitEvaluate1Text.setOnClickListener(this);
        receiveListText.setOnClickListener(this);
        waitConfirmText.setOnClickListener(this);
        waitDeliverText.setOnClickListener(this);
        auditingText.setOnClickListener(this);
        waitEvaluate2Text.setOnClickListener(this);
        accountLayout.setOnClickListener(this);
        inviteText.setOnClickListener(this);
        myFollowText.setOnClickListener(this);
        // These two entries are not kept in fields. onClick handles their ids like the rest.
        view.findViewById(R.id.myEvaluateTv).setOnClickListener(this);
        view.findViewById(R.id.myExperienceTv).setOnClickListener(this);
        settingText.setOnClickListener(this);
    }

    /**
     * 初始化刷新
     * @param view
     */
    private void initRefresh(View view) {
        refreshLayout = (PtrClassicFrameLayout) view.findViewById(R.id.refreshLv);
        refreshLayout.setPtrHandler(new in.srain.cube.views.ptr.PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull is refused without network, with a toast. A refresh that loadMineInfo
                // would skip would otherwise leave the header waiting, because refreshComplete
                // runs only in the event handlers.
                if(!NetworkUtils.isNetworkAvailable(ZYBApplication.appContext)){
                    CommonUtils.showToast(ZYBApplication.appContext,"网络连接失败");
                    return false;
                }
                // A pull is allowed only when the scroll view is at its very top. For example,
                // content scrolled 40 px down gives getScrollY 40, so the check returns false.
                return contentScrollView.getScrollY()==0;
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // The header stays open until one of the onEventMainThread handlers calls
                // refreshComplete.
                loadMineInfo();
            }
        });
    }

    @Override
    public void onResume() {
        // A load runs only when the stored token differs from the last one seen, for example after
        // a login. Returning to this page with the same token does not reload. TextUtils.equals
        // treats two nulls as equal, so with no stored token nothing loads.
        super.onResume();
        //加载数据
        if (!TextUtils.equals(AppHelper.getToken(ZYBApplication.appContext), token)) {
            userId = AppHelper.getUserId(ZYBApplication.appContext);
            token = AppHelper.getToken(ZYBApplication.appContext);
            loadMineInfo();
        }
    }

    /**
     * 打开我的信息
     */
    private void openMyInfo(){
        Intent intent = new Intent();
        intent.setClassName(getActivity().getPackageName(), MyInfoActivity.class.getName());
        // Started through the host activity with REQUEST_MY_INFO, so this fragment's
        // onActivityResult sees the result only if the activity passes it on.
        getActivity().startActivityForResult(intent,REQUEST_MY_INFO);
    }

    private void openMyAccount() {
        // A click does nothing while the wealth text is empty or blank. bindMineInfo is the only
        // code here that fills it.
        if(TextUtils.isEmpty(wealthText.getText().toString().trim())){
            return;
        }
        Intent intent = new Intent();
        intent.setClassName(getActivity().getPackageName(), MyAccountActivity.class.getName());
        getActivity().startActivityForResult(intent,REQUEST_MY_ACCOUNT);
    }

    /**
     * 点击草稿箱
     */
    private void clickDraftBox(){
        Intent intent = new Intent();
        intent.setClassName(getActivity().getPackageName(), DraftBoxActivity.class.getName());
        getActivity().startActivity(intent);
    }

    private void openSendTask() {
        Intent intent = new Intent();
        intent.setClassName(getActivity().getPackageName(), SendTaskActivity.class.getName());
        getActivity().startActivity(intent);
    }

    private void openSendFree() {
        Intent intent = new Intent();
        intent.setClassName(getActivity().getPackageName(), SendFreeActivity.class.getName());
        getActivity().startActivity(intent);
    }

    private void openSendReward() {
        Intent intent = new Intent();
        intent.setClassName(getActivity().getPackageName(), SendRewardActivity.class.getName());
        getActivity().startActivity(intent);
    }

    private void openSendList() {
        Intent intent = new Intent();
        intent.setClassName(getActivity().getPackageName(), SendListActivity.class.getName());
        getActivity().startActivity(intent);
    }

    /**
     * Opens the published list with the string extra state set to 1. The three methods below send
     * 2, 3 and 4 to the same screen.
     */
    private void openSendListRunning() {
        Intent intent = new Intent();
        intent.putExtra("state","1");
        intent.setClassName(getActivity().getPackageName(), SendListActivity.class.getName());
        getActivity().startActivity(intent);
    }
    private void openSendListWaitAuditing() {
        Intent intent = new Intent();
        intent.putExtra("state","2");
        intent.setClassName(getActivity().getPackageName(), SendListActivity.class.getName());
        getActivity().startActivity(intent);
    }
    private void openSendListWaitEvaluate() {
        Intent intent = new Intent();
        intent.putExtra("state","3");
        intent.setClassName(getActivity().getPackageName(), SendListActivity.class.getName());
        getActivity().startActivity(intent);
    }
    private void openSendListWaitConfirm() {
        Intent intent = new Intent();
        intent.putExtra("state","4");
        intent.setClassName(getActivity().getPackageName(), SendListActivity.class.getName());
        getActivity().startActivity(intent);
    }

    private void openReceiveList() {
        Intent intent = new Intent();
        intent.setClassName(getActivity().getPackageName(), ReceiveListActivity.class.getName());
        getActivity().startActivity(intent);
    }
    /**
     * Opens the received list with the string extra index set to 1. The key here is index, not
     * state as for the published list, and the following methods send 2, 3 and 4.
     */
    private void openReceiveListWaitConfirm() {
        Intent intent = new Intent();
        intent.putExtra("index","1");
        intent.setClassName(getActivity().getPackageName(), ReceiveListActivity.class.getName());
        getActivity().startActivity(intent);
    }
    private void openReceiveListWaitDeliver() {
        Intent intent = new Intent();
        intent.putExtra("index","2");
        intent.setClassName(getActivity().getPackageName(), ReceiveListActivity.class.getName());
        getActivity().startActivity(intent);
    }
    private void openReceiveListAuditing() {
        Intent intent = new Intent();
        intent.putExtra("index","3");
        intent.setClassName(getActivity().getPackageName(), ReceiveListActivity.class.getName());
        getActivity().startActivity(intent);
    }
    private void openReceiveListWaitEvaluate() {
        Intent intent = new Intent();
        intent.putExtra("index","4");
        intent.setClassName(getActivity().getPackageName(), ReceiveListActivity.class.getName());
        getActivity().startActivity(intent);
    }

    public void openTaskSet() {
        Intent intent = new Intent();
        intent.setClassName(getActivity().getPackageName(), TaskSetActivity.class.getName());
        getActivity().startActivity(intent);
    }

    private void showIdleSettings(){
        CommonUtils.showToast(getActivity(),"点击了空闲设置");
    }

    private void openMyConcern() {
        Intent intent = new Intent();
        intent.setClassName(getActivity().getPackageName(), MyConcernActivity.class.getName());
        getActivity().startActivity(intent);
    }

    private void openMyExperience() {
        Intent intent = new Intent();
        intent.setClassName(getActivity().getPackageName(), MyExperienceActivity.class.getName());
        getActivity().startActivity(intent);
    }

    private void openMyEvaluate() {
        Intent intent = new Intent();
        intent.setClassName(getActivity().getPackageName(), MyEvaluateActivity.class.getName());
        getActivity().startActivity(intent);
    }

    private void openSettings() {
        Intent intent = new Intent();
        intent.setClassName(getActivity().getPackageName(), SetActivity.class.getName());
        getActivity().startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id. Each of the 21 ids registered in initViews has a case here.
        switch (v.getId()){
            // The avatar area opens the info screen for a result, so a return from it reloads this
            // page through onActivityResult.
            case R.id.headRlyt:
                openMyInfo();
                break;
            case R.id.draftBoxTv:
                //点击草稿箱
                clickDraftBox();
                break;
            case R.id.sendTaskTv:
                //发布任务
                openSendTask();
                break;
            case R.id.sendFreeTv:
                //发布免费试
                openSendFree();
                break;
            case R.id.sendRewardTv:
                //发布悬赏
                openSendReward();
                break;
            case R.id.mySendListTv:
                //我发布的
                openSendList();
                break;
            // These four cases send state 1, 2, 3 and 4 in turn to the published list.
            case R.id.waitReceiveTaskTv:
                //待接任务
                openSendListRunning();
                break;
            case R.id.runningTv:
                //运行中
                openSendListWaitAuditing();
                break;
            case R.id.waitAuditingTv:
                //待审核
                openSendListWaitEvaluate();
                break;
            case R.id.waitEvaluate1Tv:
                //待评价
                openSendListWaitConfirm();
                break;
            case R.id.receiveListTv:
                //我接收的
                openReceiveList();
                break;
            // These four cases send index 1, 2, 3 and 4 in turn to the received list.
            case R.id.waitConfirmTv:
                //待确认
                openReceiveListWaitConfirm();
                break;
            case R.id.waitDeliverTv:
                //待交付
                openReceiveListWaitDeliver();
                break;
            case R.id.auditingTv:
                //审核中
                openReceiveListAuditing();
                break;
            case R.id.waitEvaluate1Tv2:
                //待评价
                openReceiveListWaitEvaluate();
                break;
            case R.id.inviteTv:
                //邀请好友
                share();
                break;
            case R.id.myFollowTv:
                //我的关注
                openMyConcern();
                break;
            case R.id.myEvaluateTv:
                openMyEvaluate();
                break;
            case R.id.myExperienceTv:
                openMyExperience();
                break;
            case R.id.settintTv:
                //设置
                openSettings();
                break;
            // Goes through openMyAccount, which ignores the click until a balance has been bound.
            case R.id.accountLlyt:
                //钱包，余额
                openMyAccount();
                break;
            default:
                break;
        }
    }

    /**
     * 分享
     */
    private void share() {
        // Checked first, so no share panel opens while offline.
        if(!NetworkUtils.isNetworkAvailable(ZYBApplication.appContext)){
            CommonUtils.showToast(ZYBApplication.appContext,"网络连接失败");
            return;
        }
        try {
            // Each share stage reported by the listener becomes a toast built on the application
            // context rather than on getActivity().
            ShareUtils.shareInvite(getActivity(), new UMShareListener() {
                @Override
                public void onStart(SHARE_MEDIA platform) {
                    CommonUtils.showToast(ZYBApplication.appContext, "分享开始");
                }

                @Override
                public void onResult(SHARE_MEDIA platform) {
                    CommonUtils.showToast(ZYBApplication.appContext, "分享成功");
                }

                @Override
                public void onError(SHARE_MEDIA platform, Throwable t) {
                    CommonUtils.showToast(ZYBApplication.appContext, "分享失败");
                }

                @Override
                public void onCancel(SHARE_MEDIA platform) {
                    CommonUtils.showToast(ZYBApplication.appContext, "分享取消");
                }
            });
        } catch (Exception e) {
            // Any exception from starting the share is printed and otherwise ignored.
            e.printStackTrace();
        }
    }

    private void showLoading(){
        try {
            // A fresh transaction is needed each time, because DialogFragment.show commits the
            // transaction it is given and a committed transaction cannot be used again.
            fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
            // The fixed tag names the one shared dialog. Any exception from show, for example when
            // the dialog is already added, is only printed, and loadMineInfo still posts its
            // request.
            loadingFragment.show(fragmentTransaction,"loadFragment");
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void dismissLoading(){
        // Null only before onActivityCreated has run.
        if(loadingFragment!=null){
            loadingFragment.dismiss();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the two request codes above trigger a reload. resultCode and data are not read, so
        // a screen closed without saving also reloads.
        if(requestCode==REQUEST_MY_ACCOUNT||requestCode==REQUEST_MY_INFO){
            loadMineInfo();
        }
    }

    /**
     * The dialog is dismissed and refreshLayout.refreshComplete() runs before any binding, so both are cleared
     * even if binding throws.
     */
    public void onEventMainThread(MineEvent.ReqMineInfoSucEvent event){
        dismissLoading();
        refreshLayout.refreshComplete();
        // The returned user id is written back to AppHelper before binding, so later requests and
        // the database fallback in the failure handler use it.
        AppHelper.setUserId(getActivity(),event.user.userInfo.userId);
        bindMineInfo(event);
    }

    private void bindMineInfo(MineEvent.ReqMineInfoSucEvent event) {
        // Values are written straight from the user object, with a fixed prefix or suffix added to
        // each.
        loadHeadImage(event.user.lPhoto,headImage);
        totalValueText.setText("总价值:"+event.user.reputationStr+"万元");
        averageValueText.setText("个人价值:"+event.user.uvalue+"元/天");
        // A null or empty nickname falls back to a fixed default name.
        if(TextUtils.isEmpty(event.user.nickName)){
            nameText.setText("系统默认昵称");
        }else{
            nameText.setText(event.user.nickName);
        }
        integralText.setText(event.user.source+"积分");
        gradeText.setText("V."+event.user.rank);
        // The stored amount is divided by 100, so amt "12345" shows as 财富 123.45. parseFloat
        // throws on a null or non-numeric amt, and then the identity icon below is not updated.
        wealthText.setText("财富 "+Float.parseFloat(event.user.amt)/100);
        //认证
        if(TextUtils.equals(event.user.certifyCode,"3")){//3表示身份已认证过了
            identityValidateImage.setImageResource(R.mipmap.icon_identity_validate);
        }else{
            // Any other code, null included, shows the not-verified icon.
            identityValidateImage.setImageResource(R.mipmap.icon_identity_no_validate);
        }
    }

    /**
     * Handles a failed request. Fields keep their last values, except photo and name, which are
     * refilled from the local user table when a token is stored.
     */
    public void onEventMainThread(MineEvent.ReqMineInfoFailEvent event){
        dismissLoading();
        refreshLayout.refreshComplete();
        CommonUtils.showToast(getActivity(),"请求个人中心数据失败");

        try {
            //数据库数据中取
            List<User> list=null;
            // The table is read only when a token is stored. Without one nothing is read and the
            // toast is the only feedback.
            if(!TextUtils.isEmpty(AppHelper.getToken(getActivity()))){
                // The DAO is built with the same stored user id that the where clause filters on.
                UserInfoDao dao = new UserInfoDao(AppHelper.getUserId(getActivity()));
                list = dao.query(null, "userId=?", new String[]{AppHelper.getUserId(getActivity())}, null, null, null);
                // Only the first row is used. An empty or null result throws here, and the catch
                // leaves the photo and name unchanged.
                loadHeadImage(list.get(0).lPhoto,headImage);
                nameText.setText(list.get(0).nickName);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onTitleItemClick(int clickItem) {
        // Only RIGHT_SECOND acts, opening the messages screen. The other items fall through and do
        // nothing.
        switch (clickItem){
            case LEFT_FIRST:
                break;
            case LEFT_SECOND:
                break;
            case TITLE:
                break;
            case RIGHT_FIRST:
                break;
            case RIGHT_SECOND:
                //点击了消息按钮
                Intent intent = new Intent();
                intent.setClassName(getActivity().getPackageName(), MsgsActivity.class.getName());
                getActivity().startActivity(intent);
                break;
        }
    }

    /**
     * Glide.with(getActivity()) ties the request to the activity's lifecycle. The drawable is set
     * by hand only in onResourceReady, so the view changes only when a load succeeds.
     */
    private void loadHeadImage(String urlOrPath,final ImageView imageView){
        com.bumptech.glide.Glide.with(getActivity())
                .load(urlOrPath)
                .placeholder(R.mipmap.default_head)
                .into(new com.bumptech.glide.request.target.SimpleTarget<com.bumptech.glide.load.resource.drawable.GlideDrawable>() {
                    @Override
                    public void onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable glideDrawable, com.bumptech.glide.request.animation.GlideAnimation<? super com.bumptech.glide.load.resource.drawable.GlideDrawable> animation) {
                        imageView.setImageDrawable(glideDrawable);
                    }
                });
    }
}

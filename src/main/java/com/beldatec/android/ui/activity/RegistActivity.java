/*
 * Runs the registration screen. It reads a phone number, an SMS code and a password, posts
 * ReqSMSCodeEvent and ReqRegistEvent on EventBus, and reacts to the matching success and failure
 * events delivered on the main thread. A 60-second countdown locks the send-code button after each
 * send, and a "701" failure code unlocks it early. After registering, the token is stored, any
 * open login screen is finished and the main screen is opened. Both the title back button and the
 * system back key go through a confirmation dialog.
 */
package com.beldatec.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.beldatec.R;
import com.beldatec.android.data.AppHelper;
import com.beldatec.android.event.RegistEvent;
import com.beldatec.android.util.AccountHelper;
import com.beldatec.android.util.CommonUtils;
import com.beldatec.android.util.NetworkUtils;
import com.beldatec.android.ui.dialog.ConfirmDialog;
import com.beldatec.android.ui.view.TitleLayout;

import de.greenrobot.event.EventBus;

public class RegistActivity extends ZBaseActivity implements View.OnClickListener,
                                                             CompoundButton.OnCheckedChangeListener,
                                                             TitleLayout.OnTitleClickListener {
    private TitleLayout titleLayout;

    private EditText phoneEt;
    private TextView remindTv;
    private EditText authCodeEt;
    private TextView sendSmsTv;
    private EditText passwordEt;
    private CheckBox agreeCb;
    private TextView completeTv;

    /**
     * Mirrors the checkbox through onCheckedChanged. regist refuses to continue while it is false.
     */
    private boolean agreed = true; //用户是否同意协议，默认同意

    private CountDownTimer countDownTimer = null;
    private AccountHelper presenter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regist);

        initViews();
        initPresenter();
    }

    private void initViews() {
        titleLayout = (TitleLayout) findViewById(R.id.titleLayout);
        phoneEt = (EditText) findViewById(R.id.phoneEt);
        remindTv = (TextView) findViewById(R.id.remindTv);
        authCodeEt = (EditText) findViewById(R.id.authcodeEt);
        sendSmsTv = (TextView) findViewById(R.id.sendSMSTv);
        passwordEt = (EditText) findViewById(R.id.passwdEt);
        agreeCb = (CheckBox) findViewById(R.id.cb);
        completeTv = (TextView) findViewById(R.id.completeTv);

        completeTv.setOnClickListener(this);
        agreeCb.setOnCheckedChangeListener(this);
        // The checkbox has both a click listener and a checked-change listener, so one tap toggles
        // agreed and also opens the agreement page.
        agreeCb.setOnClickListener(this);
        sendSmsTv.setOnClickListener(this);
        titleLayout.setOnTitleClickListener(this);
    }

    private void initPresenter() {
        presenter = AccountHelper.createPresenter("");
        initTimer();
    }

    private void initTimer() {
        // The timer is built only once, so each later start() call restarts the same 60-second
        // countdown.
        if (countDownTimer == null) {
            // It runs for 60 s with 1 s ticks. Each tick keeps the button unclickable and shows
            // whole seconds left, for example 59000 ms shows 59. onFinish makes the button
            // clickable again and restores its colour.
            countDownTimer = new CountDownTimer(60 * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    sendSmsTv.setClickable(false);
                    sendSmsTv.setTextColor(getResources().getColor(R.color.title_bg));
                    sendSmsTv.setText("" + millisUntilFinished / 1000 + ")");
                }

                @Override
                public void onFinish() {
                    sendSmsTv.setText("");
                    sendSmsTv.setClickable(true);
                    sendSmsTv.setTextColor(getResources().getColor(R.color.white));
                }
            };
        }
    }

    @Override
    public void onTitleItemClick(int pos) {
        if (pos == LEFT_FIRST) {
            showExitDialog();
        }
    }

    private void showExitDialog() {
        // The left button finishes the screen and the right button's action is empty.
        new ConfirmDialog(this, "确定退出注册吗？", "", "", new ConfirmDialog.OnConfirmListener(){
            @Override
            public void onLeftClick() {
                finish();
            }

            @Override
            public void onRightClick() {}
        }).show();
    }

    public void sendSmsCode() {
        // The checks run in this order: an empty number, then a badly formed number, then no
        // network. Any failure returns before the timer starts or a request is posted.
        if (TextUtils.isEmpty(phoneEt.getText().toString().trim())) {
            CommonUtils.showToast(this, "请输入手机号码");
            return;
        }
        if (!CommonUtils.isPhoneNumber(phoneEt.getText().toString().trim())) {
            CommonUtils.showToast(this, "请输入正确的手机号码");
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(this)) {
            CommonUtils.showToast(this, getResources().getString(R.string.network_connection_is_failed));
            return;
        }
        // The hint and the countdown start before the server replies. Only a "701" failure undoes
        // them.
        remindTv.setVisibility(View.VISIBLE);
        remindTv.setText("我们已发送验证码到" + CommonUtils.maskPhoneNumber(phoneEt.getText().toString().trim()) + "手机，请查收");
        countDownTimer.start();
        RegistEvent.ReqSMSCodeEvent event = new RegistEvent.ReqSMSCodeEvent();
        event.mobile = phoneEt.getText().toString().trim();
        event.type = "2";
        EventBus.getDefault().post(event);
        // The complete button is enabled again once a code has been requested.
        completeTv.setEnabled(true);
        completeTv.setTextColor(getResources().getColor(R.color.white));
    }

    public void regist() {
        // All three fields are checked after trimming, and the trimmed password is what gets sent.
        // A password must have at least 6 characters and pass CommonUtils.isAlphanumeric.
        if (TextUtils.isEmpty(phoneEt.getText().toString().trim())
            || TextUtils.isEmpty(passwordEt.getText().toString().trim())
            || TextUtils.isEmpty(authCodeEt.getText().toString().trim())) {
            CommonUtils.showToast(this, "");
            return;
        }
        if (passwordEt.getText().toString().trim().length() < 6) {
            CommonUtils.showToast(this, "密码不能设置的太简单");
            return;
        }
        if (!CommonUtils.isAlphanumeric(passwordEt.getText().toString().trim())) {
            CommonUtils.showToast(this, "密码必须是数字和字母的组合");
            return;
        }
        if (!agreed) {
            CommonUtils.showToast(this, "请同意青橙协议");
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(this)) {
            CommonUtils.showToast(this, getResources().getString(R.string.network_connection_is_failed));
            return;
        }
        showLoading();
        RegistEvent.ReqRegistEvent event = new RegistEvent.ReqRegistEvent();
        event.mobile = phoneEt.getText().toString().trim();
        event.code = authCodeEt.getText().toString().trim();
        event.password = passwordEt.getText().toString().trim();
        EventBus.getDefault().post(event);
        // The button stays disabled until either registration result event enables it again, which
        // blocks duplicate submissions.
        completeTv.setEnabled(false);
    }

    public void onEventMainThread(RegistEvent.ReqSMSCodeSucEvent event) {
        CommonUtils.showToast(this, "发送手机验证码成功");
    }

    public void onEventMainThread(RegistEvent.ReqSMSCodeFailEvent event) {
        // Only result code "701" stops the countdown and hides the hint. Any other failure just
        // shows the server message while the timer keeps running.
        if (TextUtils.equals(event.res_code, "701")) {
            remindTv.setVisibility(View.GONE);
            countDownTimer.cancel();
            sendSmsTv.setText("");
            sendSmsTv.setClickable(true);
            sendSmsTv.setTextColor(getResources().getColor(R.color.white));
        }
        CommonUtils.showToast(this, event.res_msg);
    }

    public void onEventMainThread(RegistEvent.ReqRegistSucEvent event) {
        hideLoading();
        completeTv.setEnabled(true);
        // The server's data field is stored as the session token before the main screen is opened.
        AppHelper.setToken(this, event.data);
        CommonUtils.showToast(this, "恭喜你成为青橙用户");
        // A login screen still open behind this one is closed through its static reference, so
        // leaving the main screen does not return to login.
        if (LoginActivity.currentActivity != null) {
            LoginActivity.currentActivity.finish();
        }
        Intent intent = new Intent();
        intent.setClassName(getPackageName(), MainActivity.class.getName());
        startActivity(intent);
        finish();
    }

    public void onEventMainThread(RegistEvent.ReqRegistFailEvent event) {
        hideLoading();
        completeTv.setEnabled(true);
        CommonUtils.showToast(this, event.res_msg);
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isCheck) {
        agreed = isCheck;
    }

    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    @Override
    protected void onDestroy() {
        // Cancelling here stops later ticks from touching views after the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cb:
                openContract();
                break;

            case R.id.sendSMSTv:
                sendSmsCode();
                break;

            case R.id.completeTv:
                regist();
        }
    }

    private void openContract() {
        // The agreement page opens in WebViewActivity, with its url and title packed into a Bundle
        // under the "bundle" extra.
        Intent intent = new Intent(RegistActivity.this, WebViewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("url", "http://api.app.example/contract1.html");
        bundle.putString("title", "");
        intent.putExtra("bundle", bundle);
        startActivity(intent);
    }
}

/*
 * Validates the phone and password, posts a LoginEvent request, and waits on the main thread for
 * its success or failure event. On success it stores the token, opens MainActivity and closes
 * itself. On failure it shows the server's message and lets the user try again. The three text
 * links open other screens of this app by class name.
 */
package com.beldatec.android.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.beldatec.R;
import com.beldatec.android.data.AppHelper;
import com.beldatec.android.event.LoginEvent;
import com.beldatec.android.util.CommonUtils;
import com.beldatec.android.util.NetworkUtils;

import de.greenrobot.event.EventBus;

/**
 * Log in with phone and password; also the way to register, to log in by SMS code and to reset
 * the password.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The login screen on show, finished by RegistActivity once a new account is logged in.
     */
    public static Activity currentActivity;

    private EditText phoneEt;
    private EditText passwordEt;
    private TextView loginBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Overwritten by every new login screen and not cleared on destroy, so it holds the most
        // recently created one.
        currentActivity = this;

        phoneEt = (EditText) findViewById(R.id.login_phone_et);
        passwordEt = (EditText) findViewById(R.id.login_password_et);
        loginBtn = (TextView) findViewById(R.id.login_btn);

        loginBtn.setOnClickListener(this);
        findViewById(R.id.login_regist_tv).setOnClickListener(this);
        findViewById(R.id.login_fast_tv).setOnClickListener(this);
        findViewById(R.id.login_forget_tv).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each id maps to one action; clicks on any other view fall through and do nothing.
        switch (v.getId()) {
            case R.id.login_btn:
                login();
                break;
            case R.id.login_regist_tv:
                open(RegistActivity.class.getName());
                break;
            case R.id.login_fast_tv:
                open(FastLoginActivity.class.getName());
                break;
            case R.id.login_forget_tv:
                open(ForgetPwdActivity.class.getName());
                break;
        }
    }

    /**
     * Builds an explicit intent from this app's package and the given class name, so the target
     * must be an activity of this app.
     */
    private void open(String className) {
        Intent intent = new Intent();
        intent.setClassName(getPackageName(), className);
        startActivity(intent);
    }

    /**
     * Both inputs are trimmed, so "  " counts as empty. The checks run in order and stop at the
     * first failure, each with its own toast: empty phone, then invalid phone, then empty
     * password, all before the network check.
     */
    private void login() {
        String phone = phoneEt.getText().toString().trim();
        String password = passwordEt.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            CommonUtils.showToast(this, "请输入手机号码");
            return;
        } else if (!CommonUtils.isPhoneNumber(phone)) {
            CommonUtils.showToast(this, "请输入正确的手机号码");
            return;
        } else if (TextUtils.isEmpty(password)) {
            CommonUtils.showToast(this, "请输入密码");
            return;
        }

        if (!NetworkUtils.isNetworkAvailable(this)) {
            CommonUtils.showToast(this, getResources().getString(R.string.network_connection_is_failed));
            return;
        }

        // Disabled until the answer arrives, so one tap sends one request.
        loginBtn.setEnabled(false);
        LoginEvent.ReqLoginEvent event = new LoginEvent.ReqLoginEvent();
        event.activity = this;
        event.mobile = phone;
        event.password = password;
        // The answer arrives later as ReqLoginSucEvent or ReqLoginFailEvent, handled below.
        // onEventMainThread runs on the main thread whatever thread posts the event.
        EventBus.getDefault().post(event);
    }

    public void onEventMainThread(LoginEvent.ReqLoginSucEvent event) {
        // The token is saved before MainActivity starts, so requests made as that screen opens can
        // read it.
        AppHelper.setToken(this, event.data);

        Intent intent = new Intent();
        intent.setClassName(getPackageName(), MainActivity.class.getName());
        startActivity(intent);
        // Finishing removes the login screen, so Back from the main screen does not return here;
        // the button stays disabled as the screen closes.
        finish();
    }

    public void onEventMainThread(LoginEvent.ReqLoginFailEvent event) {
        // Re-enabled only here, so a failed login allows another try while a pending one cannot be
        // sent twice.
        loginBtn.setEnabled(true);
        CommonUtils.showToast(this, event.res_msg);
    }
}

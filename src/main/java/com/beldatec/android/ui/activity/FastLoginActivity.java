/*
 * Lets a user sign in with a phone number and a one-time SMS code instead of a password. Taps on
 * the send-code and complete buttons go through onClick. requestAuthcode checks the number, starts
 * a 60-second resend countdown and posts a code request on the default EventBus. login posts the
 * phone and code and shows a loading dialog. Results come back as EventBus events to the
 * onEventMainThread methods: a successful login stores the returned token, opens MainActivity and
 * closes this screen, and failures show the server message. countDownTimer must be built by
 * initData before any send tap, because requestAuthcode starts it without a null check.
 */
package com.beldatec.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.beldatec.R;
import com.beldatec.android.data.AppHelper;
import com.beldatec.android.event.FastLoginEvent;
import com.beldatec.android.ui.dialog.LoadingDialog;
import com.beldatec.android.ui.view.TitleLayout;
import com.beldatec.android.util.CommonUtils;
import com.beldatec.android.util.NetworkUtils;

import de.greenrobot.event.EventBus;

public class FastLoginActivity extends BaseActivity implements View.OnClickListener {

    private TitleLayout titleLayout;
    private EditText phoneEt;
    private TextView remindTv;
    private EditText authcodeEt;
    private TextView sendSmsTv;
    private CheckBox agreementCb;
    private TextView protocolTv;
    private TextView completeTv;

    /**
     * Built once in initCountDownTimer during onCreate and started again on each accepted send
     * request.
     */
    private CountDownTimer countDownTimer = null;
    /**
     * Created on the first login attempt and reused for later ones.
     */
    private LoadingDialog loadingDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fast_login);
        initViews();
        initData();
    }

    private void initData() {
        initCountDownTimer();
    }

    private void initViews() {
        titleLayout = (TitleLayout) findViewById(R.id.titleLayout);
        phoneEt = (EditText) findViewById(R.id.phoneEt);
        remindTv = (TextView) findViewById(R.id.remindTv);
        authcodeEt = (EditText) findViewById(R.id.authcodeEt);
        sendSmsTv = (TextView) findViewById(R.id.sendSMSTv);
        agreementCb = (CheckBox) findViewById(R.id.cb);
        protocolTv = (TextView) findViewById(R.id.protocolTv);
        completeTv = (TextView) findViewById(R.id.completeTv);

        sendSmsTv.setOnClickListener(this);
        completeTv.setOnClickListener(this);

        titleLayout.setOnTitleClickListener(new TitleLayout.OnTitleClickListener() {
            @Override
            public void onTitleItemClick(int which) {
                if (which == LEFT_FIRST) {
                    finish();
                }
            }
        });

        // Opens the agreement page in WebViewActivity. The url and title are packed into a nested
        // Bundle stored under the extra key "bundle" rather than as top-level extras.
        protocolTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FastLoginActivity.this, WebViewActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("url", "http://api.app.example/contract1.html");
                bundle.putString("title", "");
                intent.putExtra("bundle", bundle);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sendSMSTv:
                requestAuthcode();
                break;
            case R.id.completeTv:
                login();
                break;
        }
    }

    private void requestAuthcode() {
        // The number is checked first for emptiness and then for format. Each failure shows a
        // toast and returns before the timer or the request starts.
        if (TextUtils.isEmpty(phoneEt.getText().toString().trim())) {
            CommonUtils.showToast(this, "请输入手机号码");
            return;
        } else if (!CommonUtils.isPhoneNumber(phoneEt.getText().toString().trim())) {
            CommonUtils.showToast(this, "请输入正确的手机号码");
            return;
        }

        if (!NetworkUtils.isNetworkAvailable(this)) {
            CommonUtils.showToast(this, getResources().getString(R.string.network_connection_is_failed));
            return;
        }

        // The prompt shows the number only in the masked form returned by
        // CommonUtils.maskPhoneNumber.
        remindTv.setVisibility(View.VISIBLE);
        remindTv.setText("我们已发送验证码到" + CommonUtils.maskPhoneNumber(phoneEt.getText().toString().trim()) + "手机，请查收");
        // The countdown starts before the request is posted, so the send button stays locked even
        // if the request later fails.
        countDownTimer.start();

        FastLoginEvent.GetAuthcodeEvent event = new FastLoginEvent.GetAuthcodeEvent();
        event.mobile = phoneEt.getText().toString().trim();
        // This code request is sent with type "1", while the password reset screen sends "4".
        event.type = "1";
        EventBus.getDefault().post(event);

        // The complete button is enabled and turned white only after the first accepted code
        // request.
        completeTv.setEnabled(true);
        completeTv.setTextColor(getResources().getColor(R.color.white));
    }

    private void login() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            CommonUtils.showToast(this, getResources().getString(R.string.network_connection_is_failed));
            return;
        }

        // Both fields must be non-empty after trimming. Only then is the login event posted and
        // the loading dialog shown; the success or failure handler hides the dialog later.
        if (!TextUtils.isEmpty(phoneEt.getText().toString().trim()) && !TextUtils.isEmpty(authcodeEt.getText().toString().trim())) {
            FastLoginEvent event = new FastLoginEvent();
            event.mobile = phoneEt.getText().toString().trim();
            event.code = authcodeEt.getText().toString().trim();
            EventBus.getDefault().post(event);
            showLoading();
        } else {
            CommonUtils.showToast(this, "");
        }
    }

    private void initCountDownTimer() {
        if (countDownTimer == null) {
            countDownTimer = new CountDownTimer(60000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    sendSmsTv.setClickable(false);
                    sendSmsTv.setTextColor(getResources().getColor(R.color.title_bg));
                    sendSmsTv.setText("" + millisUntilFinished/1000 + ")");
                }

                @Override
                public void onFinish() {
                    // After 60 seconds the button becomes clickable again and its color is
                    // restored.
                    sendSmsTv.setText("");
                    sendSmsTv.setClickable(true);
                    sendSmsTv.setTextColor(getResources().getColor(R.color.white));
                }
            };
        }
    }

    private void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this, sendSmsTv);
        }
        loadingDialog.show();
    }

    private void hideLoading() {
        // Does nothing if login was never attempted, because the dialog only exists after
        // showLoading.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * A failed code request leaves the countdown running and only shows the server message.
     */
    public void onEventMainThread(FastLoginEvent.GetAuthcodeFailEvent event) {
        completeTv.setEnabled(true);
        CommonUtils.showToast(this, event.res_msg);
    }

    public void onEventMainThread(FastLoginEvent.GetAuthcodeSucEvent event) {
        CommonUtils.showToast(this, "验证码发送成功");
    }

    public void onEventMainThread(FastLoginEvent.FastLoginSucEvent event) {
        // The returned token is stored through AppHelper before navigating away.
        AppHelper.setToken(this, event.data);

        hideLoading();

        Intent intent = new Intent();
        // MainActivity is addressed by package and class name. Calling finish removes this screen,
        // so pressing back does not return to it.
        intent.setClassName(getPackageName(), MainActivity.class.getName());
        startActivity(intent);
        finish();
    }

    public void onEventMainThread(FastLoginEvent.FastLoginFailEvent event) {
        CommonUtils.showToast(this, event.res_msg);
        hideLoading();
    }
}

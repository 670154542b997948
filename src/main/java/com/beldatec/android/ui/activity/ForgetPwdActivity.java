/*
 * Resets a forgotten password using a phone number, an SMS code and a new password. The send-code
 * button, the complete button and the agreement checkbox all go through onClick. requestAuthcode
 * checks the number, starts a 60-second countdown and posts an SMS code request. resetPassword
 * checks the inputs and posts a reset request, and both requests use type "4". Results return
 * through EventBus to the onEventMainThread handlers, which show toasts and close the screen 500
 * ms after a successful reset. protocolAgreed follows the checkbox, and onDestroy cancels the
 * countdown.
 */
package com.beldatec.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.beldatec.R;
import com.beldatec.android.event.RegistEvent;
import com.beldatec.android.event.RetrievePasswdEvent;
import com.beldatec.android.ui.view.TitleLayout;
import com.beldatec.android.util.AccountHelper;
import com.beldatec.android.util.CommonUtils;
import com.beldatec.android.util.NetworkUtils;

import de.greenrobot.event.EventBus;

public class ForgetPwdActivity extends BaseActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, TitleLayout.OnTitleClickListener {

    private TitleLayout titleLayout;
    private EditText phoneEt;
    private TextView remindTv;
    private EditText authcodeEt;
    private TextView sendSmsTv;
    private EditText passwdEt;
    private CheckBox checkBox;
    private TextView completeTv;

    /**
     * Starts as true, so a reset is allowed unless the user unchecks the box. onCheckedChanged
     * keeps it updated.
     */
    private boolean protocolAgreed = true;  //是否同意协议
    private CountDownTimer countDownTimer = null;
    private AccountHelper accountHelper = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_retrieve_passwd);

        initViews();
        initData();
    }

    private void initViews() {
        titleLayout = (TitleLayout) findViewById(R.id.titleLayout);
        phoneEt = (EditText) findViewById(R.id.phoneEt);
        remindTv = (TextView) findViewById(R.id.remindTv);
        authcodeEt = (EditText) findViewById(R.id.authcodeEt);
        sendSmsTv = (TextView) findViewById(R.id.sendSMSTv);
        passwdEt = (EditText) findViewById(R.id.passwdEt);
        checkBox = (CheckBox) findViewById(R.id.checkBox);
        completeTv = (TextView) findViewById(R.id.completeTv);

        sendSmsTv.setOnClickListener(this);
        completeTv.setOnClickListener(this);
        // The checkbox has both listeners. A tap first toggles it, which updates protocolAgreed,
        // and then onClick opens the agreement page.
        checkBox.setOnCheckedChangeListener(this);
        checkBox.setOnClickListener(this);
        titleLayout.setOnTitleClickListener(this);
    }

    private void initData() {
        accountHelper = AccountHelper.newInstance("");
        initCountDownTimer();
    }

    public void requestAuthcode() {
        // The number is checked for emptiness and then for format. Each failure shows a toast and
        // returns before anything is enabled or posted.
        if (TextUtils.isEmpty(phoneEt.getText().toString().trim())) {
            CommonUtils.showToast(ForgetPwdActivity.this, "请输入您的手机号码");
            return;
        } else if (!CommonUtils.isPhoneNumber(phoneEt.getText().toString().trim())) {
            CommonUtils.showToast(ForgetPwdActivity.this, "您的输入的手机号码有误");
            return;
        }

        if (!NetworkUtils.isNetworkAvailable(ForgetPwdActivity.this)) {
            CommonUtils.showToast(ForgetPwdActivity.this, "");
            return;
        }

        // The complete button is enabled and turned white once a code has been requested.
        completeTv.setEnabled(true);
        completeTv.setTextColor(getResources().getColor(R.color.white));

        // The timer was built in initData. It is started before the request is posted, so the send
        // button locks immediately.
        countDownTimer.start();

        RegistEvent.ReqSMSCodeEvent reqSMSCodeEvent = new RegistEvent.ReqSMSCodeEvent();
        reqSMSCodeEvent.mobile = phoneEt.getText().toString().trim();
        reqSMSCodeEvent.type = "4";

        EventBus.getDefault().post(reqSMSCodeEvent);

        remindTv.setVisibility(View.VISIBLE);

        SpannableString spannableString = new SpannableString("我们已发送验证码到"
                + CommonUtils.maskPhoneNumber(phoneEt.getText().toString().trim())
                + "手机，请查收");
        // The link color covers characters 0 through 25 of the message. This is a fixed range that
        // does not depend on the message length.
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.link)),0,26,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
        remindTv.setText(spannableString);
    }

    public void resetPassword() {
        // Checks run in order: empty code or password, then a password shorter than 6 characters
        // after trimming (for example, abc12 has 5 and is rejected), then the agreement left
        // unchecked, then the network. The first failure shows a toast and returns.
        if (TextUtils.isEmpty(authcodeEt.getText().toString().trim())
                || TextUtils.isEmpty(passwdEt.getText().toString().trim())) {
            CommonUtils.showToast(ForgetPwdActivity.this, "");
            return;
        }

        if(passwdEt.getText().toString().trim().length() < 6){
            CommonUtils.showToast(ForgetPwdActivity.this, "密码不能设置太简单");
            return;
        }

        if (!protocolAgreed) {
            CommonUtils.showToast(ForgetPwdActivity.this, "请同意示例协议");
            return;
        }

        if (!NetworkUtils.isNetworkAvailable(ForgetPwdActivity.this)) {
            CommonUtils.showToast(ForgetPwdActivity.this, getResources().getString(R.string.network_connection_is_failed));
            return;
        }

        RetrievePasswdEvent.ReqRetrievePasswdEvent retrievePasswdEvent = new RetrievePasswdEvent.ReqRetrievePasswdEvent();
        // The phone is read from the field again at submit time rather than kept from the code
        // request.
        retrievePasswdEvent.mobile = phoneEt.getText().toString().trim();
        retrievePasswdEvent.password = passwdEt.getText().toString().trim();
        retrievePasswdEvent.code = authcodeEt.getText().toString().trim();
        retrievePasswdEvent.type = "4";

        EventBus.getDefault().post(retrievePasswdEvent);
    }

    private void initCountDownTimer() {
        if (countDownTimer == null) {
            countDownTimer = new CountDownTimer(60000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    sendSmsTv.setClickable(false);
                    sendSmsTv.setTextColor(getResources().getColor(R.color.title_bg));
                    sendSmsTv.setText("" + millisUntilFinished / 1000 + ")");
                }

                @Override
                public void onFinish() {
                    // When the 60 seconds end, the button text is cleared, and the button becomes
                    // clickable and white again.
                    sendSmsTv.setText("");
                    sendSmsTv.setClickable(true);
                    sendSmsTv.setTextColor(getResources().getColor(R.color.white));
                }
            };
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sendSMSTv:
                requestAuthcode();
                break;
            case R.id.completeTv:
                resetPassword();
                break;
            case R.id.checkBox:
                clickProtocol();
                break;
        }
    }

    /**
     * Opens the agreement page in WebViewActivity, passing the url and title in a nested Bundle
     * under the extra key "bundle".
     */
    private void clickProtocol() {
        Intent intent = new Intent(this, WebViewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("url", "http://api.app.example/contract1.html");
        bundle.putString("title", "");
        intent.putExtra("bundle", bundle);
        startActivity(intent);
    }

    @Override
    public void onTitleItemClick(int which) {
        if(which == LEFT_FIRST){
            finish();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Mirrors the checkbox state, and resetPassword reads it before posting.
        protocolAgreed = isChecked;
    }

    public void onEventMainThread(RegistEvent.ReqSMSCodeSucEvent event) {
        CommonUtils.showToast(ForgetPwdActivity.this, "发送验证码成功");
    }

    /**
     * A failed code request leaves the countdown running and shows the server's message.
     */
    public void onEventMainThread(RegistEvent.ReqSMSCodeFailEvent event) {
        CommonUtils.showToast(ForgetPwdActivity.this, event.res_msg);
    }

    public void onEventMainThread(RetrievePasswdEvent.ReqRetrievePasswdSucEvent event) {
        CommonUtils.showToast(this, "密码重置成功");
        // finish is posted to titleLayout with a 500 ms delay rather than called at once, so the
        // success message appears while the screen is still open.
        titleLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        },500);
    }

    public void onEventMainThread(RetrievePasswdEvent.ReqRetrievePasswdFailEvent event) {
        // On failure the inputs stay in place for another attempt.
        CommonUtils.showToast(this, event.res_msg);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops onTick and onFinish from running against the views of a destroyed
        // activity. Setting the field to null lets initCountDownTimer build a new timer if it is
        // called again.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        super.onDestroy();
    }
}

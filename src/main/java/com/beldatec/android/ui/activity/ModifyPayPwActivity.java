/*
 * Lets the signed-in user set a new payment password after confirming an SMS code sent to their
 * locally stored mobile number. onCreate finds the views, then reads the number from the local
 * user table and creates the resend countdown. Tapping send starts the countdown and posts an SMS
 * request event, and clickSure posts the password change event, both with that number. The
 * onEventMainThread handlers update the hint and toast on SMS results. On a change result they
 * hide the loading dialog; on success they also clear both inputs and close the screen.
 */
package com.beldatec.android.ui.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.beldatec.R;
import com.beldatec.android.bean.User;
import com.beldatec.android.data.AppHelper;
import com.beldatec.android.data.dao.UserInfoDao;
import com.beldatec.android.event.ModifyPwEvent;
import com.beldatec.android.event.SendSMSEvent;
import com.beldatec.android.util.CommonUtils;
import com.beldatec.android.util.NetworkUtils;
import com.beldatec.android.ui.fragment.LoadingDialogFragment;
import com.beldatec.android.ui.view.TitleLayout;

import java.util.List;

import de.greenrobot.event.EventBus;

public class ModifyPayPwActivity extends BaseActivity {

    private TitleLayout titleLayout;
    private TextView sendAuthcodeView;
    private TextView tipTv;
    private EditText codeEditText;
    private EditText passwordEditText;

    /**
     * Set by initCountDownTimer at the end of loadMobile. sendSmsCode relies on it being non-null.
     */
    private CountDownTimer countDownTimer;

    private FragmentManager fragmentManager;
    private LoadingDialogFragment loadingFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_pay_pw);
        initViews();
        // Must run after initViews, and it creates countDownTimer on every path.
        loadMobile();
    }

    /**
     * Filled by loadMobile. It stays null when the lookup throws, and the null is still sent in
     * both events.
     */
    private String mobile;

    private void initViews() {
        fragmentManager = getSupportFragmentManager();
        // No message is set on the dialog in this class.
        loadingFragment = LoadingDialogFragment.newInstance();

        titleLayout = (TitleLayout) findViewById(R.id.titleLayout);
        tipTv = (TextView) findViewById(R.id.tipTv);
        codeEditText = (EditText) findViewById(R.id.et1);
        sendAuthcodeView = (TextView) findViewById(R.id.sendAuthcodeTv);
        passwordEditText = (EditText) findViewById(R.id.et2);

        sendAuthcodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendSmsCode();
            }
        });

        titleLayout.setOnTitleClickListener(new TitleLayout.OnTitleClickListener() {
            @Override
            public void onTitleItemClick(int index) {
                // Only the first left title item closes the screen.
                if (index == LEFT_FIRST) {
                    ModifyPayPwActivity.this.finish();
                }
            }
        });
    }

    /**
     * An offline tap only toasts and leaves the button enabled. Online, the countdown starts
     * immediately, before the reply, and the SMS request is posted with type "4".
     */
    private void sendSmsCode() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            CommonUtils.showToast(this, "网络连接失败");
            return;
        }
        countDownTimer.start();
        SendSMSEvent sendSMSEvent = new SendSMSEvent();
        sendSMSEvent.mobile = mobile;
        sendSMSEvent.type = "4";
        EventBus.getDefault().post(sendSMSEvent);
    }

    /**
     * Queries the local user rows by the id from AppHelper and keeps the first row's mobile. An
     * empty list makes get(0) throw, and the exception is printed and ignored like any other.
     */
    private void loadMobile() {
        try {
            UserInfoDao infoDao = new UserInfoDao("");
            List<?> list = infoDao.query(null, "userId=?", new
                    String[]{AppHelper.getUserId(this)}, null, null, null);
            User user = (User) list.get(0);
            mobile = user.mobile;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Kept outside the try so a failed lookup still leaves a usable timer.
        initCountDownTimer();
    }

    private void initCountDownTimer() {
        // A 60-second countdown with one-second ticks. For example, 9 800 ms left shows (9),
        // because 9800 / 1000 truncates. Each tick keeps the button disabled, and onFinish
        // restores the plain label and enables it.
        countDownTimer = new CountDownTimer(60_000, 1_000) {
            @Override
            public void onTick(long millisUntilFinished) {
                sendAuthcodeView.setText("重新发送" + "(" + millisUntilFinished / 1000 + ")");
                sendAuthcodeView.setEnabled(false);
            }

            @Override
            public void onFinish() {
                sendAuthcodeView.setText("重新发送");
                sendAuthcodeView.setEnabled(true);
            }
        };
    }

    /**
     * Blank input after trimming stops here with a toast. The network check follows, so the
     * loading dialog only opens for a request that is actually posted.
     */
    public void clickSure(View view) {
        if (TextUtils.isEmpty(codeEditText.getText().toString().trim()) || TextUtils.isEmpty
                (passwordEditText.getText().toString().trim())) {
            CommonUtils.showToast(this, "请完成输入");
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(this)) {
            CommonUtils.showToast(this, "网络连接失败");
            return;
        }
        // Shown before posting, and hidden by either result handler.
        showLoading();
        ModifyPwEvent.ModifyPayPwEvent modifyPayPwEvent = new ModifyPwEvent.ModifyPayPwEvent();
        modifyPayPwEvent.code = codeEditText.getText().toString().trim();
        modifyPayPwEvent.mobile = mobile;
        modifyPayPwEvent.password = passwordEditText.getText().toString().trim();
        modifyPayPwEvent.type = "4";
        EventBus.getDefault().post(modifyPayPwEvent);
    }

    /**
     * An earlier dialog under the tag "loadFragment" is removed in the same transaction before
     * this one is shown. show(transaction, tag) commits that transaction.
     */
    public void showLoading() {
        Fragment loadFragment = fragmentManager.findFragmentByTag("loadFragment");
        FragmentTransaction loadingTransaction = fragmentManager.beginTransaction();
        if (null != loadFragment) {
            loadingTransaction.remove(loadFragment);
        }
        loadingFragment.show(loadingTransaction, "loadFragment");
    }

    /**
     * Exceptions from dismiss are printed and swallowed so the handler that called it carries on.
     */
    private void hideLoading() {
        try {
            if (null != loadingFragment) {
                loadingFragment.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops pending ticks once the activity is gone.
        if (null != countDownTimer) {
            countDownTimer.cancel();
        }
    }

    /**
     * Updates only the hint with the masked number; the countdown is already running.
     */
    public void onEventMainThread(SendSMSEvent.SendSMSSucEvent event) {
        tipTv.setText("我们已发送验证码到" + CommonUtils.maskMobile(mobile) + "手机，请查收");
        CommonUtils.showToast(this, "验证码发送成功");
    }

    public void onEventMainThread(SendSMSEvent.SendSMSFailEvent event) {
        CommonUtils.showToast(this, event.res_msg);
    }

    /**
     * Clears the code and password fields before finishing.
     */
    public void onEventMainThread(ModifyPwEvent.ModifyPayPwSucEvent event) {
        hideLoading();
        codeEditText.setText("");
        passwordEditText.setText("");
        CommonUtils.showToast(this, "修改成功");
        finish();
    }

    /**
     * The screen stays open with the inputs kept, so the user can correct them and submit again.
     */
    public void onEventMainThread(ModifyPwEvent.ModifyPayPwFailEvent event) {
        hideLoading();
        CommonUtils.showToast(this, event.res_msg);
    }
}

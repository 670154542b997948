/*
 * Lets the signed-in user set a new login password after confirming an SMS code sent to the mobile
 * number stored locally for them. onCreate builds the views, then reads that number from the local
 * user table and creates the resend countdown. The send button and clickSure each post a request
 * event to the default EventBus carrying the number. The onEventMainThread handlers react to the
 * matching success and failure events: they update the hint, show toasts, hide the loading dialog,
 * and close the screen once the change succeeds.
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

public class ModifyLoginPwActivity extends BaseActivity {

    private TitleLayout titleLayout;
    private TextView sendAuthcodeView;
    private TextView tipTv;
    private EditText codeEditText;
    private EditText passwordEditText;

    /**
     * Created in initCountDownTimer, which loadMobile reaches whether or not its lookup succeeds,
     * so it exists once onCreate has returned.
     */
    private CountDownTimer countDownTimer;

    private FragmentManager fragmentManager;
    private LoadingDialogFragment loadingFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_login_pw);
        initViews();
        // Runs after initViews and also creates countDownTimer, which sendSmsCode starts without a
        // null check.
        loadMobile();
    }

    /**
     * Read once in loadMobile. It stays null if that lookup fails, and is then passed as it is
     * into both request events and into maskMobile.
     */
    private String mobile;

    private void initViews() {
        fragmentManager = getSupportFragmentManager();
        loadingFragment = LoadingDialogFragment.newInstance();
        // The message is set once here and reused by every later showLoading call.
        loadingFragment.setMessage("正在提交数据...");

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
                // Only the first left title item closes the screen; other indexes are ignored.
                if (index == LEFT_FIRST) {
                    ModifyLoginPwActivity.this.finish();
                }
            }
        });
    }

    /**
     * The network check comes first, so no countdown starts while offline. Otherwise the 60-second
     * lockout starts at once, before any reply arrives, and the request is posted with type "4".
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
     * Looks the user up by the id from AppHelper and takes the first row's mobile. Any exception
     * is printed and ignored, which leaves mobile null. This covers an empty result, where
     * list.get(0) throws, and a row that is not a User.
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
        // This call sits outside the try so the timer is still created when the lookup throws.
        initCountDownTimer();
    }

    private void initCountDownTimer() {
        // The timer runs 60 000 ms with a 1 000 ms tick. Each tick shows whole seconds left by
        // integer division, e.g. 42 500 ms remaining shows 42. The button stays disabled until
        // onFinish enables it again.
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
     * Both fields must be non-blank after trimming; a code of "  " counts as empty. The network is
     * checked before showLoading, so the dialog never appears for a request that is not posted.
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
        showLoading();
        ModifyPwEvent.ModifyLoginPwEvent modifyLoginPwEvent = new ModifyPwEvent
                .ModifyLoginPwEvent();
        // The same trimmed values that passed the blank check are what gets sent.
        modifyLoginPwEvent.code = codeEditText.getText().toString().trim();
        modifyLoginPwEvent.mobile = mobile;
        modifyLoginPwEvent.password = passwordEditText.getText().toString().trim();
        modifyLoginPwEvent.type = "4";
        EventBus.getDefault().post(modifyLoginPwEvent);
    }

    /**
     * Any fragment already tagged "loadFragment" is removed in the same transaction that shows the
     * dialog, so repeated calls replace it rather than stacking copies. show(transaction, tag)
     * commits that transaction.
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
     * Exceptions from dismiss are printed and swallowed, so the handlers that call this still go
     * on to toast and finish.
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
        // Cancelling stops further ticks from writing to the views of a destroyed activity.
        if (null != countDownTimer) {
            countDownTimer.cancel();
        }
    }

    /**
     * EventBus calls onEventMainThread handlers on the main thread, which makes the direct view
     * updates valid. Only the hint changes here, because the countdown was already started when
     * the request was posted.
     */
    public void onEventMainThread(SendSMSEvent.SendSMSSucEvent event) {
        tipTv.setText("我们已发送验证码到" + CommonUtils.maskMobile(mobile) + "手机，请查收");
        CommonUtils.showToast(this, "验证码发送成功");
    }

    public void onEventMainThread(SendSMSEvent.SendSMSFailEvent event) {
        CommonUtils.showToast(this, event.res_msg);
    }

    /**
     * Only success closes the screen. The failure handler below leaves it open with the inputs
     * intact so the user can retry.
     */
    public void onEventMainThread(ModifyPwEvent.ModifyLoginPwSucEvent event) {
        hideLoading();
        CommonUtils.showToast(this, "修改成功");
        finish();
    }

    public void onEventMainThread(ModifyPwEvent.ModifyLoginPwFailEvent event) {
        hideLoading();
        CommonUtils.showToast(this, event.res_msg);
    }
}

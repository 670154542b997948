/*
 * Password confirmation screen for paying from the account balance. readIntent takes the pay type,
 * amount and the task or free-item id from the launching intent. Tapping pay posts one of two
 * EventBus requests, chosen by type, with the login token and the trimmed password. Success sets
 * RESULT_OK and closes, so the caller can tell the payment went through. Failure shows the server
 * message and keeps the screen open.
 */
package com.beldatec.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.beldatec.R;
import com.beldatec.android.data.AppHelper;
import com.beldatec.android.event.BalPayEvent;
import com.beldatec.android.ui.view.TitleLayout;
import com.beldatec.android.util.CommonUtils;
import com.beldatec.android.util.NetworkUtils;

import de.greenrobot.event.EventBus;

public class BalancePayActivity extends ZBaseActivity implements View.OnClickListener {

    private TitleLayout titleLayout;
    private TextView payButton;
    private EditText passwordEdit;

    /**
     * 支付类型
     */
    private String payType;
    /**
     * 支付金额
     */
    private String amount;
    /**
     * 任务ID
     */
    private String taskId;
    private String userFreeId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_balance_pay);
        initViews();
        readIntent();
    }

    private void initViews() {
        titleLayout = (TitleLayout) findViewById(R.id.titleLayout);
        payButton = (TextView) findViewById(R.id.surePayTv);
        passwordEdit = (EditText) findViewById(R.id.passwdEt);

        titleLayout.setOnTitleClickListener(new TitleLayout.OnTitleClickListener() {
            @Override
            public void onTitleItemClick(int position) {
                switch (position) {
                    case LEFT_FIRST:
                        finish();
                        break;
                }
            }
        });

        payButton.setOnClickListener(this);
    }

    private void readIntent() {
        Intent intent = getIntent();
        // Extra keys "type", "amt", "taskId" and "ufId" must match what the launcher puts in the
        // intent.
        payType = intent.getStringExtra("type");
        amount = intent.getStringExtra("amt");
        taskId = intent.getStringExtra("taskId");
        userFreeId = intent.getStringExtra("ufId");
    }

    /**
     * Opens the payment-password change screen. It takes a View argument so it has the shape of a
     * click handler.
     */
    public void forgetPw(View v) {
        Intent intent = new Intent();
        intent.setClassName(getPackageName(), ModifyPayPwActivity.class.getName());
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.surePayTv:
                pay(payType);
                break;
        }
    }

    private void pay(String payType) {
        if (NetworkUtils.isNetworkAvailable(this)) {
            showLoading();
            // TextUtils.equals treats null safely, so a missing type matches neither branch.
            // "task" uses taskId and "free" uses userFreeId.
            if (TextUtils.equals(payType, "task")) {
                BalPayEvent.SendTaskBalPayEvent event = new BalPayEvent.SendTaskBalPayEvent();
                event.token = AppHelper.getToken(this);
                event.amt = amount;
                event.taId = taskId;
                // The password is only trimmed here and is not checked for length or emptiness.
                event.password = passwordEdit.getText().toString().trim();
                EventBus.getDefault().post(event);
            } else if (TextUtils.equals(payType, "free")) {
                BalPayEvent.FreePayEvent event = new BalPayEvent.FreePayEvent();
                event.token = AppHelper.getToken(this);
                event.amt = amount;
                event.ufId = userFreeId;
                event.password = passwordEdit.getText().toString().trim();
                EventBus.getDefault().post(event);
            }

        } else {
            CommonUtils.showToast(this, "网络连接失败");
        }
    }

    public void onEventMainThread(BalPayEvent.SendTaskBalPaySucEvent event) {
        hideLoading();
        // The result is set before finish so that it is delivered to the caller.
        setResult(RESULT_OK);
        finish();
    }

    public void onEventMainThread(BalPayEvent.SendTaskBalPayFailEvent event) {
        hideLoading();
        CommonUtils.showToast(this, event.res_msg);
    }

    public void onEventMainThread(BalPayEvent.FreePaySucEvent event) {
        hideLoading();
        setResult(RESULT_OK);
        finish();
    }

    public void onEventMainThread(BalPayEvent.FreePayFailEvent event) {
        hideLoading();
        CommonUtils.showToast(this, event.res_msg);
    }

}

/*
 * Submits an application for a task, either at a fixed amount or at an amount the user types
 * within a range. Intent extras give the task id, state, type and amounts in hundredths. An
 * amtType of "1" selects fixed mode, and anything else selects range mode; initData shows or hides
 * the input to match. sure checks the entered amount and the agreement checkbox, then posts a
 * TaskApplyEvent on the default EventBus. Success returns RESULT_OK with the task id and closes
 * the screen, while failure shows the returned message.
 */
package com.beldatec.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beldatec.R;
import com.beldatec.android.data.AppHelper;
import com.beldatec.android.event.TaskApplyEvent;
import com.beldatec.android.ui.fragment.LoadingDialogFragment;
import com.beldatec.android.ui.view.TitleLayout;
import com.beldatec.android.util.CommonUtils;
import com.beldatec.android.util.NetworkUtils;

import de.greenrobot.event.EventBus;

public class TaskApplyActivity extends BaseActivity implements View.OnClickListener {
    private TitleLayout titleLayout;
    private TextView intervalValueView;
    private TextView simpleValueView;
    private EditText amountEdit;
    private RelativeLayout agreementLayout;
    private CheckBox checkBox;
    private LoadingDialogFragment loadingDialog;
    private FragmentManager fragmentManager;

    /**
     * Amounts are strings in hundredths of the displayed unit, so "1250" displays as 12.5.
     * amountTo is read only in range mode.
     */
    private String taskId, amount, amountTo, state, taskType, amountType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_apply);
        fragmentManager = this.getSupportFragmentManager();
        loadingDialog = LoadingDialogFragment.newInstance();
        initViews();
        initData();
    }

    private void initViews() {
        titleLayout = (TitleLayout) findViewById(R.id.titleLayout);
        intervalValueView = (TextView) findViewById(R.id.intervalValueTv);
        simpleValueView = (TextView) findViewById(R.id.simpleValueTv);
        agreementLayout = (RelativeLayout) findViewById(R.id.agreementRlyt);
        checkBox = (CheckBox) findViewById(R.id.checkBox);
        amountEdit = (EditText) findViewById(R.id.editText);
        agreementLayout.setOnClickListener(this);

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
    }

    private void initData() {
        Intent intent = getIntent();
        amountType = intent.getStringExtra("amtType");
        taskId = intent.getStringExtra("taskId");
        state = intent.getStringExtra("state");
        taskType = intent.getStringExtra("taskType");
        amount = intent.getStringExtra("amt");
        // Fixed mode hides the input and shows the amount divided by 100, so an amt of "1500"
        // appears as 15.0 followed by the currency.
        if (TextUtils.equals(amountType, "1")) {
            amountEdit.setVisibility(View.GONE);
            simpleValueView.setVisibility(View.VISIBLE);
            simpleValueView.setText((Float.parseFloat(amount) / 100) + "元");
        } else {
            amountTo = intent.getStringExtra("amtTo");
            simpleValueView.setVisibility(View.GONE);
            amountEdit.setVisibility(View.VISIBLE);
            // Range mode shows both bounds divided by 100, so "1000" and "5000" appear as
            // 10.0-50.0.
            intervalValueView.setText(Float.parseFloat(amount) / 100 + "-" + Float.parseFloat(amountTo) / 100 + "元");
        }
    }

    /**
     * The amount check applies only in range mode, detected by intervalValueView having text,
     * which only the range branch sets. The trimmed amount must be a number, e.g. "12" or "12.5".
     */
    public void sure(View v) {
        if (!TextUtils.isEmpty(intervalValueView.getText().toString())
                && !amountEdit.getText().toString().trim().matches("\\d+(\\.\\d*)?|\\.\\d+")) {
            CommonUtils.showToast(this, "请填写金额");
            return;
        }
        // The agreement checkbox is required in both modes. It is checked after the amount, so a
        // missing amount is reported first.
        if (!checkBox.isChecked()) {
            CommonUtils.showToast(this, "请同意示例应用协议");
            return;
        }
        if (NetworkUtils.isNetworkAvailable(this)) {
            showLoading();
            TaskApplyEvent event = new TaskApplyEvent();
            event.token = AppHelper.getToken(this);
            event.taId = taskId;
            // Fixed mode sends the amt extra unchanged, since it is already in hundredths.
            if (TextUtils.equals(amountType, "1")) {
                event.amt = amount;
            } else {
                // Entered amounts are scaled back up by 100 and rounded, so "12.5" is sent as
                // "1250". The check above lets only numbers through.
                event.amt = Math.round(Float.parseFloat(amountEdit.getText().toString().trim()) * 100) + "";
            }
            // state and taskType are passed on from the intent as received.
            event.state = state;
            event.taskType = taskType;
            EventBus.getDefault().post(event);
        } else {
            CommonUtils.showToast(this, "网络连接失败");
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.agreementRlyt) {
            // The agreement row opens the contract page in WebViewActivity, with the url and title
            // packed in a Bundle under the "bundle" extra.
            Intent intent = new Intent(this, WebViewActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("url", "http://api.service.example/contract2.html");
            bundle.putString("title", "协议");
            intent.putExtra("bundle", bundle);
            startActivity(intent);
        }
    }

    private void showLoading() {
        // Any dialog already under the tag is removed in the same transaction before showing, so
        // repeated submits attach only one loading dialog.
        Fragment prev = fragmentManager.findFragmentByTag("loadFragment");
        FragmentTransaction fragTransaction = fragmentManager.beginTransaction();
        if (prev != null) {
            fragTransaction.remove(prev);
        }
        loadingDialog.show(fragTransaction, "loadFragment");
    }

    private void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    public void onEventMainThread(TaskApplyEvent.TaskApplySucEvent event) {
        // On success the loading dialog is dismissed, and the result carries only the task id.
        hideLoading();
        CommonUtils.showToast(this, "申请成功");
        Intent intent = new Intent();
        intent.putExtra("taskId", taskId);
        setResult(RESULT_OK, intent);
        finish();
    }

    public void onEventMainThread(TaskApplyEvent.TaskApplyFailEvent event) {
        hideLoading();
        // Failure keeps the screen and its input, so the user can correct them and submit again.
        CommonUtils.showToast(this, event.res_msg);
    }
}

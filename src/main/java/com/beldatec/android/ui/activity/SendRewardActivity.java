/*
 * Form screen for posting a reward, with fields for description, title, budget, validity period
 * and an agreement check box. Leaving through the back key or the left title button always asks
 * for confirmation first. The second right title button posts an empty SaveRewardEvent. The pay
 * handler stores the trimmed title in the static SendRewardEvent.title and then posts a new
 * SendRewardEvent. Both result events only show a toast, and the screen stays open either way.
 */
package com.beldatec.android.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.beldatec.R;
import com.beldatec.android.event.SendRewardEvent;
import com.beldatec.android.ui.dialog.ConfirmDialog;
import com.beldatec.android.ui.dialog.WheelPickerDialog;
import com.beldatec.android.util.CommonUtils;
import com.beldatec.android.ui.view.TitleLayout;

import de.greenrobot.event.EventBus;

/**
 * 发布悬赏令
 */
public class SendRewardActivity extends BaseActivity implements View.OnClickListener, TitleLayout.OnTitleClickListener {

    private TitleLayout titleLayout;
    private EditText describeEt, titleEt;
    private TextView totalPriceTv;
    private TextView validityPeriodTv;
    private EditText budgetEt;
    private CheckBox agreeCheckBox;

    /**
     * Choices shown by the wheel picker; the picked string is copied as it is into
     * validityPeriodTv.
     */
    private String[] periodOptions = new String[]{"两周", "一年"};


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_reward);
        initViews();
    }

    private void initViews() {
        titleLayout = (TitleLayout) findViewById(R.id.titleLayout);

        describeEt = (EditText) findViewById(R.id.describeEt);
        titleEt = (EditText) findViewById(R.id.titleEt);
        validityPeriodTv = (TextView) findViewById(R.id.validityPeriodTv);
        budgetEt = (EditText) findViewById(R.id.budgetEt);
        agreeCheckBox = (CheckBox) findViewById(R.id.cb);
        totalPriceTv = (TextView) findViewById(R.id.totalPriceTv);

        // Only the period field is routed through onClick; clickSurePay has the View-parameter
        // signature of a layout click handler.
        validityPeriodTv.setOnClickListener(this);

        titleLayout.setOnTitleClickListener(this);

    }

    @Override
    public void onTitleItemClick(int index) {
        if (index == LEFT_FIRST) { // 返回按钮
            confirmExit();
        } else if (index == RIGHT_SECOND) {
            saveReward();
        }
    }

    /**
     * 退出操作
     */
    private void confirmExit() {
        new ConfirmDialog(SendRewardActivity.this, "确定退出？", "确定", "取消", new ConfirmDialog.OnConfirmListener() {
            @Override
            public void onLeftClick() {
                SendRewardActivity.this.finish();
            }

            @Override
            public void onRightClick() {

            }
        }).show();
    }


    private void saveReward() {

        // The event carries no form values; none of the fields are read here.
        SendRewardEvent.SaveRewardEvent event = new SendRewardEvent.SaveRewardEvent();
        EventBus.getDefault().post(event);
    }

    public void clickSurePay(View view) {

        // The title travels in a static field of the event class rather than in the instance, so
        // it stays set for every later reader until it is written again.
        SendRewardEvent.title = titleEt.getText().toString().trim();
        SendRewardEvent event = new SendRewardEvent();
        EventBus.getDefault().post(event);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.validityPeriodTv) {
            showPeriodPicker();
        }
    }

    private void showPeriodPicker() {
        new WheelPickerDialog(this, periodOptions, new WheelPickerDialog.OnWheelSelectListener() {
            @Override
            public void onSelected(String period) {
                validityPeriodTv.setText(period);
            }
        }).show();
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back action, so the back key shows the same exit confirmation as
        // the left title button.
        confirmExit();
    }

    public void onEventMainThread(final SendRewardEvent.SendRewardSucEvent event) {

        CommonUtils.showToast(this, "悬赏令发布成功");
    }

    public void onEventMainThread(SendRewardEvent.SendRewardFailEvent event) {
        CommonUtils.showToast(this, "悬赏令发布失败");
    }
}

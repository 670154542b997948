/*
 * Shows the outcome of a payment from three string extras (result, taskId and money) and offers
 * two follow-up buttons. onCreate binds the views, then initData picks one of three layouts:
 * "success", "8000", or any other value including a missing extra. Each layout sets the title, the
 * icon and both button labels. The click handlers then branch on those labels, so the strings
 * written in initData and the ones compared in onLeftClick and onRightClick must stay identical.
 * Every navigation except the plain "回首页" passes taskId on and finishes this screen.
 */
package com.beldatec.android.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldatec.R;
import com.beldatec.android.ui.view.TitleLayout;

public class PayResultActivity extends BaseActivity implements View.OnClickListener{

    private TitleLayout titleLayout;
    private TextView titleTv;
    private ImageView resultIv;
    private TextView moneyTv;
    private TextView leftTv;
    private TextView rightTv;

    /**
     * Filled from the intent in initData; getStringExtra gives null for an absent extra, so these
     * can be null despite the empty-string defaults.
     */
    private String result = "";
    private String taskId = "";
    private String money = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_result);
        initViews();
        initData();
    }

    private void initViews(){
        titleLayout = findViewById(R.id.titleLayout);
        titleTv = titleLayout.getTitleTv();
        resultIv = findViewById(R.id.resultIv);
        moneyTv = findViewById(R.id.moneyTv);
        leftTv = findViewById(R.id.leftTv);
        rightTv = findViewById(R.id.rightTv);
        leftTv.setOnClickListener(this);
        rightTv.setOnClickListener(this);
        titleLayout.setOnTitleClickListener(new TitleLayout.OnTitleClickListener() {
            @Override
            public void onTitleItemClick(int position) {
                // Only the title item whose position equals LEFT_FIRST closes the screen; taps on
                // other title items are ignored.
                if (LEFT_FIRST == position){
                    finish();
                }
            }
        });
    }

    /**
     * 设置默认内容
     */
    private void initData(){
        Intent intent = getIntent();
        result = intent.getStringExtra("result");
        taskId = intent.getStringExtra("taskId");
        money = intent.getStringExtra("money");
        // TextUtils.equals accepts a null result, so a missing extra falls through to the failure
        // branch instead of throwing.
        if (TextUtils.equals(result,"success")){
            titleTv.setText("支付成功");
            resultIv.setBackgroundResource(R.mipmap.icon_pay_suc);
            SpannableString spannable = new SpannableString("您已成功支付 ¥" + money + "元\n平台已经收到服务款");
            spannable.setSpan(new RelativeSizeSpan(1.1f), 0, 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new RelativeSizeSpan(1.1f), 7, 15, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new ForegroundColorSpan(Color.BLACK), 0, 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#E40A22")), 7, 15, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new RelativeSizeSpan(1), 16, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new ForegroundColorSpan(Color.BLACK), 16, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The amount is written only on success; the other two branches leave moneyTv as the
            // layout defines it.
            moneyTv.setText("您已成功支付¥" + money + "元");
            leftTv.setText("查看任务单");
            rightTv.setText("回首页");
        }else if (TextUtils.equals(result,"8000")){
            titleTv.setText("支付结果确认中");
            resultIv.setBackgroundResource(R.mipmap.release_suc_pic);
            leftTv.setText("查看草稿箱");
            rightTv.setText("任务详情");
        }else {
            titleTv.setText("支付失败");
            resultIv.setBackgroundResource(R.mipmap.icon_pay_fail);
            leftTv.setText("查看草稿箱");
            rightTv.setText("回首页");
        }
    }

    @Override
    public void onClick(View v){
        // Both buttons share this listener and are told apart by view id; any other id is ignored.
        switch (v.getId()){
            case R.id.leftTv:
                onLeftClick();
                break;
            case R.id.rightTv:
                onRightClick();
                break;
            default:
                break;
        }
    }

    private void onLeftClick(){
        // Branches on the label initData chose: after success it opens task details, otherwise the
        // draft box. A label matching neither does nothing and keeps the screen open.
        if (TextUtils.equals(leftTv.getText().toString(),"查看任务单")){
            Intent intent = new Intent();
            intent.putExtra("taskId", taskId);
            intent.setClassName(getPackageName(),TaskDetailsActivity.class.getName());
            startActivity(intent);
            finish();
        }else if (TextUtils.equals(leftTv.getText().toString(),"查看草稿箱")){
            Intent intent = new Intent();
            intent.putExtra("taskId", taskId);
            intent.setClassName(getPackageName(),DraftBoxActivity.class.getName());
            startActivity(intent);
            finish();
        }
    }

    private void onRightClick(){
        // Going home here only finishes this screen, so the user lands on whatever activity lies
        // beneath it in the back stack.
        if (TextUtils.equals(rightTv.getText().toString(),"回首页")){
            finish();
        }else if (TextUtils.equals(rightTv.getText().toString(),"任务详情")){
            Intent intent = new Intent();
            intent.putExtra("taskId", taskId);
            intent.setClassName(getPackageName(),TaskDetailsActivity.class.getName());
            startActivity(intent);
            finish();
        }
    }
}

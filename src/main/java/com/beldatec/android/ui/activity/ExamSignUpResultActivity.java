/*
 * Shows the payment confirmation opened by ExamSignUpActivity, displaying the "money" extra it
 * passes as a yuan amount. The title button and the close button both just finish the screen.
 */
package com.beldatec.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.beldatec.R;
import com.beldatec.android.event.TestEvent;
import com.beldatec.android.ui.view.TitleLayout;

public class ExamSignUpResultActivity extends ZBaseActivity {

    private TitleLayout titleLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam_signup_result);
        titleLayout = (TitleLayout) findViewById(R.id.titleLayout);
        titleLayout.setMiddleText("提示");
        titleLayout.setOnTitleClickListener(new TitleLayout.OnTitleClickListener() {
            @Override
            public void onTitleItemClick(int id) {
                finish();
            }
        });

        Intent intent = getIntent();
        String money = intent.getStringExtra("money");
        TextView textView = (TextView) findViewById(R.id.moneyTv);
        textView.setText("¥ " + money + "元");
    }

    /**
     * Click entry point taking a View, doing the same as the title button.
     */
    public void close(View view){
        finish();
    }

    //订阅返回结果
    @Override
    public void onEventMainThread(TestEvent event) {

    }
}

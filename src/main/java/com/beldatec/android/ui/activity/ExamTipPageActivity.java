/*
 * Offers the choice between a mock exam and the formal exam, each launched as an activity by class
 * name within this app's package. The title button finishes the screen, and the TestEvent
 * subscriber is left empty.
 */
package com.beldatec.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.beldatec.R;
import com.beldatec.android.event.TestEvent;
import com.beldatec.android.ui.view.TitleLayout;

public class ExamTipPageActivity extends ZBaseActivity {

    private TitleLayout titleLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam_tip_page);
        titleLayout = (TitleLayout) findViewById(R.id.titleLayout);
        titleLayout.setOnTitleClickListener(new TitleLayout.OnTitleClickListener() {
            @Override
            public void onTitleItemClick(int id) {
                finish();
            }
        });
    }

    //订阅返回结果
    @Override
    public void onEventMainThread(TestEvent event) {

    }

    /**
     * 模拟考试
     */
    public void mockExamination(View view) {
        Intent intent = new Intent();
        // Targets the question bank activity by explicit class name inside this package.
        intent.setClassName(getPackageName(), QuestionBankActivity.class.getName());
        startActivity(intent);
    }

    /**
     * 正式考试
     */
    public void formalExamination(View view) {
        Intent intent = new Intent();
        // The formal exam uses the same explicit-class launch, without extras.
        intent.setClassName(getPackageName(), FormalExamActivity.class.getName());
        startActivity(intent);
    }
}

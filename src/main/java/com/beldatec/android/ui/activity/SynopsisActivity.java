/*
 * Lets the user edit a profile summary of monthly pay, education, industry and profession, then
 * submits it through the default EventBus. Existing values arrive as a serialized account-info
 * object in the "accountInfo" extra. The three codes are kept in fields, while their display names
 * go to TextViews. Each click method starts a picker activity for result, and onActivityResult
 * writes the returned code and name back. clickSubmit posts a SubmitEvent built from those fields
 * and the trimmed pay text, and the outcome comes back as a success or failure event handled on
 * the main thread.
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
import com.beldatec.android.event.MyInfoEvent;
import com.beldatec.android.event.SynopsisEvent;
import com.beldatec.android.model.Dictionaries;
import com.beldatec.android.ui.view.TitleLayout;
import com.beldatec.android.util.CommonUtils;
import com.beldatec.android.util.NetworkUtils;

import de.greenrobot.event.EventBus;

public class SynopsisActivity extends ZBaseActivity {
    private TitleLayout titleLayout;
    private EditText salaryEdit;
    private TextView degreeView;
    private TextView industryView;
    private TextView jobView;

    public static final int REQUEST_DEGREE = 1000;
    public static final int REQUEST_INDUSTRY = 1001;
    public static final int REQUEST_JOB = 1002;

    /**
     * These hold dictionary codes, not display names, and they are what clickSubmit sends. They
     * stay null until they are prefilled or picked.
     */
    private String education, industries, profession;
    private MyInfoEvent.GetAccountInfoSucEvent accountInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_synopsis);
        initViews();
        initData();
    }

    private void initViews() {
        titleLayout = (TitleLayout) findViewById(R.id.titleLayout);
        salaryEdit = (EditText) findViewById(R.id.salaryEt);
        degreeView = (TextView) findViewById(R.id.degreeTv);
        industryView = (TextView) findViewById(R.id.industryTv);
        jobView = (TextView) findViewById(R.id.jobTv);

        titleLayout.setOnTitleClickListener(new TitleLayout.OnTitleClickListener() {
            @Override
            public void onTitleItemClick(int position) {
                switch (position) {
                    case LEFT_FIRST:
                        onBackPressed();
                        break;
                }
            }
        });
    }

    private void initData() {
        loadAccountInfo();
    }

    private void loadAccountInfo() {
        // When the extra is absent, accountInfo is null and the fields and views keep their
        // initial state.
        accountInfo = (MyInfoEvent.GetAccountInfoSucEvent) getIntent().getSerializableExtra("accountInfo");
        if (accountInfo != null) {
            salaryEdit.setText(accountInfo.mpay);
            education = accountInfo.edu;
            industries = accountInfo.industries;
            profession = accountInfo.profession;
            // Codes are turned into readable names: education through a database lookup, and
            // industry and profession through separate helpers.
            degreeView.setText(AppHelper.getDictNameFromDb(education));
            industryView.setText(CommonUtils.getIndustryName(industries));
            jobView.setText(CommonUtils.getJobName(profession));
        }
    }

    public void clickDegree(View v) {
        Intent intent = new Intent();
        // The picker's title goes in this extra, and the chosen item comes back under the
        // "Dictionaries" key that onActivityResult reads.
        intent.putExtra("title", "选择学历");
        intent.setClassName(this.getPackageName(), SimpleTextLvActivity.class.getName());
        startActivityForResult(intent, REQUEST_DEGREE);
    }

    public void clickIndustry(View v) {
        Intent intent = new Intent();
        intent.setClassName(this.getPackageName(), IndustryActivity.class.getName());
        startActivityForResult(intent, REQUEST_INDUSTRY);
    }

    public void clickJob(View v) {
        Intent intent = new Intent();
        intent.setClassName(this.getPackageName(), Job2Activity.class.getName());
        startActivityForResult(intent, REQUEST_JOB);
    }

    public void clickSubmit(View v) {
        if (NetworkUtils.isNetworkAvailable(this)) {
            // Submitting needs at least one of the four values to be non-empty. When all are
            // empty, the tap does nothing and shows no message. Salary is trimmed both for this
            // check and for the value sent.
            if (!TextUtils.isEmpty(education) || !TextUtils.isEmpty(industries)
                    || !TextUtils.isEmpty(profession) || !TextUtils.isEmpty(salaryEdit.getText().toString().trim())) {
                showLoading();
                SynopsisEvent.SubmitEvent event = new SynopsisEvent.SubmitEvent();
                event.token = AppHelper.getToken(this);
                event.edu = education;
                event.mpay = salaryEdit.getText().toString().trim();
                event.industries = industries;
                event.profession = profession;
                // The request leaves here without waiting, and the loading indicator stays until
                // one of the two result handlers below hides it.
                EventBus.getDefault().post(event);
            }
        } else {
            CommonUtils.showToast(this, "网络连接失败");
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Each branch needs RESULT_OK and a data intent, so a cancelled picker keeps the previous
        // choice. Degree and job return a Dictionaries object under different keys, while industry
        // returns its name and code as two string extras.
        if (requestCode == REQUEST_DEGREE && resultCode == RESULT_OK && data != null) {
            Dictionaries dictionary = (Dictionaries) data.getSerializableExtra("Dictionaries");
            degreeView.setText(dictionary.dictName);
            education = dictionary.dictCode;

        } else if (requestCode == REQUEST_INDUSTRY && resultCode == RESULT_OK && data != null) {
            industryView.setText(data.getStringExtra("dictName"));
            industries = data.getStringExtra("dictCode");

        } else if (requestCode == REQUEST_JOB && resultCode == RESULT_OK && data != null) {
            Dictionaries dictionaries = (Dictionaries) data.getSerializableExtra("jobChildChild");
            jobView.setText(dictionaries.dictName);
            profession = dictionaries.dictCode;
        }
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(SynopsisEvent.SubmitSucEvent event) {
        hideLoading();
        // Success keeps the screen open, and the caller only hears back when the user leaves
        // through onBackPressed.
        CommonUtils.showToast(SynopsisActivity.this, "提交成功");

    }

    @SuppressWarnings("unused")
    public void onEventMainThread(SynopsisEvent.SubmitFailEvent event) {
        hideLoading();
        CommonUtils.showToast(SynopsisActivity.this, event.res_msg);
    }

    @Override
    public void onBackPressed() {
        // Leaving through back or the title's left button always reports RESULT_OK with no data,
        // whether or not a submit succeeded.
        setResult(RESULT_OK);
        finish();
    }

}

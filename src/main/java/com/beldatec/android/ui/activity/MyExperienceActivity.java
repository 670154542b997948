/*
 * Lets the user view and edit their work experience, exchanging data through EventBus events. On
 * create it shows a loading dialog and posts a load request carrying the login token. The matching
 * onEventMainThread handler then fills the fields and hides the dialog. Job and industry are
 * chosen in separate activities started for a result, and the work date comes from a date dialog.
 * The right title item posts an update event built from the field text and the stored position and
 * indId codes. Every request shows the shared loading dialog first, and each success or failure
 * reply hides it again.
 */
package com.beldatec.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldatec.R;
import com.beldatec.android.data.AppHelper;
import com.beldatec.android.event.ExperienceEvent;
import com.beldatec.android.model.Dictionaries;
import com.beldatec.android.ui.dialog.DatePickerDialog;
import com.beldatec.android.ui.dialog.WheelPickerDialog;
import com.beldatec.android.ui.fragment.LoadingDialogFragment;
import com.beldatec.android.ui.view.TitleLayout;
import com.beldatec.android.util.CommonUtils;

import de.greenrobot.event.EventBus;

public class MyExperienceActivity extends BaseActivity implements TitleLayout.OnTitleClickListener{

    /**
     * These request codes let onActivityResult tell which picker activity returned.
     */
    private static final int REQUEST_JOB = 100;
    private static final int REQUEST_INDUSTRY = 101;

    public static final String[] PLANETS = new String[] {
            "Mercury", "Venus", "Earth", "Mars",
            "Jupiter", "Uranus", "Neptune", "Pluto"
    };


    private TitleLayout titleLayout;
    private TextView workDateTv;
    private TextView jobTv;
    private TextView industryTv;
    private EditText salaryEt;
    private TextView degreeTv;
    private ImageView rewardIv;

    private DatePickerDialog workDateDialog;
    private WheelPickerDialog positionPicker;
    private WheelPickerDialog industryPicker;
    /**
     * Holds the industry code, not its display name. industryTv shows the name while this value is
     * what gets sent on save.
     */
    private String indId;
    private String position;
    /**
     * One LoadingDialogFragment instance is reused for every request. showLoading re-adds it under
     * the tag "loadFragment", and hideLoading dismisses it.
     */
    private LoadingDialogFragment loadingDialog;
    private FragmentManager fragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_experience);

        initViews();
        requestMyExperience();
    }

    private void initViews() {
        fragmentManager = getSupportFragmentManager();
        loadingDialog = LoadingDialogFragment.newInstance();
        titleLayout= (TitleLayout) findViewById(R.id.titleLayout);
        workDateTv= (TextView) findViewById(R.id.workDateTv);
        jobTv= (TextView) findViewById(R.id.jobTv);
        industryTv= (TextView) findViewById(R.id.industryTv);
        salaryEt= (EditText) findViewById(R.id.salaryEt);
        degreeTv= (TextView) findViewById(R.id.degreeEt);
        rewardIv= (ImageView) findViewById(R.id.rewardIv);
        titleLayout.setOnTitleClickListener(this);
    }

    //请求加载经历信息
    private void requestMyExperience(){
        // The dialog is shown before the event is posted, so whichever reply handler runs can hide
        // it.
        showLoading();
        ExperienceEvent.ReqMyExperienceEvent event=new ExperienceEvent.ReqMyExperienceEvent();
        event.token= AppHelper.getToken(this);
        EventBus.getDefault().post(event);
    }

    public void clickReward(View v){

    }

    public void clickWorkDate(View v){
        workDateDialog=new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(int year, int month, int day) {
                // The label is built from the three numbers exactly as the dialog passes them, in
                // the form year年month月day日.
                workDateTv.setText(year+"年"+month+"月"+day+"日");
                workDateDialog.dismiss();
            }
        });
        workDateDialog.show();
    }

    public void clickPosition(View v){
        Intent intent=new Intent();
        // The picker is addressed by package and class name. Its result comes back in
        // onActivityResult under REQUEST_JOB.
        intent.setClassName(getPackageName(), JobActivity.class.getName());
        startActivityForResult(intent,REQUEST_JOB);

    }

    public void clickIndustry(View v){
        Intent intent=new Intent();
        intent.setClassName(getPackageName(), IndustryActivity.class.getName());
        startActivityForResult(intent,REQUEST_INDUSTRY);
    }
    @Override
    public void onTitleItemClick(int pos) {
        switch (pos){
            // LEFT_SECOND closes the screen and RIGHT_SECOND saves. Other title items do nothing.
            case LEFT_SECOND:
                finish();
                break;
            case RIGHT_SECOND:
                updateMyExperience();
                break;
            default:
                break;
        }
    }

    //更新个人经历
    private void updateMyExperience(){
        // The update reply handlers hide this dialog on both success and failure.
        showLoading();
        ExperienceEvent.UpdateMyExperienceEvent event=new ExperienceEvent.UpdateMyExperienceEvent();
        event.token=AppHelper.getToken(this);
        // position and indId come from the loaded experience, or from the picker results in
        // onActivityResult when the user picks a job or industry.
        event.position=position;
        event.indId=indId;
        // Income and education are sent as trimmed field text, so an empty field sends an empty
        // string.
        event.monIncome=salaryEt.getText().toString().trim();
        event.education=degreeTv.getText().toString().trim();
        // The certificate URL is a fixed string and is not taken from rewardIv.
        event.certificateUrl="http://b.hiphotos.baidu.com/image/pic/item/023b5bb5c9ea15cec72cb6d6b2003af33b87b22b.jpg";
        EventBus.getDefault().post(event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the request code and RESULT_OK must match. A cancelled picker leaves the stored
        // code and the label as they were.
        if(requestCode==REQUEST_JOB&&resultCode==RESULT_OK){
            if(data!=null){
                // The job picker returns a Dictionaries object under "jobChildChild". Its dictName
                // is shown, and its dictCode becomes position.
                Dictionaries jobType= (Dictionaries) data.getSerializableExtra("jobChildChild");
                jobTv.setText(jobType.dictName);
                position=jobType.dictCode;
            }
        }else if(requestCode==REQUEST_INDUSTRY&&resultCode==RESULT_OK){
            // The industry picker returns plain string extras: "dictCode" becomes indId and
            // "dictName" is shown.
            indId=data.getStringExtra("dictCode");
            industryTv.setText(data.getStringExtra("dictName"));
        }
    }


    /**
     * 显示加载中对话框
     */
    private void showLoading() {
        // Any fragment already under the tag is removed in the same transaction that shows the
        // dialog. This keeps a single loading dialog when showLoading runs again before the last
        // one was hidden.
        Fragment fragment = fragmentManager.findFragmentByTag("loadFragment");
        FragmentTransaction ft = fragmentManager.beginTransaction();
        if (fragment != null) {
            ft.remove(fragment);
        }
        loadingDialog.show(ft, "loadFragment");
    }
    /**
     * 隐藏加载中对话框
     */
    private void hideLoading() {
        // loadingDialog is set in initViews, and this check guards a call made before that.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * The reply fills position and indId, so a save without the pickers sends them back unchanged.
     */
    public void onEventMainThread(ExperienceEvent.ReqMyExperienceSucEvent event){
        hideLoading();
        position=event.position;
        indId=event.indId;
        // The work date is cleared on each load, because none of the reply fields read here
        // supplies it.
        workDateTv.setText("");
        // The reply carries codes, and CommonUtils turns them into display names for the labels.
        jobTv.setText(CommonUtils.getJobName(event.position));
        industryTv.setText(CommonUtils.getIndustryName(event.indId));
        salaryEt.setText(event.monIncome);
        degreeTv.setText(event.education);

    }

    /**
     * On failure the fields keep whatever they showed before, and only a toast reports the error.
     */
    public void onEventMainThread(ExperienceEvent.ReqMyExperienceFailEvent event){
        hideLoading();
        CommonUtils.showToast(this,"查询经历失败");
    }

    /**
     * A successful update only shows a toast. The screen stays open and the fields stay unchanged.
     */
    public void onEventMainThread(ExperienceEvent.UpdateMyExperienceSucEvent event){
        hideLoading();
        CommonUtils.showToast(this,"更新经历成功");
    }

    public void onEventMainThread(ExperienceEvent.UpdateMyExperienceFailEvent event){
        hideLoading();
        CommonUtils.showToast(this,"更新经历失败");
    }
}

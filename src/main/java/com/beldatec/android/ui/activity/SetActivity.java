/*
 * Settings screen that shows the app version and routes its click handlers to about, system
 * messages, feedback, the update check and logout. Logout overwrites the stored token, opens login
 * and finishes this screen. The update check posts a CheckUpdateEvent. A success event with a URL
 * starts DownloadService with a DownDataInfo that names the URL and the target file. A failure
 * event shows the server's message.
 */
package com.beldatec.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.beldatec.R;
import com.beldatec.android.bean.DownDataInfo;
import com.beldatec.android.data.AppHelper;
import com.beldatec.android.event.CheckUpdateEvent;
import com.beldatec.android.util.CommonUtils;
import com.beldatec.android.service.DownloadService;
import com.beldatec.android.ui.dialog.ConfirmDialog;
import com.beldatec.android.ui.view.TitleLayout;

import de.greenrobot.event.EventBus;

/**
 * 设置页面
 */
public class SetActivity extends BaseActivity implements TitleLayout.OnTitleClickListener {

    private TitleLayout titleLayout;
    private TextView versionTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set);
        initViews();
        showVersion();
    }

    private void initViews() {
        titleLayout = (TitleLayout) findViewById(R.id.titleLayout);
        versionTv = (TextView) findViewById(R.id.versionTv);
        titleLayout.setOnTitleClickListener(this);
    }

    private void showVersion() {
        // The version name is put after a fixed label prefix.
        versionTv.setText("当前版本：" + CommonUtils.getVersionName(this));
    }

    @Override
    public void onTitleItemClick(int index) {
        if (index == LEFT_FIRST) {
            finish();
        }
    }

    public void clickAboutOurs(View view) {
        Intent intent = new Intent();
        intent.setClassName(getPackageName(), AboutActivity.class.getName());
        startActivity(intent);
    }

    /**
     * Public and free of a View parameter; its result comes back as one of the two
     * CheckUpdateEvent events handled below.
     */
    public void checkUpdate(){
        EventBus.getDefault().post(new CheckUpdateEvent());
    }
    /** 系统通知 */
    public void clickSystemNotify(View view){
        Intent intent = new Intent();
        intent.setClassName(getPackageName(), SysMsgActivity.class.getName());
        startActivity(intent);

    }
    /** 帮助与反馈 */
    public void clickHelp(View view){
        Intent intent = new Intent();
        intent.setClassName(getPackageName(), FeedbackActivity.class.getName());
        startActivity(intent);

    }
    /** 检查版本更新 */
    public void clickCheckVersion(View view){
        checkUpdate();
    }
    /** 注销 */
    public void clickLogout(View view){
        confirmLogout();
    }

    /**
     * 退出操作
     */
    private void confirmLogout() {
        new ConfirmDialog(SetActivity.this, "确定退出？", "确定", "取消", new ConfirmDialog.OnConfirmListener() {
            @Override
            public void onLeftClick() {
                // The token is overwritten before login starts, and finish removes this screen
                // from the back stack.
                AppHelper.setToken(SetActivity.this, "");
                Intent intent = new Intent();
                intent.setClassName(getPackageName(), LoginActivity.class.getName());
                startActivity(intent);
                finish();
            }

            @Override
            public void onRightClick() {

            }
        }).show();
    }


    public void onEventMainThread(CheckUpdateEvent.CheckUpdateSucEvent event) {

        // A null event or an empty URL leaves nothing to download, so the handler returns without
        // any message.
        if (event == null || TextUtils.isEmpty(event.url)) {
            return;
        }

        Intent intent = new Intent(SetActivity.this, DownloadService.class);
        DownDataInfo data = new DownDataInfo();
        data.setAction("XZXXXXXXXXXXXXXXX");
        // The APK always goes to the same path, beldatec.apk in the public Downloads directory. The
        // File path is turned into a string by concatenation.
        String filename = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/beldatec.apk";
        data.setFileName(filename);
        data.setUrl(event.url);
        // The extra holds the DownDataInfo object, so the class must be Parcelable or Serializable
        // for putExtra to accept it.
        intent.putExtra("DownDataInfo", data);
        startService(intent);
    }

    public void onEventMainThread(CheckUpdateEvent.CheckUpdateFailEvent event) {
        CommonUtils.showToast(this, event.res_msg);
    }

}

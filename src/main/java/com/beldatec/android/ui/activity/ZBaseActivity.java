package com.beldatec.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import cn.finalteam.galleryfinal.CoreConfig;
import cn.finalteam.galleryfinal.FunctionConfig;
import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.ThemeConfig;

import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;
import com.beldatec.android.event.TestEvent;
import com.beldatec.android.imageloader.ImageLoaderAdapter;
import com.beldatec.android.ui.fragment.LoadingDialogFragment;

import de.greenrobot.event.EventBus;

public class ZBaseActivity extends FragmentActivity {

    protected LoadingDialogFragment loadingDialog;
    protected FragmentManager fragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragmentManager = getSupportFragmentManager();
        loadingDialog = LoadingDialogFragment.newInstance();
        initGallery();
        EventBus.getDefault().registerSticky(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(this.getClass().getSimpleName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 初始化GalleryFinal选择器
     */
    private void initGallery() {
        FunctionConfig.Builder builder = new FunctionConfig.Builder()
                .setEnableCamera(true)
                .setEnableEdit(true)
                .setEnableCrop(true)
                .setEnableRotate(true)
                .setCropSquare(true)
                .setEnablePreview(true);
        FunctionConfig functionConfig = builder.build();
        ImageLoaderAdapter imageLoader = new ImageLoaderAdapter();
        CoreConfig.Builder coreConfigBuilder = new CoreConfig.Builder(this, imageLoader, new ThemeConfig.Builder()
                .build())
                .setFunctionConfig(functionConfig);
        GalleryFinal.init(coreConfigBuilder.build());
    }

    /**
     * 显示加载进度条
     */
    public void showLoading() {
        Fragment fragment = fragmentManager.findFragmentByTag("loadFragment");
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if(fragment != null){
            fragmentTransaction.remove(fragment);
        }
        loadingDialog.show(fragmentTransaction, "loadFragment");
    }

    /**
     * 隐藏加载进度条
     */
    protected void hideLoading(){
        try {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
        } catch (Exception e) {

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get( this ).onActivityResult( requestCode, resultCode, data);
    }

    /**
     * 监听EventBus事件
     */
    protected void onEventMainThread(TestEvent event) {
    }
}

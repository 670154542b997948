/*
 * Drives the real-name certification form. On creation it asks the server for any existing record;
 * the user can then enter a name, ID number and validity date, attach two ID card pictures and
 * submit. Requests leave as events on the default EventBus, and replies arrive in the
 * onEventMainThread handlers. The picture upload goes through FileUploader, whose results reach
 * the UI thread as handler messages 1 (submit) and 2 (upload failed). Two lists carry the
 * pictures: picPaths holds local files to upload, and uploadedUrls holds server URLs in
 * front-then-reverse order. The grid shows whichever list was set last. certifyState from the
 * server locks the form in states 1 and 3, and it is handed back to the caller as the certifyCode
 * extra when the screen closes.
 */
package com.beldatec.android.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import okhttp3.Call;

import cn.finalteam.galleryfinal.GalleryFinal;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.beldatec.R;
import com.beldatec.android.data.AppHelper;
import com.beldatec.android.event.CertificationEvent;
import com.beldatec.android.network.FileUploader;
import com.beldatec.android.ui.adapter.CertificationAdapter;
import com.beldatec.android.ui.dialog.DatePickerDialog;
import com.beldatec.android.ui.fragment.LoadingDialogFragment;
import com.beldatec.android.ui.view.TitleLayout;
import com.beldatec.android.util.CommonUtils;
import com.beldatec.android.util.ImageCompressor;
import com.beldatec.android.util.NetworkUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 实名认证
 */
public class CertificationActivity extends BaseActivity implements View.OnClickListener, TitleLayout.OnTitleClickListener {

    /**
     * Request code for the ID card upload page; onActivityResult acts only on results carrying it.
     */
    public static final int REQUEST_CODE_IDCARD = 100;
    private TitleLayout titleLayout;
    private EditText nameEditText, numberEditText;
    private TextView validityView;
    private GridView picGrid;
    private CertificationAdapter picAdapter;
    private TextView noPicView;
    private LinearLayout picLayout;
    private TextView statusView, submitView;
    private LoadingDialogFragment loadingDialog;
    /**
     * Replaced by a fresh transaction on every showLoading call.
     */
    private FragmentTransaction fragmentTransaction;

    /**
     * Local picture paths, front first. Each file is deleted when its item is removed by
     * long-press, and every path still listed is deleted in onDestroy.
     */
    private List<String> picPaths;
    private String frontPath, backPath;
    /**
     * Server URLs of the pictures, index 0 the front and index 1 the reverse. Filled either from
     * the query reply or from a successful upload.
     */
    private List<String> uploadedUrls;

    private final String[] validityOptions = new String[]{"五年", "十年", "二十年", "长期"};

    /**
     * Kept in a field so the date listener can dismiss the dialog that called it.
     */
    private DatePickerDialog datePicker = null;

    /**
     * Last state string reported by the server, null until a query or submission reply arrives.
     * Values 1 and 3 block the upload page.
     */
    private String certifyState;
    /**
     * Read only by the long-press delete; setFormEnabled keeps it in step with the form's enabled
     * state.
     */
    private boolean editable = true;

    /**
     * Holds the activity weakly, so a message still queued after the activity is gone is dropped
     * instead of keeping it alive. The no-argument Handler constructor binds it to the looper of
     * the thread creating the activity, the main thread.
     */
    private final WeakActivityHandler handler = new WeakActivityHandler(CertificationActivity.this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_certification);

        // The lists and the dialog must exist before the views and the query, since the listeners
        // and reply handlers use them.
        loadingDialog = LoadingDialogFragment.newInstance();
        picPaths = new ArrayList<>();
        uploadedUrls = new ArrayList<>();
        initViews();
        // Runs after initViews because the query reply writes into these views.
        loadData();
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        titleLayout = (TitleLayout) findViewById(R.id.titleLayout);
        nameEditText = (EditText) findViewById(R.id.nameEt);
        numberEditText = (EditText) findViewById(R.id.numberEt);
        validityView = (TextView) findViewById(R.id.validityTv);
        noPicView = (TextView) findViewById(R.id.noPicTv);
        picLayout = (LinearLayout) findViewById(R.id.picLlyt);

        initPicGrid();

        statusView = (TextView) findViewById(R.id.statusTv);
        submitView = (TextView) findViewById(R.id.submitTv);

        validityView.setOnClickListener(this);
        submitView.setOnClickListener(this);
        picLayout.setOnClickListener(this);
        titleLayout.setOnTitleClickListener(this);
    }

    /**
     * 初始化身份证图片网格视图
     */
    private void initPicGrid() {
        picGrid = (GridView) findViewById(R.id.gv);
        picAdapter = new CertificationAdapter(this);
        picGrid.setAdapter(picAdapter);
        // Tapping any picture, whatever its position, opens the upload page, and that page refuses
        // to open in states 1 and 3.
        picGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openUploadPage();
            }
        });
        picGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // Returning true consumes the long press, so a locked form neither offers deletion
                // nor falls through to the item click.
                if (!editable) return true;
                AlertDialog.Builder builder = new AlertDialog.Builder(CertificationActivity.this);
                builder.setMessage("是否确定删除").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // With no picture picked here the grid shows the server's URLs, which
                        // leave their list; there is no local file to delete.
                        if (picPaths.isEmpty()) {
                            uploadedUrls.remove(position);
                            picAdapter.replaceUrls(true, uploadedUrls);
                            return;
                        }
                        // The file is removed from disk before its path leaves the list; once the
                        // path is out of the list, onDestroy would no longer delete it.
                        deleteLocalFile(picPaths.get(position));
                        picPaths.remove(position);
                        picAdapter.replaceUrls(true, picPaths);
                    }
                }).show();
                return true;
            }
        });
    }

    /**
     * 加载网络数据,查询是否已经有实名认证信息
     */
    private void loadData() {
        // Without a network the query is skipped, so certifyState stays null and the form stays
        // editable.
        if (NetworkUtils.isNetworkAvailable(this)) {
            showLoading();
            queryCertification();
        } else {
            CommonUtils.showToast(this, "网络连接失败");
        }
    }

    /**
     * 根据认证状态展示不同标识
     */
    private void updateStatus(String state) {
        // Only states 1 and 3 lock the form. States 0 and 2 change the banner alone, and any other
        // value leaves both banner and form untouched. Nothing here unlocks a form that was locked
        // earlier.
        if(TextUtils.equals(state, "0")) {
            statusView.setText("通过实名认证可以让您获得更多的机会！");
            statusView.setTextColor(Color.parseColor("#E36606"));
            statusView.setBackgroundColor(Color.parseColor("#FFCC9A"));
        }else if(TextUtils.equals(state, "1")) { //审核中
            statusView.setText("实名信息正在审核中，请勿修改。");
            statusView.setTextColor(Color.parseColor("#E36606"));
            statusView.setBackgroundColor(Color.parseColor("#FFCC9A"));
            setFormEnabled(false);
        }else if(TextUtils.equals(state, "2")) { //未通过
            statusView.setText("认证失败");
            statusView.setTextColor(Color.parseColor("#E36606"));
            statusView.setBackgroundColor(Color.parseColor("#FFCC9A"));
        }else if(TextUtils.equals(state, "3")) { //已通过
            statusView.setText("审核已通过，恭喜您成为示例平台实名认证！");
            statusView.setTextColor(Color.WHITE);
            statusView.setBackgroundColor(Color.parseColor("#97CC34"));
            setFormEnabled(false);
        }
    }

    /**
     * 查询已有的认证信息
     */
    private void queryCertification() {
        // The reply arrives as QuerySucEvent or QueryFailEvent, and both dismiss the loading
        // dialog.
        CertificationEvent.QueryEvent event = new CertificationEvent.QueryEvent();
        event.token = AppHelper.getToken(this);
        EventBus.getDefault().post(event);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * 打开身份证照片上传页面
     */
    private void openUploadPage() {
        // A null state, before any reply, lets the page open.
        if(TextUtils.equals(certifyState, "1") || TextUtils.equals(certifyState, "3")){ //审核中或者已经通过
            return;
        }

        Intent intent = new Intent();
        intent.setClassName(getPackageName(), IDCardUploadActivity.class.getName());
        // The result, carrying the two picture paths, is handled in onActivityResult.
        startActivityForResult(intent, REQUEST_CODE_IDCARD);
    }

    /**
     * 提交点击
     */
    public void clickSubmit() {
        // Checks run in order and stop at the first failure, each with its own toast: name, ID
        // number, validity, at least two pictures in the grid, then network.
        String name = nameEditText.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            CommonUtils.showToast(this, "请输入真实姓名");
            return;
        }

        String number = numberEditText.getText().toString().trim();
        if (TextUtils.isEmpty(number)) {
            CommonUtils.showToast(this, "请输入身份证号");
            return;
        }

        String validity = validityView.getText().toString().trim();
        if (TextUtils.isEmpty(validity)) {
            CommonUtils.showToast(this, "请选择身份证有效期");
            return;
        }

        if (picAdapter.getCount() < 2) {
            CommonUtils.showToast(this, "请上传身份证照片");
            return;
        }

        if (!NetworkUtils.isNetworkAvailable(this)) {
            CommonUtils.showToast(this, "网络连接失败");
            return;
        }

        // The dialog shown here is dismissed by the paths that end the submission: lost network or
        // an exception in submitInfo, an upload failure, or either add-info reply.
        showLoading();

        // Once URLs exist, from the query result or from an earlier upload of the same pictures,
        // submit reuses them and skips uploading. Picking new pictures empties the list, and an
        // empty list triggers a fresh upload of picPaths.
        if(uploadedUrls != null && uploadedUrls.size() > 0) {
            submitInfo();
        }else {
            uploadPictures(picPaths);
        }
    }

    /**
     * 删除本地文件
     */
    private void deleteLocalFile(String path) {
        // A null or empty path is ignored, and a failed delete is not reported.
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (file.exists()) file.delete();
        }
    }
    
    @Override
    public void onClick(View view) {
        // Clicks from views other than these three are ignored.
        switch (view.getId()) {
            case R.id.submitTv:
                clickSubmit();
                break;
            case R.id.validityTv:
                showDatePicker();
                break;
            case R.id.picLlyt:
                openUploadPage();
                break;
        }
    }

    /**
     * 展示日期对话框
     */
    private void showDatePicker() {
        // A new dialog is built each time the validity view is tapped.
        datePicker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(int year, int month, int day) {
                // Pads single-digit values with a leading zero, so year 2030, month 3, day 7
                // becomes 2030-03-07.
                String strMonth = String.valueOf(month).length() == 1 ? "0" + month : String.valueOf(month);
                String strDay = String.valueOf(day).length() == 1 ? "0" + day : String.valueOf(day);
                validityView.setText(year + "-" + strMonth + "-" + strDay);
                datePicker.dismiss();
            }
        });
        datePicker.show();
    }

    @Override
    public void onTitleItemClick(int id) {
        // Only the left-most title item leaves, and it returns the certification state just as the
        // back key does.
        if (id == LEFT_FIRST) {
            finishWithResult();
        }
    }

    /**
     * 查询信息完毕返回
     */
    public void onEventMainThread(CertificationEvent.QuerySucEvent event) {
        hideLoading();
        // Overwrites whatever the user had typed with the server's values.
        nameEditText.setText(event.name);
        numberEditText.setText(event.idcardNo);
        validityView.setText(event.idcardEndTm);
        // Pictures are taken only when a front URL is present, and the reverse URL is added as it
        // comes. Any local picks in picPaths stay in their list while the grid switches to these
        // URLs.
        if(!TextUtils.isEmpty(event.idcardFrontUrl)) {
            uploadedUrls.clear();
            uploadedUrls.add(event.idcardFrontUrl);
            uploadedUrls.add(event.idcardReverseUrl);
            noPicView.setVisibility(View.GONE);
            picGrid.setVisibility(View.VISIBLE);
            picAdapter.replaceUrls(true, uploadedUrls);
        }
        // Stored before updateStatus, so openUploadPage and finishWithResult see the same state
        // that the banner shows.
        certifyState = event.state;
        updateStatus(event.state);
    }

    public void onEventMainThread(CertificationEvent.QueryFailEvent event) {
        hideLoading();
        CommonUtils.showToast(this, "查询数据失败");
    }

    /**
     * 提交信息完毕返回
     */
    public void onEventMainThread(CertificationEvent.AddInfoSucEvent event) {
        hideLoading();
        // Shows the in-review banner whatever state value arrives. That value is still stored for
        // the upload check and for the result returned to the caller.
        setFormEnabled(false);
        certifyState = event.state;
        statusView.setText("实名信息正在审核中，请勿修改。");
        statusView.setTextColor(Color.parseColor("#E36606"));
        statusView.setBackgroundColor(Color.parseColor("#FFCC9A"));
        submitView.setVisibility(View.GONE);
    }

    public void onEventMainThread(CertificationEvent.AddInfoFailEvent event) {
        hideLoading();
        CommonUtils.showToast(this, "提交失败");
    }

    /**
     * 设置表单是否可编辑
     */
    private void setFormEnabled(boolean isEnable) {
        // Only the text fields, the validity view, the picture row and the submit button change.
        // The grid stays enabled, and its long-press delete is gated through editable instead.
        editable = isEnable;
        if (isEnable) {
            nameEditText.setEnabled(true);
            numberEditText.setEnabled(true);
            validityView.setEnabled(true);
            picLayout.setEnabled(true);
            submitView.setVisibility(View.VISIBLE);
        } else {
            nameEditText.setEnabled(false);
            numberEditText.setEnabled(false);
            validityView.setEnabled(false);
            picLayout.setEnabled(false);
            submitView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // Back returns the same result as the title's left item instead of just closing.
        finishWithResult();
    }

    /**
     * 提交信息
     */
    private void submitInfo() {
        try {
            // Checked again because this also runs from the handler after an upload, possibly well
            // after clickSubmit's own check.
            if (!NetworkUtils.isNetworkAvailable(this)) {
                hideLoading();
                CommonUtils.showToast(this, "网络连接失败");
                return;
            }
            CertificationEvent.AddInfoEvent event = new CertificationEvent.AddInfoEvent();
            event.token = AppHelper.getToken(this);
            event.name = nameEditText.getText().toString().trim();
            event.idcardNo = numberEditText.getText().toString().trim();
            // Sent exactly as shown: either a date formatted by the picker or the string the query
            // returned.
            event.idcardEndTm = validityView.getText().toString().trim();
            // Requires at least two URLs, front first, then reverse. With fewer, get throws, and
            // the catch reports the failure instead of posting an event.
            event.idcardFrontUrl = uploadedUrls.get(0);
            event.idcardReverseUrl = uploadedUrls.get(1);
            EventBus.getDefault().post(event);
        } catch (Exception e) {
            e.printStackTrace();
            hideLoading();
            CommonUtils.showToast(this, "提交失败");
        }
    }

    /**
     * 上传照片
     */
    private void uploadPictures(List<String> pics) {
        FileUploader uploader = new FileUploader();
        // Uploads every path in the list in one call; the reply decides which URLs are used for
        // submission.
        uploader.uploadImages(pics, new FileUploader.UploadImageCallback() {
            @Override
            public void onError(Exception e) {
                // Called on okhttp's thread: message 2 reports the failure on the UI thread.
                handler.sendEmptyMessage(2);
            }

            @Override
            public void onSuccess(Call call, String responseString) {
                try {
                    // Expects a JSON object whose data object holds a pics array of strings. If
                    // data or pics is absent, using the null reference throws, and the catch
                    // reports an upload failure.
                    JSONObject jsonObject = new JSONObject(responseString).optJSONObject("data");
                    JSONArray jsonArray = jsonObject.optJSONArray("pics");
                    Gson gson = new Gson();
                    List<String> urls = gson.fromJson(jsonArray.toString(), new TypeToken<List<String>>() {
                    }.getType());
                    // The old URLs are dropped even if the reply carries none. With fewer than
                    // two, the get in submitInfo then throws and shows its submit-failure toast.
                    uploadedUrls.clear();
                    if (urls != null && urls.size() > 0) {
                        for (int i = 0; i < urls.size(); i++) {
                            uploadedUrls.add(urls.get(i));
                        }
                    }
                    // Message 1 runs submitInfo on the UI thread with the fresh URLs.
                    Message message = new Message();
                    message.what = 1;
                    handler.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(2);
                }
            }
        });
    }

    class GalleryCallback implements GalleryFinal.OnHanlderResultCallback {

        @Override
        public void onHanlderSuccess(int reqeustCode, List<cn.finalteam.galleryfinal.model.PhotoInfo> resultList) {
            if (resultList != null) {
                picGrid.setVisibility(View.VISIBLE);
                noPicView.setVisibility(View.GONE);
                // New pictures are uploaded again on submit.
                uploadedUrls.clear();
                if (resultList.size() == 2) {
                    picPaths.clear();
                    for (int i = 0; i < resultList.size(); i++) {
                        String compressedPath = ImageCompressor.compressImage(resultList.get(i).getPhotoPath(), 240, 400);
                        picPaths.add(compressedPath);
                    }
                } else if (resultList.size() == 1) {
                    String compressedPath = ImageCompressor.compressImage(resultList.get(0).getPhotoPath(), 240, 400);
                    picPaths.add(compressedPath);
                }
                picAdapter.replaceUrls(true, picPaths);
            }
        }

        @Override
        public void onHanlderFailure(int reqeustCode, String errorMsg) {

        }
    }

    private void showLoading() {
        fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // Any dialog still attached under this tag is removed in the same transaction, so a second
        // call does not add it twice. show then commits the transaction.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("loadFragment");
        if (fragment != null) {
            fragmentTransaction.remove(fragment);
        }
        loadingDialog.show(fragmentTransaction, "loadFragment");
    }

    private void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Every file still listed is deleted, including the ones returned by the upload page.
        if (picPaths != null) {
            for (int i = 0; i < picPaths.size(); i++) {
                deleteLocalFile(picPaths.get(i));
            }
            picPaths.clear();
            picPaths = null;
        }

        // Drops queued messages 1 and 2 so that no submission or toast runs after destruction.
        if (handler != null) handler.removeCallbacksAndMessages(null);
    }

    /**
     * Static so it keeps no hidden reference to the enclosing activity; only the weak reference
     * links them.
     */
    private static class WeakActivityHandler extends Handler {
        private final WeakReference<CertificationActivity> activityRef;

        public WeakActivityHandler(CertificationActivity activity) {
            activityRef = new WeakReference<CertificationActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            CertificationActivity activity = activityRef.get();
            // Once the activity has been collected, the message is ignored.
            if (activity == null) return;
            if (msg.what == 1) {
                activity.submitInfo();
            } else if (msg.what == 2) {
                activity.hideLoading();
                CommonUtils.showToast(activity, "图片上传失败");
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result, or one without data, leaves the pictures as they were.
        if(requestCode == REQUEST_CODE_IDCARD && resultCode == RESULT_OK && data != null) { //身份证上传完毕
            // The extras are taken as they come, so a missing one becomes a null entry in the
            // list.
            String frontPath = data.getStringExtra("iv1Path");
            String backPath = data.getStringExtra("iv2Path");

            // The new pair replaces any earlier pictures in the list.
            picPaths.clear();
            picPaths.add(frontPath);
            picPaths.add(backPath);
            // New pictures are uploaded again on submit, not replaced by the earlier URLs.
            uploadedUrls.clear();

            picAdapter.replaceUrls(true, picPaths);
            noPicView.setVisibility(View.GONE);
            picGrid.setVisibility(View.VISIBLE);
        }
    }

    private void finishWithResult() {
        Intent intent = new Intent();
        // certifyState may still be null when no reply arrived, and the caller then receives a
        // null extra.
        intent.putExtra("certifyCode", certifyState);
        setResult(RESULT_OK, intent);
        finish();
    }

}

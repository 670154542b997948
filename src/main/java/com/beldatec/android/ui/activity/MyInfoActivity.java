/*
 * Lets the user view and edit their account profile, exchanging requests and replies through
 * EventBus events. On create it posts an account-info request. The reply fills the fields and
 * stores the photo URL and the role and certification codes. The head photo can come from the
 * camera or the gallery, and either way a compressed local copy is kept in photoPath until the
 * next save. Saving takes one of two paths. With a pending photo it first uploads that photo
 * through FileUploader, and the upload callback then hands the returned URL to a Handler, which
 * posts the update. Without one it posts the update at once using the current photoUrl. Role,
 * certification and synopsis are edited in child activities started for a result.
 */
package com.beldatec.android.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import okhttp3.Call;

import cn.finalteam.galleryfinal.model.PhotoInfo;
import cn.finalteam.galleryfinal.GalleryFinal;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.Glide;
import com.beldatec.R;
import com.beldatec.android.data.AppHelper;
import com.beldatec.android.event.MyInfoEvent;
import com.beldatec.android.network.FileUploader;
import com.beldatec.android.ui.dialog.DatePickerDialog;
import com.beldatec.android.ui.dialog.WheelPickerDialog;
import com.beldatec.android.ui.view.TitleLayout;
import com.beldatec.android.util.CommonUtils;
import com.beldatec.android.util.DateChecker;
import com.beldatec.android.util.ImageCompressor;
import com.beldatec.android.util.NetworkUtils;

import de.greenrobot.event.EventBus;
import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MyInfoActivity extends ZBaseActivity implements TitleLayout.OnTitleClickListener{

    /**
     * These request codes let onActivityResult tell which child screen or the camera returned.
     */
    public static final int REQUEST_ROLE = 500;
    public static final int REQUEST_SYNOPSIS = 501;
    public static final int REQUEST_PHOTO = 100;
    public static final int REQUEST_CERTIFICATE = 101;
    private TitleLayout titleLayout;
    private CircleImageView headImage;
    private EditText nicknameEt;
    private EditText nameEt;
    private TextView sexTv;
    private TextView birthdayTv;
    private TextView roleTv;
    private TextView realNameState;
    private TextView companyState;

    /**
     * photoUri is where the camera writes its raw capture. photoPath is the compressed copy
     * waiting to be uploaded. A non-empty photoPath makes submitUpdate upload before it saves.
     */
    private Uri photoUri;
    private String photoPath;
    /**
     * Both hold codes rather than display text. certifyCode is handed to the certification screen,
     * and workCode is sent as the work field.
     */
    private String certifyCode;
    private String workCode;
    private DatePickerDialog birthdayDialog;
    private WheelPickerDialog sexDialog;
    /**
     * Holds the last successful account reply, which is passed whole to the synopsis screen.
     */
    private MyInfoEvent.GetAccountInfoSucEvent accountInfo;
    /**
     * The remote URL of the current head photo. It starts empty, so an update leaves lPhoto unset
     * until a URL is known.
     */
    private String photoUrl="";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_info);

        initViews();
        loadData();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    private void initViews() {
        titleLayout= (TitleLayout) findViewById(R.id.titleLayout);
        headImage= (CircleImageView) findViewById(R.id.headIv);
        nicknameEt= (EditText) findViewById(R.id.nicknameEt);
        nameEt= (EditText) findViewById(R.id.nameEt);
        sexTv= (TextView) findViewById(R.id.sexTv);
        birthdayTv= (TextView) findViewById(R.id.birthdayTv);
        roleTv= (TextView) findViewById(R.id.roleTv);
        realNameState= (TextView) findViewById(R.id.realNameStateTv);
        companyState= (TextView) findViewById(R.id.companyStateTv);
        titleLayout.setOnTitleClickListener(this);
    }



    private void loadData(){
        requestAccountInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    //请求账户信息
    private void requestAccountInfo(){
        // Without a network it returns before showLoading, so there is no dialog left to hide.
        if(!NetworkUtils.isNetworkAvailable(this)){
            CommonUtils.showToast(this,"网络连接失败");
            return;
        }
        showLoading();
        MyInfoEvent.GetAccountInfoEvent event=new MyInfoEvent.GetAccountInfoEvent();
        event.token= AppHelper.getToken(this);
        EventBus.getDefault().post(event);
    }

    public void clickHead(View v){
        final Dialog dialog=new Dialog(this, R.style.DialogCustom);
        View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_select_head_image, null);
        TextView photoTv = (TextView) contentView.findViewById(R.id.photoTv);
        TextView albumTv = (TextView) contentView.findViewById(R.id.albumTv);
        photoTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The capture goes to a new file named by the current time in milliseconds, in
                    // the app's external pictures folder. The file is created first and its Uri
                    // kept in photoUri for onActivityResult. Any exception is printed, and the
                    // dialog still closes.
                    final Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                    File outputImage = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), System.currentTimeMillis() + ".jpg");
                    if (!outputImage.exists()) {
                        outputImage.createNewFile();
                    }
                    photoUri = Uri.fromFile(outputImage);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                    startActivityForResult(intent, REQUEST_PHOTO);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }
        });
        albumTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a single-photo gallery pick with request code 200. The result arrives in
                // PhotoPickCallback.
                GalleryFinal.openGallerySingle(200,new PhotoPickCallback());
                dialog.dismiss();
            }
        });
        dialog.setContentView(contentView);
        dialog.show();
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        // Centres the dialog and adds 20 pixels of padding on the left and right.
        window.getDecorView().setPadding(20, 0, 20, 0);
    }

    public void clickSex(View v){
        sexDialog=new WheelPickerDialog(this,new String[]{"男","女","不限"},
                new WheelPickerDialog.OnWheelSelectListener() {
                    @Override
                    public void onSelected(String item) {
                        sexTv.setText(item);
                        sexDialog.dismiss();
                    }
                });
        // Preselects the wheel from the current text. Any non-empty text other than 男 or 女 selects
        // 不限, and empty text leaves the dialog's own default.
        if(!TextUtils.isEmpty(sexTv.getText().toString())){
            if(sexTv.getText().toString().equals("男")){
                sexDialog.setSelection("男");
            }else if(sexTv.getText().toString().equals("女")){
                sexDialog.setSelection("女");
            }else if(sexTv.getText().toString().equals("不限")){
                sexDialog.setSelection("不限");
            }else
                sexDialog.setSelection("不限");
        }
        sexDialog.show();
    }

    /**
     * Maps 男 to 0 and 女 to 1. Every other string, including 不限 and empty text, maps to 2, so 女 is
     * sent as sex "1".
     */
    private int sexToIndex(String sex){
        if(sex.equals("男")){
            return 0;
        }else if(sex.equals("女")){
            return 1;
        }else{
            return 2;
        }
    }

    public void clickBirthday(View v){
        // The birthday text has the form Y年M月D日. Each part is the substring between markers: the
        // year before 年, the month between 年 and 月, and the day between 月 and 日.
        String year= "";
        String month = "";
        String day = "";
        String birthday=birthdayTv.getText().toString();

        if(!TextUtils.isEmpty(birthday)){
            year=birthday.substring(0,birthday.indexOf("年"));
            month=birthday.substring(birthday.indexOf("年")+1,birthday.indexOf("月"));
            day=birthday.substring(birthday.indexOf("月")+1,birthday.indexOf("日"));
        }

        birthdayDialog=new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(int year, int month, int day) {
                // A date that DateChecker.isTodayOrLater reports as true is refused with a toast,
                // and the dialog stays open. Only an accepted date closes it.
                if(DateChecker.isTodayOrLater(String.valueOf(year),String.valueOf(month),String.valueOf(day))){
                    CommonUtils.showToast(MyInfoActivity.this,"不能选择将来日期或当天日期");
                }else{
                    birthdayTv.setText(year+"年"+month+"月"+day+"日");
                    birthdayDialog.dismiss();
                }
            }
        });
        if(!TextUtils.isEmpty(year)){
            // setDate is given the month minus one, so a stored month of 5 is passed as 4. The
            // date is set only when the field already had text.
            birthdayDialog.setDate(Integer.parseInt(year),Integer.parseInt(month)-1,Integer.parseInt(day));
        }
        birthdayDialog.show();

    }

    public void clickRole(View v){
        Intent intent=new Intent();
        // Passes the role name currently shown under "dictName". The chosen name and code come
        // back in onActivityResult.
        intent.putExtra("dictName",roleTv.getText().toString().trim());
        intent.setClassName(getPackageName(),RoleActivity.class.getName());
        startActivityForResult(intent,REQUEST_ROLE);
    }

    public void clickSynopsis(View v){
        Intent intent=new Intent();
        Bundle bundle=new Bundle();
        // The whole account reply is serialised into the intent. Before the first reply arrives,
        // accountInfo is still null.
        bundle.putSerializable("accountInfo", accountInfo);
        intent.putExtras(bundle);
        intent.setClassName(getPackageName(), SynopsisActivity.class.getName());
        startActivityForResult(intent, REQUEST_SYNOPSIS);
    }

    public void clickAccountSafe(View v){
        Intent intent=new Intent();
        intent.setClassName(getPackageName(), AccountSafeActivity.class.getName());
        startActivity(intent);
    }

    public void clickCertification(View v){
        Intent intent=new Intent();
        // Passes the current certifyCode. The code returned under REQUEST_CERTIFICATE replaces it.
        intent.putExtra("certifyCode",certifyCode);
        intent.setClassName(getPackageName(), CertificationActivity.class.getName());
        startActivityForResult(intent, REQUEST_CERTIFICATE);
    }

    public void clickCompany(View v){

    }


    @Override
    public void onTitleItemClick(int pos) {
        switch (pos){
            case LEFT_FIRST:
                finish();
                break;
            case RIGHT_SECOND:
                submitUpdate();
                break;
            default:
                break;
        }
    }

    /**
     * 提交更新
     */
    private void submitUpdate(){
        // Checks run in order: network, then a non-empty nickname, and only then is the loading
        // dialog shown.
        if(!NetworkUtils.isNetworkAvailable(this)){
            CommonUtils.showToast(this,"网络连接失败");
            return;
        }

        if(TextUtils.isEmpty(nicknameEt.getText().toString().trim())){
            CommonUtils.showToast(this,"昵称不能为空");
            return;
        }

        showLoading();
        // A pending photo means uploading first. The update is then posted later from the
        // handler's message 1 with the new URL.
        if(!TextUtils.isEmpty(photoPath)){
            List<String> photoPaths=new ArrayList<>();
            photoPaths.add(photoPath);
            uploadPhotos(photoPaths);
        }else{
            MyInfoEvent.UpdateAccountEvent event=new MyInfoEvent.UpdateAccountEvent();
            event.token = AppHelper.getToken(this);
            // lPhoto is set only once a remote photo URL is known from the last load or upload.
            if(!TextUtils.isEmpty(photoUrl)){
                event.lPhoto = photoUrl;
            }
            event.nickName = nicknameEt.getText().toString().trim();
            event.realName = nameEt.getText().toString().trim();
            event.sex = String.valueOf(sexToIndex(sexTv.getText().toString().trim()));
            event.birthday = birthdayTv.getText().toString().trim();
            event.work=workCode;
            EventBus.getDefault().post(event);
        }

    }

    /**
     * Deletes the compressed temp file and clears photoPath, so the next save does not upload the
     * same photo again.
     */
    private void deleteTempPhoto(){
        if(!TextUtils.isEmpty(photoPath)){
            File photoFile=new File(photoPath);
            if(photoFile.exists()){
                photoFile.delete();
            }
            photoPath=null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_PHOTO:
                // The camera wrote to photoUri. Only the compressed copy at photoPath is kept, and
                // the raw capture is deleted. A cancelled camera leaves the pending photo as it was.
                if(photoUri!=null){
                    if(resultCode==RESULT_OK){
                        //返回时加载拍照的那张照片
                        photoPath=ImageCompressor.compressImage(photoUri.getPath(),240,400);
                        // The preview is loaded from the compressed local file, not from a remote
                        // URL.
                        loadHead(photoPath);
                    }

                    File currentFile=new File(photoUri.getPath());
                    if(currentFile.exists()){
                        currentFile.delete();
                    }
                }

                break;
            case REQUEST_CERTIFICATE:
                //从资质认证页面返回
                if(resultCode==RESULT_OK){
                    if(data!=null){
                        // The certification screen returns a new code, and the status text is
                        // recomputed from it.
                        certifyCode=data.getStringExtra("certifyCode");
                        realNameState.setText(AppHelper.getCertifyStatusText(certifyCode));
                    }
                }
                break;
            case REQUEST_ROLE:
                //从选择角色返回
                if(resultCode==RESULT_OK){
                    if(data!=null){
                        roleTv.setText(data.getStringExtra("dictName"));
                        // The role name and its code both come from the same result, so the label
                        // and workCode stay paired.
                        workCode=data.getStringExtra("dictCode");
                    }
                }
                break;
            case REQUEST_SYNOPSIS:
                if(resultCode==RESULT_OK){
                    // After the synopsis is saved, the whole profile is reloaded. The reply
                    // overwrites every field, including edits not yet saved.
                    requestAccountInfo();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 上传图片
     *
     */
    private void uploadPhotos(List<String> photoPaths) {
        // Upload results are passed through handler, which was created with the activity, so the
        // update and any view work run on that handler's thread.
        FileUploader uploader = new FileUploader();
        uploader.uploadImages(photoPaths, new FileUploader.UploadImageCallback() {
            @Override
            public void onSuccess(Call call, String response) {
                try {
                    // The temp photo is deleted before the reply is parsed. message 1 carries the
                    // first entry of data.pics as a string.
                    deleteTempPhoto();
                    Message msg = new Message();
                    JSONObject json = new JSONObject(response);
                    msg.obj = json.optJSONObject("data").optJSONArray("pics").get(0).toString();
                    msg.what = 1;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    hideLoading();
                    handler.sendEmptyMessage(2);
                }
            }

            @Override
            public void onError(Exception e) {
                // Upload errors keep photoPath, so the next save tries the upload again.
                handler.sendEmptyMessage(2);
            }
        });
    }

    private final ActivityHandler handler=new ActivityHandler(this);
    /**
     * A static class holding only a WeakReference does not keep the activity alive. Messages that
     * arrive after the activity has gone are dropped by the null check.
     */
    private static class ActivityHandler extends Handler {

        private final WeakReference<MyInfoActivity> activityRef;

        public ActivityHandler(MyInfoActivity activity) {
            activityRef = new WeakReference<MyInfoActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            MyInfoActivity activity = activityRef.get();
            if (activity != null) {
                switch (msg.what) {
                    case 1:
                        // Builds the same update as submitUpdate's direct branch, but with the
                        // uploaded URL. That URL is also stored in photoUrl for later saves.
                        MyInfoEvent.UpdateAccountEvent event=new MyInfoEvent.UpdateAccountEvent();
                        activity.photoUrl= (String) msg.obj;
                        event.token = AppHelper.getToken(activity);
                        event.lPhoto = activity.photoUrl;
                        event.nickName = activity.nicknameEt.getText().toString().trim();
                        event.realName = activity.nameEt.getText().toString().trim();
                        event.sex = String.valueOf(activity.sexToIndex(activity.sexTv.getText().toString().trim()));
                        event.birthday = activity.birthdayTv.getText().toString().trim();
                        event.work=activity.workCode;
                        EventBus.getDefault().post(event);
                        break;
                    case 2:
                        activity.hideLoading();
                        CommonUtils.showToast(activity, "图片上传失败");
                        break;
                    default:
                        break;
                }
            }
        }
    }


    /**
     * 根据上传图片path加载图片
     */
    private void loadHead(String headPath){
        // The image goes into a SimpleTarget, whose drawable is set on headImage. default_head is
        // shown while the image loads.
        Glide.with(this).load(headPath).placeholder(R.mipmap.default_head).into(new SimpleTarget<com.bumptech.glide.load.resource.drawable.GlideDrawable>() {
            @Override
            public void onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource,
                          com.bumptech.glide.request.animation.GlideAnimation<? super com.bumptech.glide.load.resource.drawable.GlideDrawable> glideAnimation) {
                headImage.setImageDrawable(resource);
            }
        });
    }

    /**
     * Stores the reply for the synopsis screen. photoUrl is set from lPhoto so a save without a
     * new photo sends the same URL back.
     */
    public void onEventMainThread(MyInfoEvent.GetAccountInfoSucEvent event){
        hideLoading();
        accountInfo=event;
        loadHead(event.lPhoto);
        photoUrl=event.lPhoto;
        nicknameEt.setText(event.nickName);
        nameEt.setText(event.realName);
        sexTv.setText(CommonUtils.getGenderName(event.sex));
        birthdayTv.setText(event.birthday);
        certifyCode=event.certifyCode;
        workCode=event.work;
        roleTv.setText(AppHelper.findDictNameByCode(event.work));
        realNameState.setText(AppHelper.getCertifyStatusText(event.certifyCode));
    }

    public void onEventMainThread(MyInfoEvent.GetAccountInfoFailEvent event){
        hideLoading();
        CommonUtils.showToast(this,"获取个人信息失败");
    }

    public void onEventMainThread(MyInfoEvent.UpdateAccountSucEvent event){
        hideLoading();
        CommonUtils.showToast(this,"更新成功");
    }

    public void onEventMainThread(MyInfoEvent.UpdateAccountFailEvent event){
        hideLoading();
        CommonUtils.showToast(this,"更新失败");
    }

    @Override
    protected void onDestroy() {
        // Pending handler messages are removed first. The temp photo is deleted last, so an
        // unsaved pick leaves no file behind.
        if(handler!=null)
            handler.removeCallbacksAndMessages(null);
        super.onDestroy();
        deleteTempPhoto();
    }

    /**
     * Handles the gallery result. Any earlier pending photo is deleted, and the first pick is
     * compressed into photoPath. The preview loads the original picked path, not the compressed
     * copy.
     */
    class PhotoPickCallback implements GalleryFinal.OnHanlderResultCallback {

        @Override
        public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> photoList) {
            deleteTempPhoto();
            photoPath=ImageCompressor.compressImage(photoList.get(0).getPhotoPath(),240,400);
            loadHead(photoList.get(0).getPhotoPath());
        }

        @Override
        public void onHanlderFailure(int i, String s) {

        }
    }



}

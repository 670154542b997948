/*
 * Runs an exam sign-up form that validates the entered details, uploads the chosen ID photo,
 * submits the registration and then takes payment through Alipay or WeChat. A pay button records
 * payType and calls checkAndUploadPhoto. That method uploads picPath, and the upload result
 * reaches the Handler as MSG_UPLOAD_OK, which posts ExamSignUpEvent. The ExamSignUpSucEvent reply
 * supplies orderNo and triggers startPay. Alipay results return to the Handler through
 * AlipayHelper, and WeChat results arrive as a broadcast turned into message 2; either success
 * opens the result screen and finishes this one. Photo picking goes through TakePhotoHelper, whose
 * callbacks compress the image and report to the same Handler.
 */
package com.beldatec.android.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jph.takephoto.app.TakePhoto;
import com.jph.takephoto.compress.CompressConfig;
import com.jph.takephoto.compress.CompressImage;
import com.jph.takephoto.compress.CompressImageImpl;
import com.jph.takephoto.model.InvokeParam;
import com.jph.takephoto.model.TContextWrap;
import com.jph.takephoto.model.TImage;
import com.jph.takephoto.model.TResult;
import com.jph.takephoto.permission.InvokeListener;
import com.jph.takephoto.permission.PermissionManager;
import com.beldatec.R;
import com.beldatec.android.bean.Dictionarie;
import com.beldatec.android.bean.TopicRegister;
import com.beldatec.android.data.AppHelper;
import com.beldatec.android.event.ExamSignUpEvent;
import com.beldatec.android.event.ReqDictionariesEvent;
import com.beldatec.android.photo.TakePhotoHelper;
import com.beldatec.android.pay.AlipayHelper;
import com.beldatec.android.pay.alipay.AlipayResult;
import com.beldatec.android.pay.WxPayHelper;
import com.beldatec.android.network.FileUploader;
import com.beldatec.android.ui.dialog.WheelPickerDialog;
import com.beldatec.android.ui.view.TitleLayout;
import com.beldatec.android.util.OrderUtils;
import com.beldatec.android.util.CommonUtils;
import com.beldatec.android.util.Logger;
import com.beldatec.android.util.NetworkUtils;
import com.beldatec.wxapi.WXPayEntryActivity;

import okhttp3.Call;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ExamSignUpActivity extends ZBaseActivity implements TakePhoto.TakeResultListener, InvokeListener {

    private static final String TAG = "ExamSignUpActivity";
    private TitleLayout titleLayout;
    private EditText nameEdit;
    private TextView typeText;
    private EditText idCardEdit;
    private EditText phoneEdit;
    private EditText addressEdit;
    private TextView uploadPhotoText;
    private TextView moneyText;
    private TextView protocolText;
    /**
     * Rebuilt on every showDictPicker call; kept as a field so the selection listener can dismiss
     * the dialog it belongs to.
     */
    private WheelPickerDialog dictPicker;
    private TakePhotoHelper takePhotoHelper;
    /**
     * Saved when the permission check answers WAIT, so onRequestPermissionsResult can resume the
     * same photo request afterwards.
     */
    private InvokeParam pendingInvokeParam;
    /**
     * Price of the selected category, copied from its dictValue; empty until a category is picked,
     * then sent as amt, used in the order and passed to the result screen.
     */
    private String amount = "";
    /**
     * Local path of the last compressed photo; while empty, checkAndUploadPhoto refuses to
     * continue.
     */
    private String picPath = "";
    /**
     * Registration categories; replaced by loadDictionaries and again when ReqDictionariesSucEvent
     * arrives, and may be null or empty before then.
     */
    private List<Dictionarie> dictionaries = new ArrayList<>();
    /**
     * Code of the picked category, sent as regType; stays null until the picker sets it.
     */
    private String dictCode;
    private AlipayHelper alipayHelper;
    private WxPayHelper wxPayHelper;
    /**
     * Order number from ExamSignUpSucEvent; startPay reads it, so it must be set before that call.
     */
    private String orderNo;
    /**
     * "0" for Alipay, "1" for WeChat; set by the pay button before validation, sent with the
     * registration and used again to choose the payment branch.
     */
    private String payType;

    /**
     * Message codes for upload and compression results, handled in the same switch as the two
     * payment-result codes.
     */
    private static final int MSG_UPLOAD_OK = 10;
    private static final int MSG_UPLOAD_FAIL = 11;
    private static final int MSG_COMPRESS_OK = 12;
    private static final int MSG_COMPRESS_FAIL = 13;

    /**
     * Static, so the uploaded URL belongs to the class rather than one screen instance; cleared
     * when a different compressed photo is chosen and sent as register.photo.
     */
    private static String uploadedPicUrl = "";

    /**
     * Finishes 1500 ms later through the handler so the result activity can start first; onDestroy
     * removes this callback if the screen goes away sooner.
     */
    private void finishDelayed() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 1500);
    }

    private void startResultActivity() {
        Intent intent = new Intent(ExamSignUpActivity.this, ExamSignUpResultActivity.class);
        // ExamSignUpResultActivity reads this "money" extra to show the paid amount.
        intent.putExtra("money", amount);
        startActivity(intent);
        finishDelayed();
    }

    /**
     * Built while the activity is constructed, so it runs on the main thread; payment, upload and
     * compression callbacks all route through it before touching views.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case AlipayHelper.SDK_PAY_FLAG: // 支付宝支付结果
                    hideLoading();
                    AlipayResult payResult = new AlipayResult((String) msg.obj);
                    payResult.parse();
                    // 判断resultStatus 为9000则代表支付成功
                    String resultStatus = payResult.getResultStatus();
                    if (TextUtils.equals(resultStatus, "9000")) {
                        startResultActivity();
                        Logger.d(TAG, "Alipay success");
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        // A pending result is treated like success here: the user still moves on
                        // to the result screen.
                        startResultActivity();
                        // 支付结果未知
                        Logger.d(TAG, "支付结果确认中");
                    } else {
                        CommonUtils.showToast(ExamSignUpActivity.this, "支付失败");
                        Logger.d(TAG, "Alipay fail");
                    }
                    break;
                case 2: // 微信支付结果
                    hideLoading();
                    //如果result为0，那么就返回成功。
                    if (TextUtils.equals((String) msg.obj, "0")) {
                        startResultActivity();
                        Logger.d(TAG, "WxPay success");
                    } else {
                        CommonUtils.showToast(ExamSignUpActivity.this, "支付失败");
                    }
                    break;
                case MSG_UPLOAD_OK:
                    // Loading stays visible after a successful upload; the sign-up failure reply
                    // or the payment result hides it later.
                    CommonUtils.showToast(ExamSignUpActivity.this, "上传照片成功");
                    uploadedPicUrl = (String) msg.obj;
                    sendExamSignUpEvent();
                    break;
                case MSG_UPLOAD_FAIL:
                    hideLoading();
                    CommonUtils.showToast(ExamSignUpActivity.this, "上传照片失败");
                    break;
                case MSG_COMPRESS_OK:
                    if (msg.obj == null) {
                        Logger.d(TAG, "compress pic msg.obj == null");
                        return;
                    }
                    // Only the first compressed image is used.
                    ArrayList<TImage> images = (ArrayList<TImage>) msg.obj;
                    String tempPicPath = images.get(0).getCompressPath();
                    Logger.d(TAG, "compress pic tempPicPath = " + tempPicPath);
                    // A new path invalidates any cached upload URL, while re-picking the same
                    // compressed path keeps it.
                    if(!TextUtils.equals(picPath, tempPicPath)) {
                        picPath = tempPicPath;
                        uploadedPicUrl = "";
                    }
                    // Marks the photo as chosen; the actual upload waits until a pay button is
                    // pressed.
                    uploadPhotoText.setText("上传证件照片(已选择)");
                    break;
                case MSG_COMPRESS_FAIL:
                    Toast.makeText(ExamSignUpActivity.this, "图片压缩失败", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * Turns the WeChat result broadcast into handler message 2 carrying errCode, so both payment
     * paths end in handleMessage.
     */
    private BroadcastReceiver wxResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(TextUtils.equals(intent.getAction(), WXPayEntryActivity.ACTION_WX_RESULT)){
                Message msg = new Message();
                msg.what = 2;
                msg.obj = intent.getStringExtra("errCode");
                handler.sendMessage(msg);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam_sign_up);
        titleLayout = (TitleLayout) findViewById(R.id.titleLayout);
        titleLayout.setMiddleText("报名");
        titleLayout.setOnTitleClickListener(new TitleLayout.OnTitleClickListener() {
            @Override
            public void onTitleItemClick(int id) {
                finish();
            }
        });

        nameEdit = (EditText) findViewById(R.id.nameEt);
        typeText = (TextView) findViewById(R.id.typeEt);
        idCardEdit = (EditText) findViewById(R.id.numberEt);
        phoneEdit = (EditText) findViewById(R.id.phoneEt);
        addressEdit = (EditText) findViewById(R.id.addressEt);
        uploadPhotoText = (TextView) findViewById(R.id.uploadPhotoTv);
        moneyText = (TextView) findViewById(R.id.moneyTv);
        protocolText = (TextView) findViewById(R.id.protocolTv);

        typeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDictPicker();
            }
        });

        uploadPhotoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                takePhotoHelper.selectPhoto(TakePhotoHelper.FROM_GALLERY);
            }
        });

        protocolText.setText(Html.fromHtml("同意" + "<font color='#66CCCC'>" + "《服务协议》" + "</font>"));
        protocolText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openServiceAgreement();
            }
        });

        // Fills the category list now or starts a fetch whose reply reloads it.
        loadDictionaries();

        // The handler is passed so the Alipay result comes back as an SDK_PAY_FLAG message.
        alipayHelper = new AlipayHelper(ExamSignUpActivity.this, handler);
        wxPayHelper = new WxPayHelper(this);

        takePhotoHelper = new TakePhotoHelper(this, this, this);
        // Forwards the saved state so the photo helper can restore what it wrote in
        // onSaveInstanceState.
        takePhotoHelper.onCreate(savedInstanceState);

        //微信支付结果广播
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WXPayEntryActivity.ACTION_WX_RESULT);
        // Registered for the activity's lifetime; onDestroy unregisters it.
        registerReceiver(wxResultReceiver, intentFilter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding the gallery result lets the photo helper call takeSuccess, takeFail or
        // takeCancel.
        takePhotoHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        takePhotoHelper.onSaveInstanceState(outState);
    }

    /**
     * Reads the cached categories first; only when none are cached and the network is up does it
     * post a request, handled by the ReqDictionariesSucEvent subscriber. When offline, the list
     * stays empty and the picker does nothing.
     */
    private void loadDictionaries() {
        dictionaries = AppHelper.loadAllDictionaries();
        if (dictionaries == null || dictionaries.size() <= 0) {
            if (NetworkUtils.isNetworkAvailable(this)) {
                ReqDictionariesEvent event = new ReqDictionariesEvent();
                EventBus.getDefault().post(event);
            } else {
                CommonUtils.showToast(this, "网络连接失败");
            }
        }
    }

    /**
     * 服务协议
     */
    private void openServiceAgreement() {
        Intent intent = new Intent(ExamSignUpActivity.this, WebViewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("url", "http://api.service.example/contract4.html");
        bundle.putString("title", "服务协议");
        intent.putExtra("bundle", bundle);
        startActivity(intent);
    }

    /**
     * Both pay entry points only record payType and then run the same validation and upload.
     */
    public void alipay(View view) {
        payType = "0";
        checkAndUploadPhoto();
    }

    public void wechatPay(View view) {
        payType = "1";
        checkAndUploadPhoto();
    }

    /**
     * 报名分类
     */
    private void showDictPicker() {
        // Nothing opens until categories have loaded.
        if (dictionaries == null || dictionaries.size() <= 0) {
            return;
        }
        String[] datas = new String[dictionaries.size()];
        for (int i = 0; i < dictionaries.size(); i++) {
            // The wheel shows names only, so code and price are looked up by name when one is
            // chosen.
            datas[i] = dictionaries.get(i).dictName;
        }
        dictPicker = new WheelPickerDialog(this, datas, new WheelPickerDialog.OnWheelSelectListener() {
            @Override
            public void onSelected(String wheelText) {
                typeText.setText(wheelText);
                // Every entry with a matching name overwrites dictCode and amount, so with
                // duplicate names the last one wins.
                for (Dictionarie dictionarie : dictionaries) {
                    if (TextUtils.equals(dictionarie.dictName, wheelText)) {
                        dictCode = dictionarie.dictCode;
                        amount = dictionarie.dictValue;
                        moneyText.setText("人民币：" + amount + "元");
                    }
                }
                dictPicker.dismiss();
            }
        });
        // Preselects the current category so reopening the picker starts where the user left off.
        dictPicker.setSelection(typeText.getText().toString().trim());
        dictPicker.show();
    }

    /**
     * 上传证件照片
     */
    private void uploadPic(final List<String> pics) {
        FileUploader fileUploader = new FileUploader();
        fileUploader.uploadImages(pics, new FileUploader.UploadImageCallback() {
            @Override
            public void onSuccess(Call httpCall, String response) {
                try {
                    Log.d(TAG, "upLoadPic success.------------------- \n response = " + response);
                    // Expects the response's data.pics array and takes its first element; a
                    // missing key leads to a call on null and an empty array throws, and both land
                    // in the catch.
                    uploadedPicUrl = new JSONObject(response).optJSONObject("data").optJSONArray("pics").get(0).toString();
                    Message msg = new Message();
                    msg.what = MSG_UPLOAD_OK;
                    msg.obj = new JSONObject(response).optJSONObject("data").optJSONArray("pics").get(0).toString();
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    // On a parse failure, loading is hidden and no toast or handler message is
                    // sent.
                    hideLoading();
                }
            }

            @Override
            public void onError(Exception error) {
                // Upload errors go through the handler so the failure toast and hideLoading run on
                // the main thread.
                handler.sendEmptyMessage(MSG_UPLOAD_FAIL);
            }
        });
    }

    /**
     * 校验报名信息并上传证件照片
     */
    public void checkAndUploadPhoto() {
        // All five fields must be non-empty after trimming, so spaces alone count as missing;
        // typeText is filled only by the picker.
        if (TextUtils.isEmpty(nameEdit.getText().toString().trim())
                || TextUtils.isEmpty(typeText.getText().toString().trim())
                || TextUtils.isEmpty(idCardEdit.getText().toString().trim())
                || TextUtils.isEmpty(phoneEdit.getText().toString().trim())
                || TextUtils.isEmpty(addressEdit.getText().toString().trim())) {
            CommonUtils.showToast(this, "请完善信息");
            return;
        }

        if (TextUtils.isEmpty(picPath)) {
            CommonUtils.showToast(this, "请选择证件照片");
            return;
        }

        // Loading is shown here and hidden only by an upload failure, a sign-up failure or a
        // payment result.
        if (NetworkUtils.isNetworkAvailable(this)) {
            showLoading();
            List<String> picPaths = new ArrayList<>();
            picPaths.add(picPath);
            Logger.d(TAG, "picPath = " + picPath);
            uploadPic(picPaths);
        } else {
            CommonUtils.showToast(this, "网络连接失败");
        }
    }

    /**
     * 事件发送
     */
    private void sendExamSignUpEvent() {
        // Builds the registration from the trimmed form fields, the picker's dictCode and amount,
        // the uploaded photo URL and the chosen payType; the reply arrives as ExamSignUpSucEvent
        // or ExamSignUpFailEvent.
        Logger.d(TAG, "sendExamSignUpEvent");
        ExamSignUpEvent event = new ExamSignUpEvent();
        event.token = AppHelper.getToken(this);
        TopicRegister register = new TopicRegister();
        register.name = nameEdit.getText().toString().trim();
        register.regType = dictCode;
        register.idcardNo = idCardEdit.getText().toString().trim();
        register.mobile = phoneEdit.getText().toString().trim();
        register.address = addressEdit.getText().toString().trim();
        register.photo = uploadedPicUrl;
        register.targetMobile = "";
        register.amt = amount;
        register.payType = payType;
        event.register = register;
        EventBus.getDefault().post(event);
    }

    private void startPay() {
        Logger.d(TAG, "startPay");
        if (TextUtils.equals(payType, "0")) { //支付宝支付
            // Order parameters use the name, category text, amount, the order number prefixed with
            // "r" and a server notify address.
            String orderParams = OrderUtils.buildOrderParams(nameEdit.getText().toString().trim()
                    , typeText.getText().toString().trim(), amount, "r" + orderNo
                    , "http://api.service.example/mobile/topic/notify");
            // The result returns to the handler as an SDK_PAY_FLAG message.
            alipayHelper.pay(orderParams);
            Logger.d(TAG, "支付宝支付");
        } else if (TextUtils.equals(payType, "1")) { //微信支付
            // WeChat needs a prepay id first; the reply event carries it to wxPayHelper.pay, and
            // the final result comes back by broadcast.
            ExamSignUpEvent.GetWXPartnerIdEvent event = new ExamSignUpEvent.GetWXPartnerIdEvent();
            event.token = AppHelper.getToken(this);
            event.orderNo = orderNo;
            event.amt = amount;
            event.stype = "4";
            EventBus.getDefault().post(event);
        }
    }

    @Override
    protected void onDestroy() {
        hideLoading();
        // Drops queued results and the delayed finish so none run after destruction.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if(wxResultReceiver != null) {
            // Pairs with registerReceiver in onCreate.
            unregisterReceiver(wxResultReceiver);
        }
        super.onDestroy();
    }

    //拍照成功回调
    @Override
    public void takeSuccess(TResult result) {
        Logger.d(TAG, "result = " + result.getImages());
        // Compresses to at most 50 * 1024 = 51200 in size and 800 px before the photo is stored as
        // picPath.
        CompressConfig config = new CompressConfig.Builder()
                .setMaxSize(50 * 1024)
                .setMaxPixel(800)
                .create();
        CompressImageImpl.of(this, config, result.getImages(), new CompressImage.CompressListener() {
            @Override
            public void onCompressSuccess(ArrayList<TImage> images) {
                // Compression results are posted to the handler so picPath and the label change on
                // the main thread.
                Message.obtain(handler, MSG_COMPRESS_OK, images).sendToTarget();
            }

            @Override
            public void onCompressFailed(ArrayList<TImage> images, String msg) {
                Message.obtain(handler, MSG_COMPRESS_FAIL, images).sendToTarget();
            }
        }).compress();
    }

    //拍照失败回调
    @Override
    public void takeFail(TResult result, String msg) {
        Logger.d(TAG, "msg = " + msg);
    }

    //拍照取消回调
    @Override
    public void takeCancel() {
        Logger.d(TAG, "cancel");
    }

    @Override
    public PermissionManager.TPermissionType invoke(InvokeParam invokeParam) {
        // WAIT means a permission request is in progress, so the parameter is kept to resume once
        // the user answers.
        PermissionManager.TPermissionType type = PermissionManager.checkPermission(TContextWrap.of(this), invokeParam.getMethod());
        if (PermissionManager.TPermissionType.WAIT.equals(type)) {
            this.pendingInvokeParam = invokeParam;
        }
        return type;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionManager.TPermissionType type = PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the saved request back so an approved permission lets the photo action continue.
        PermissionManager.handlePermissionsResult(this, type, pendingInvokeParam, this);
    }

    public void onEventMainThread(ExamSignUpEvent.GetWXPartnerIdSucEvent event) {
        hideLoading();
        // The prepay id from the server starts the WeChat client; its result arrives through
        // wxResultReceiver.
        wxPayHelper.pay(event.prepay_id);
    }

    public void onEventMainThread(ExamSignUpEvent.GetWXPartnerIdFailEvent event) {
        hideLoading();
        CommonUtils.showToast(this, event.res_msg);
    }

    public void onEventMainThread(ReqDictionariesEvent.ReqDictionariesSucEvent event) {
        // Reloads from the cache that the request just filled.
        dictionaries = AppHelper.loadAllDictionaries();
    }

    public void onEventMainThread(ExamSignUpEvent.ExamSignUpSucEvent event) {
        Logger.d(TAG, "ExamSignUpSucEvent");
        CommonUtils.showToast(this, "提交任务成功，开始支付");
        // Loading is still shown here; the payment result or the WeChat prepay reply hides it.
        orderNo = event.ordersNum;
        startPay();
    }

    public void onEventMainThread(ExamSignUpEvent.ExamSignUpFailEvent event) {
        Logger.d(TAG, "ExamSignUpFailEvent msg = " + event.res_msg);
        hideLoading();
        CommonUtils.showToast(this, event.res_msg);
    }
}

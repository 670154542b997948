/*
 * Runs a three-page form for publishing a task, then pays for it. The first page takes the name,
 * industry, occupation and description. The second takes the dates, address, validity and
 * headcount. The third takes the price and the payment method. All server work is posted on
 * EventBus as SendTaskEvent requests, and the onEventMainThread handlers receive the replies,
 * dismiss the loading dialog and update the form. Startup posts the dictionary and balance
 * requests; when the dictionaries arrive, a new task gets defaults, while a draft id triggers a
 * detail request that fillTaskInfo applies. Submitting records payType and posts the built
 * TaskInfo; its success reply starts Alipay, WeChat or balance payment, and every result path ends
 * in onPayFinished.
 */
package com.beldatec.android.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.beldatec.R;
import com.beldatec.android.bean.User;
import com.beldatec.android.data.AppHelper;
import com.beldatec.android.data.dao.UserInfoDao;
import com.beldatec.android.event.MyAccountEvent;
import com.beldatec.android.event.SendTaskEvent;
import com.beldatec.android.pay.AlipayHelper;
import com.beldatec.android.pay.WxPayHelper;
import com.beldatec.android.pay.alipay.AlipayResult;
import com.beldatec.android.model.Dictionaries;
import com.beldatec.android.model.TaskInfo;
import com.beldatec.android.ui.dialog.ConfirmDialog;
import com.beldatec.android.ui.dialog.DatePickerDialog;
import com.beldatec.android.ui.dialog.WheelPickerDialog;
import com.beldatec.android.ui.fragment.LoadingDialogFragment;
import com.beldatec.android.ui.view.TitleLayout;
import com.beldatec.android.util.CommonUtils;
import com.beldatec.android.util.LocationHelper;
import com.beldatec.android.util.NetworkUtils;
import com.beldatec.android.util.OrderUtils;
import com.beldatec.wxapi.WXPayEntryActivity;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.List;

public class SendTaskActivity extends BaseActivity implements View.OnClickListener, TitleLayout.OnTitleClickListener {
    private TitleLayout titleLayout;
    /**
     * Holds the three form pages; child index 0, 1 and 2 corresponds to the title texts "1/3",
     * "2/3" and "3/3" set by the navigation methods.
     */
    private ViewFlipper vf;//2.3切换
    private EditText taskNameEdit;
    private TextView industryTv;
    private TextView occupationTv;
    private TextView sizeText;
    private ImageView voiceIcon;
    private EditText describeEdit;
    private CheckBox singleCheck;
    private CheckBox rangeCheck;
    private TextView startDateText;
    private TextView endDateText;
    private EditText addressEdit;
    private TextView validityText;
    private TextView requireText;
    private TextView balanceText;
    private EditText singlePriceEdit;
    private EditText startPriceEdit;
    private EditText endPriceEdit;
    private TextView priceText;
    private TextView payZfbText;
    private TextView balancePayText;

    /**
     * Null for a new task. It is filled from the intent, by fillTaskInfo, or by a successful draft
     * save, and buildTaskInfo always sends it as TaskInfo.id.
     */
    private String taskId;//草稿箱查看Detail传参

    //经纬度
    private double longitude;
    /**
     * Starts from LocationHelper.lastLocation, or 0 when there is none, and is later overwritten
     * by a draft's pointX/pointY or by the map page's result.
     */
    private double latitude;

    /**
     * Both lists stay null until GetBaseDataSucEvent arrives; the pickers and fillTaskInfo iterate
     * them, so they depend on that event having been handled first.
     */
    public List<Dictionaries> validityList;//有效期列表
    public List<Dictionaries> requireList;//人数列表
    /**
     * A new picker is built on every open; the field exists so the selection listener can dismiss
     * the instance it belongs to.
     */
    private WheelPickerDialog validityPicker;//有效期选择器
    private WheelPickerDialog requirePicker;//人数选择器

    /**
     * The text views show display names, while these fields hold the dictionary codes that
     * buildTaskInfo actually sends.
     */
    private String industryId;
    private String occupationId;
    private String validityCode;
    private String requireCode;

    private LoadingDialogFragment loadingDialog;//加载框
    private FragmentManager fragmentManager;

    private String lastState = "0";

    /**
     * Set from SendTaskSucEvent. While it is non-empty, submitTask skips creating another task and
     * re-runs payment for this id; onPayFinished clears it.
     */
    private String payTaskId;//付款成功后的taskId
    private AlipayHelper alipayHelper;
    private WxPayHelper wxPayHelper;

    /**
     * Request codes told apart in onActivityResult; REQUEST_PAY belongs to the balance payment
     * page.
     */
    public static final int REQUEST_INDUSTRY = 100;
    public static final int REQUEST_LOCATION = 101;
    public static final int REQUEST_JOB = 102;
    public static final int REQUEST_PAY = 103;

    /**
     * Stays -1 until submitTask records the chosen method: 0 is Alipay, 1 is WeChat and 2 is
     * balance. The SendTaskSucEvent handler dispatches on it.
     */
    private int payType = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_task);

        // Both fields must exist before initData, because requestBaseData immediately calls
        // showLoading, which uses them.
        fragmentManager = getSupportFragmentManager();
        loadingDialog = LoadingDialogFragment.newInstance();

        initViews();
        initData();
    }

    private void initViews(){
        titleLayout = (TitleLayout) findViewById(R.id.titleLayout);

        vf = (ViewFlipper) findViewById(R.id.vf);
        taskNameEdit = (EditText) findViewById(R.id.taskNameEt);
        industryTv = (TextView) findViewById(R.id.industryTypeTv);
        occupationTv = (TextView) findViewById(R.id.occupationsTypeTv);
        sizeText = (TextView) findViewById(R.id.sizeTv);
        voiceIcon = (ImageView) findViewById(R.id.voiceIv);
        describeEdit = (EditText) findViewById(R.id.taskDescribeEt);
        singleCheck = (CheckBox) findViewById(R.id.singleCb);
        rangeCheck = (CheckBox) findViewById(R.id.rangeCb);
        startDateText = (TextView) findViewById(R.id.startDateTv);
        endDateText = (TextView) findViewById(R.id.endDateTv);
        addressEdit = (EditText) findViewById(R.id.addressEt);
        validityText = (TextView) findViewById(R.id.validityPeriodTv);
        requireText = (TextView) findViewById(R.id.requireTv);
        balanceText = (TextView) findViewById(R.id.balanceTv);
        balancePayText = (TextView) findViewById(R.id.balancePayTv);
        singlePriceEdit = (EditText) findViewById(R.id.singlePriceEt);
        // Every price field gets its own watcher instance, which enforces the input format; only
        // the single and end fields also mirror their value into priceText.
        singlePriceEdit.addTextChangedListener(new PriceTextWatcher(singlePriceEdit));
        startPriceEdit = (EditText) findViewById(R.id.startPriceEt);
        startPriceEdit.addTextChangedListener(new PriceTextWatcher(startPriceEdit));
        endPriceEdit = (EditText) findViewById(R.id.endPriceEt);
        endPriceEdit.addTextChangedListener(new PriceTextWatcher(endPriceEdit));
        priceText = (TextView) findViewById(R.id.priceTv);
        payZfbText = (TextView) findViewById(R.id.payZFBTv);

        describeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The counter only displays the current length, so 37 characters show as "37/200";
                // nothing here cuts the text.
                sizeText.setText(s.length()+"/200");
            }
        });
        singleCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The listener acts only on the change to checked. Unchecking rangeCheck fires
                // that box's listener with false, which it ignores, so the two listeners never
                // call each other back and forth.
                if(isChecked){
                    rangeCheck.setChecked(false);
                    startPriceEdit.setEnabled(false);
                    endPriceEdit.setEnabled(false);
                    singlePriceEdit.setEnabled(true);
                }
            }
        });
        rangeCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    singleCheck.setChecked(false);
                    startPriceEdit.setEnabled(true);
                    endPriceEdit.setEnabled(true);
                    singlePriceEdit.setEnabled(false);
                }
            }
        });

        balancePayText.setOnClickListener(this);
        startDateText.setOnClickListener(this);
        endDateText.setOnClickListener(this);
        industryTv.setOnClickListener(this);
        occupationTv.setOnClickListener(this);
        rangeCheck.setOnClickListener(this);
        validityText.setOnClickListener(this);
        requireText.setOnClickListener(this);
        payZfbText.setOnClickListener(this);

        titleLayout.setOnTitleClickListener(this);
    }
    private void initData(){
        // With no last known fix, both coordinates stay 0 unless a draft or the map page supplies
        // them.
        longitude = LocationHelper.lastLocation == null ? 0 : LocationHelper.lastLocation.getLongitude();
        latitude = LocationHelper.lastLocation == null ? 0 : LocationHelper.lastLocation.getLatitude();

        // Posts the requests whose replies (GetBaseDataSucEvent, GetAmtSucEvent) decide whether
        // the form is filled with defaults or loaded from a draft.
        requestBaseData();//字典数据

        taskId = getIntent().getStringExtra("taskId");

        // Alipay results come back to payHandler as messages whose what equals
        // AlipayHelper.SDK_PAY_FLAG.
        alipayHelper = new AlipayHelper(this, payHandler);
        wxPayHelper = new WxPayHelper(this);

        IntentFilter wxFilter = new IntentFilter();
        wxFilter.addAction(WXPayEntryActivity.ACTION_WX_RESULT);
        // Registered for the whole life of the activity and unregistered in onDestroy.
        registerReceiver(wxResultReceiver, wxFilter);
    }
    /***********************************************获取/填充数据************************************************/
    private void fillTaskInfo(TaskInfo ti){
        // A non-null ti comes from the draft detail reply; a null ti falls through to the new-task
        // defaults below.
        if(ti != null) {
            taskId = ti.id;
            taskNameEdit.setText(ti.name);
            industryId = ti.indId;
            industryTv.setText(CommonUtils.getIndustryName(industryId));
            occupationId = ti.proId;
            occupationTv.setText(CommonUtils.getJobName(occupationId));
            describeEdit.setText(ti.descrption);
            // Only the part before the first space is kept, so a value of the form "Y-M-D time"
            // becomes "Y-M-D", the format pickDate splits on "-".
            if (!TextUtils.isEmpty(ti.bgnTm))
                startDateText.setText(ti.bgnTm.split(" ")[0]);
            if (!TextUtils.isEmpty(ti.endTm))
                endDateText.setText(ti.endTm.split(" ")[0]);
            addressEdit.setText(ti.workSite);
            // pointX carries latitude and pointY carries longitude, the same mapping buildTaskInfo
            // writes.
            if(!TextUtils.isEmpty(ti.pointX) && !TextUtils.isEmpty(ti.pointY)) {
                latitude = Float.parseFloat(ti.pointX);
                longitude = Float.parseFloat(ti.pointY);
            }
            validityCode = ti.taskValidate;
            // Reading validityList here is safe only because this method runs after
            // GetBaseDataSucEvent has filled the lists. If several entries share the code, the
            // last one wins; if none matches, the text stays unchanged.
            for(Dictionaries dictionaries : validityList){
                if(TextUtils.equals(dictionaries.dictCode, validityCode)){
                    validityText.setText(dictionaries.dictName);
                }
            }
            requireCode = ti.personFlag;
            for(Dictionaries dictionaries : requireList){
                if(TextUtils.equals(dictionaries.dictCode, requireCode)){
                    requireText.setText(dictionaries.dictName);
                }
            }
            // amtType "1" means a single price; any other value, including null, is treated as a
            // range.
            if (TextUtils.equals(ti.amtType, "1")) {
                singleCheck.setChecked(true);
                rangeCheck.setChecked(false);
                startPriceEdit.setEnabled(false);
                endPriceEdit.setEnabled(false);
                singlePriceEdit.setEnabled(true);
                // Amounts are stored in hundredths, so an amt of "1250" shows as 12.5.
                if(!TextUtils.isEmpty(ti.amt))
                    singlePriceEdit.setText("" + Float.parseFloat(ti.amt) / 100);
            } else {
                rangeCheck.setChecked(true);
                singleCheck.setChecked(false);
                startPriceEdit.setEnabled(true);
                endPriceEdit.setEnabled(true);
                singlePriceEdit.setEnabled(false);
                if(!TextUtils.isEmpty(ti.amt))
                    startPriceEdit.setText("" + Float.parseFloat(ti.amt) / 100);
                if(!TextUtils.isEmpty(ti.amtTo))
                    endPriceEdit.setText("" + Float.parseFloat(ti.amtTo) / 100);
            }
        }else{//新建任务
            // Repeats the defaults the GetBaseDataSucEvent handler also sets for a new task.
            if (!TextUtils.isEmpty(AppHelper.appLabel)) {
                addressEdit.setText(AppHelper.appLabel);
            }
            startDateText.setText(CommonUtils.getCurrentDate());
            endDateText.setText(CommonUtils.getDateOneWeekLater());
        }
    }
    private void requestTaskDetails(String taId){
        // When offline, only a toast is shown and no loading dialog is opened, so there is nothing
        // to dismiss.
        if(NetworkUtils.isNetworkAvailable(this)) {
            showLoading();

            SendTaskEvent.ReqTaskDetailsEvent event = new SendTaskEvent.ReqTaskDetailsEvent();
            event.token = AppHelper.getToken(this);
            event.taId = taId;
            EventBus.getDefault().post(event);
        }else{
            CommonUtils.showToast(this, "网络连接失败");
        }
    }
    /************************************************付款**********************************************************/
    private static class PayResultHandler extends Handler {
        /**
         * The weak reference keeps queued pay messages from holding a destroyed activity; when it
         * has been cleared, the message is dropped.
         */
        private final WeakReference<SendTaskActivity> activityRef;

        public PayResultHandler(SendTaskActivity activity) {
            activityRef = new WeakReference<SendTaskActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SendTaskActivity activity = activityRef.get();
            if (activity != null) {
                switch (msg.what) {
                    // The raw Alipay string is parsed for its status. "9000" reports success;
                    // "8000" shows a toast and passes "8000" on; any other value reports fail.
                    case AlipayHelper.SDK_PAY_FLAG:
                        String resultInfo = (String) msg.obj;
                        AlipayResult payResult = new AlipayResult(resultInfo);
                        payResult.parse();
                        String resultStatus = payResult.getResultStatus();
                        if (TextUtils.equals(resultStatus, "9000")) {
                            activity.onPayFinished("success");
                        } else {
                            if (TextUtils.equals(resultStatus, "8000")) {
                                CommonUtils.showToast(activity, "支付结果确认中");
                                activity.onPayFinished("8000");
                            } else {
                                // 其他值就可以判断为支付失败
                                activity.onPayFinished("fail");
                            }
                        }
                        break;
                    // what = 2 is the WeChat result that wxResultReceiver forwards; only an
                    // errCode of "0" counts as success, and a missing code counts as fail.
                    case 2://微信
                        String errCode = (String) msg.obj;
                        if (TextUtils.equals(errCode, "0")) {
                            activity.onPayFinished("success");
                        } else {
                            activity.onPayFinished("fail");
                        }
                        break;
                }
            }
        }
    }
    /**
     * 微信支付结果回调
     */
    private BroadcastReceiver wxResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Forwards the WeChat result through payHandler so both SDK paths reach onPayFinished
            // on the same route.
            if (TextUtils.equals(intent.getAction(), WXPayEntryActivity.ACTION_WX_RESULT)) {
                Message msg = new Message();
                msg.what = 2;
                msg.obj = intent.getStringExtra("errCode");
                payHandler.sendMessage(msg);
            }
        }
    };
    /**
     * The receiver above reads this field only inside onReceive, which runs after construction, so
     * its earlier declaration is not a problem.
     */
    private final PayResultHandler payHandler = new PayResultHandler(this);
    /**
     * Every outcome, including fail and "8000", opens the result page and finishes this screen, so
     * a failed payment cannot be retried from here.
     */
    private void onPayFinished(String result){
        Intent intent = new Intent();
        intent.putExtra("result", result);
        intent.putExtra("taskId", payTaskId);
        // A range task reports its upper bound, the same amount the three payment paths charge.
        if(singleCheck.isChecked()){
            intent.putExtra("money",singlePriceEdit.getText().toString().trim());
        }else{
            intent.putExtra("money",endPriceEdit.getText().toString().trim());
        }
        intent.setClassName(getPackageName(), PayResultActivity.class.getName());
        startActivity(intent);

        // Cleared so that no later submission on this instance reuses the paid id.
        payTaskId = "";
        finish();
    }

    private void showLoading(){
        // Any existing fragment with this tag is removed in the same transaction that shows the
        // dialog again, so repeated calls never stack two loading dialogs.
        Fragment prev = getSupportFragmentManager().findFragmentByTag("loadFragment");
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (prev != null) {
            transaction.remove(prev);
        }
        loadingDialog.show(transaction, "loadFragment");
    }
    private void dismissLoading(){
        // Exceptions from dismiss, for example when the dialog was never shown, are printed and
        // swallowed, so every reply handler can call this without checks.
        try{
            if(loadingDialog != null)
                loadingDialog.dismiss();
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    /**
     * 请求基础数据:有效期/人数
     */
    private void requestBaseData(){
        // The dictionary request is posted even when offline; only the balance request is gated on
        // the network and shows the loading dialog, which GetAmtSucEvent or GetAmtFailEvent
        // dismisses.
        SendTaskEvent.GetBaseDataEvent baseDataEvent = new SendTaskEvent.GetBaseDataEvent();
        EventBus.getDefault().post(baseDataEvent);

        if(NetworkUtils.isNetworkAvailable(this)) {
            showLoading();

            SendTaskEvent.GetAmtEvent event = new SendTaskEvent.GetAmtEvent();
            event.token = AppHelper.getToken(this);
            EventBus.getDefault().post(event);
        }else{
            CommonUtils.showToast(this, "网络连接失败");
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.balancePayTv:
                payByBalance();
                break;
            case R.id.startDateTv:
                pickDate(0);
                break;
            case R.id.endDateTv:
                pickDate(1);
                break;
            case R.id.occupationsTypeTv:
                openJobPage();
                break;
            case R.id.industryTypeTv:
                openIndustryPage();
                break;
            case R.id.validityPeriodTv:
                showValidityPicker();
                break;
            case R.id.requireTv:
                showRequirePicker();
                break;
            case R.id.payZFBTv:
                payAlipay();
                break;
        }
    }
    /**
     * 余额支付
     */
    private void payByBalance(){
        if(NetworkUtils.isNetworkAvailable(this)) {
            // Payment type 2 leads, once the task is submitted, to BalancePayActivity, whose
            // result arrives as REQUEST_PAY.
            submitTask(2);
        }else{
            CommonUtils.showToast(this, "网络连接失败");
        }
    }
    /********************************************************有效期等选择器**************************************************************/
    private void showValidityPicker() {
        // The wheel shows names in list order, and the selected name is mapped back to its code.
        // If names are duplicated, the last matching entry's code is taken.
        String[] validityStrings = new String[validityList.size()];
        for (int i = 0; i < validityList.size(); i++) {
            validityStrings[i] = validityList.get(i).dictName;
        }
        validityPicker = new WheelPickerDialog(this, validityStrings,
                new WheelPickerDialog.OnWheelSelectListener() {
                    @Override
                    public void onSelected(String value) {
                        validityText.setText(value);
                        for(Dictionaries dictionaries : validityList){
                            if(TextUtils.equals(dictionaries.dictName, value)){
                                validityCode = dictionaries.dictCode;
                            }
                        }
                        validityPicker.dismiss();
                    }
                }
        );

        // Preselects the wheel at the currently displayed name, so reopening the picker starts
        // where the user left it.
        validityPicker.setSelection(validityText.getText().toString().trim());
        validityPicker.show();
    }
    private void showRequirePicker() {
        String[] requireStrings = new String[requireList.size()];
        for (int i = 0; i < requireList.size(); i++) {
            requireStrings[i] = requireList.get(i).dictName;
        }
        requirePicker = new WheelPickerDialog(this, requireStrings,
                new WheelPickerDialog.OnWheelSelectListener() {
                    @Override
                    public void onSelected(String value) {
                        requireText.setText(value);
                        for(Dictionaries dictionaries : requireList){
                            if(TextUtils.equals(dictionaries.dictName, value)){
                                requireCode = dictionaries.dictCode;
                            }
                        }
                        requirePicker.dismiss();
                    }
                }
        );
        // Preselects the wheel at the currently displayed headcount name, just as the validity
        // picker does.
        requirePicker.setSelection(requireText.getText().toString().trim());
        requirePicker.show();
    }
    private void openIndustryPage() {
        Intent intent = new Intent();
        intent.setClassName(getPackageName(), IndustryActivity.class.getName());
        // IndustryActivity is expected to return dictCode and dictName extras, which
        // onActivityResult reads.
        startActivityForResult(intent, REQUEST_INDUSTRY);
    }
    private void openJobPage() {
        Intent intent = new Intent();
        intent.setClassName(getPackageName(), Job2Activity.class.getName());
        // Job2Activity is expected to return a Dictionaries object under "jobChildChild".
        startActivityForResult(intent, REQUEST_JOB);
    }
    private DatePickerDialog datePicker;
    /**
     * type 0 edits the start date and type 1 edits the end date. The existing text is split on "-"
     * to preset the dialog, so it must be in Y-M-D form.
     */
    private void pickDate(final int type) {
        String year = "";
        String month = "";
        String day = "";
        if (type == 0) {
            if (!TextUtils.isEmpty(startDateText.getText().toString())) {
                year = startDateText.getText().toString().split("-")[0];
                month = startDateText.getText().toString().split("-")[1];
                day = startDateText.getText().toString().split("-")[2];
            }
        } else if (type == 1) {
            if (!TextUtils.isEmpty(endDateText.getText().toString())) {
                year = endDateText.getText().toString().split("-")[0];
                month = endDateText.getText().toString().split("-")[1];
                day = endDateText.getText().toString().split("-")[2];
            }
        }
        datePicker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() { //日期选择器选择确定监听器
            @Override
            public void onDateSet(int setYear, int setMonth, int setDay) {
                String monthStr = "";
                String dayStr = "";
                // Month and day are padded to two digits, so 3 becomes "03" and 15 stays "15"; the
                // stored text then always splits back into three numeric parts.
                String month = String.valueOf(setMonth);
                String day = String.valueOf(setDay);
                if (month.length() == 1) {
                    monthStr = "0" + month;
                } else {
                    monthStr = month;
                }
                if (day.length() == 1) {
                    dayStr = "0" + day;
                } else {
                    dayStr = day;
                }

                // When CommonUtils.isDateAfter is true for (chosen, end), a toast is shown and the
                // dialog stays open; the dialog is dismissed only after a date is accepted.
                if (type == 0) {//开始日期
                    if (!TextUtils.isEmpty(endDateText.getText().toString())) {//结束日期有值
                        int endYear = Integer.parseInt(endDateText.getText().toString().split("-")[0]);
                        int endMonth = Integer.parseInt(endDateText.getText().toString().split("-")[1]);
                        int endDay = Integer.parseInt(endDateText.getText().toString().split("-")[2]);
                        if (CommonUtils.isDateAfter(setYear, Integer.parseInt(monthStr),
                                Integer.parseInt(dayStr), endYear, endMonth, endDay)) {
                            CommonUtils.showToast(SendTaskActivity.this, "选择的时间不能在结束时间之后");
                        }else{
                            startDateText.setText(setYear + "-" + monthStr + "-" + dayStr);
                            datePicker.dismiss();
                        }
                    } else {
                        startDateText.setText(setYear + "-" + monthStr + "-" + dayStr);
                        datePicker.dismiss();
                    }
                }else{//结束日期
                    // Mirrors the start-date check with the arguments swapped: (start, chosen). A
                    // rejected end date leaves the dialog open.
                    if (!TextUtils.isEmpty(startDateText.getText().toString())) {//开始日期有值
                        if (CommonUtils.isDateAfter(
                                Integer.parseInt(startDateText.getText().toString().split("-")[0]),
                                Integer.parseInt(startDateText.getText().toString().split("-")[1]),
                                Integer.parseInt(startDateText.getText().toString().split("-")[2]),
                                setYear, Integer.parseInt(monthStr), Integer.parseInt(dayStr))) {
                            CommonUtils.showToast(SendTaskActivity.this, "选择的时间不能在开始时间之前");
                        }else {
                            endDateText.setText(setYear + "-" + monthStr + "-" + dayStr);
                            datePicker.dismiss();
                        }
                    } else {
                        endDateText.setText(setYear + "-" + monthStr + "-" + dayStr);
                        datePicker.dismiss();
                    }
                }
            }
        });
        if (!TextUtils.isEmpty(year)) {
            // The month is passed one less than the month in the text, so "03" becomes 2; the
            // listener above pads setMonth unchanged, which implies the dialog reports months one
            // higher than it is set with.
            datePicker.setDate(Integer.parseInt(year), Integer.parseInt(month)-1, Integer.parseInt(day));
        }
        datePicker.show();
    }
    /*************************************************顶部布局****************************************************/
    @Override
    public void onTitleItemClick(int which) {
        // The title's back item finishes at once, with none of the confirmation or page stepping
        // that onBackPressed applies.
        if (which == LEFT_FIRST) {//返回

            finish();
        }else if(which == RIGHT_SECOND){//保存
            saveDraft();
        }
    }
    /**
     * 保存草稿
     */
    private void saveDraft(){

        // A draft is saved without any field validation and with state "0"; SaveTaskSucEvent then
        // stores the returned id into taskId.
        SendTaskEvent.SaveTaskEvent event = new SendTaskEvent.SaveTaskEvent();
        event.token = AppHelper.getToken(this);
        event.ti = buildTaskInfo("0");

        EventBus.getDefault().post(event);

        showLoading();
    }
    /***************************************************1/2/3点击****************************************************/
    public void clickFirstPageNext(View v){
        // Validation checks the displayed texts, not industryId or occupationId.
        if (!TextUtils.isEmpty(taskNameEdit.getText().toString().trim()) && !TextUtils.isEmpty(industryTv.getText().toString().trim())
                && !TextUtils.isEmpty(occupationTv.getText().toString().trim())
                && !TextUtils.isEmpty(describeEdit.getText().toString().trim())){
            titleLayout.setMiddleText("2/3");
            vf.showNext();
        }else{
            CommonUtils.showToast(this, "请完成输入");
        }
    }
    public void secondPageNext(View v){
        // Unlike page one, this page requires the dictionary codes themselves, so a headcount
        // without a matching code blocks progress.
        if( !TextUtils.isEmpty(startDateText.getText().toString().trim())&&
            !TextUtils.isEmpty(endDateText.getText().toString().trim())&&
            !TextUtils.isEmpty(addressEdit.getText().toString().trim()) &&
            !TextUtils.isEmpty(validityCode) && !TextUtils.isEmpty(requireCode)){
            titleLayout.setMiddleText("3/3");
            vf.showNext();
        }else{
            CommonUtils.showToast(SendTaskActivity.this, "请完成输入");
        }

    }
    public void secondPagePrevious(View v){
        vf.showPrevious();
        titleLayout.setMiddleText("1/3");
    }
    public void thirdPagePrevious(View v){
        vf.showPrevious();
        titleLayout.setMiddleText("2/3");
    }
    @Override
    protected void onDestroy() {
        // Drops queued pay results, so none can reach onPayFinished after the activity has been
        // destroyed.
        if(payHandler != null){
            payHandler.removeCallbacksAndMessages(null);
        }
        if (wxResultReceiver != null) {
            // Pairs with the registerReceiver call in initData.
            unregisterReceiver(wxResultReceiver);
        }

        super.onDestroy();
    }
    /**
     * 通过界面数据构建任务对象
     * @param state          0:草稿； 1：已提交
     */
    private TaskInfo buildTaskInfo(String state){
        // Builds the payload for both save and submit, so every field a draft must keep has to be
        // copied here.
        TaskInfo ti = new TaskInfo();

        ti.id = taskId;
        ti.name = taskNameEdit.getText().toString().trim();
        // Null ids are sent as an empty string rather than being left null.
        ti.indId = TextUtils.isEmpty(industryId) ? "" :industryId;
        ti.proId = TextUtils.isEmpty(occupationId) ? "" : occupationId;
        ti.descrption = describeEdit.getText().toString().trim();
        ti.bgnTm = startDateText.getText().toString().trim();
        ti.endTm = endDateText.getText().toString().trim();
        ti.workSite = addressEdit.getText().toString().trim();
        ti.pointX = latitude + "";
        ti.pointY = longitude + "";
        ti.taskValidate = validityCode;
        ti.personFlag = requireCode;
        if (singleCheck.isChecked()) {
            ti.amtType = "1";
            // Yuan are converted to hundredths with rounding, so "12.5" becomes 1250; Math.round
            // absorbs float error in the product. An empty field leaves amt unset.
            if(!TextUtils.isEmpty(singlePriceEdit.getText().toString().trim()))
                ti.amt = String.valueOf(Math.round(Float.parseFloat(singlePriceEdit.getText().toString().trim())*100));
        } else if(rangeCheck.isChecked()){
            ti.amtType = "2";
            if(!TextUtils.isEmpty(startPriceEdit.getText().toString().trim()))
                ti.amt = String.valueOf(Math.round(Float.parseFloat(startPriceEdit.getText().toString().trim())*100));
            if(!TextUtils.isEmpty(endPriceEdit.getText().toString().trim()))
                ti.amtTo = String.valueOf(Math.round(Float.parseFloat(endPriceEdit.getText().toString().trim())*100));
        }
        ti.payState = "";
        ti.video = "";

        ti.state = state;
        return ti;
    }
    /**
     * 预览
     */
    public void clickPreview(View v){
        Intent intent = new Intent();
        intent.setClassName(getPackageName(), TaskDetailsActivity.class.getName());
        // With a known id, TaskDetailsActivity loads the saved task; otherwise a TaskInfo is built
        // from the form and passed under "TaskInfo".
        if(!TextUtils.isEmpty(taskId)){
            intent.putExtra("taskId", taskId);
        }else {
            try {
                UserInfoDao daoUser = new UserInfoDao("");
                List<User> users = daoUser.query(null,
                        "userId=?",
                        new String[]{AppHelper.getUserId(this)},
                        null,
                        null,
                        null);
                TaskInfo ti = new TaskInfo();
                // Without a local row (the profile never loaded) the preview shows no poster.
                if (!users.isEmpty()) {
                    ti.userName = users.get(0).nickName;
                    ti.userPhoto = users.get(0).lPhoto;
                }
                ti.name = taskNameEdit.getText().toString().trim();
                ti.indId = industryId;
                ti.proId = occupationId;
                ti.descrption = describeEdit.getText().toString().trim();
                ti.bgnTm = startDateText.getText().toString().trim();
                ti.endTm = endDateText.getText().toString().trim();
                ti.workSite = addressEdit.getText().toString().trim();
                ti.taskValidate = validityCode;
                ti.personFlag = requireCode;
                if (singleCheck.isChecked()) {
                    ti.amtType = "1";
                    // Float.parseFloat throws on an empty price, and the catch below turns that
                    // into a toast.
                    ti.amt = String.valueOf(Math.round(Float.parseFloat(singlePriceEdit.getText().toString().trim()) * 100));
                } else if (rangeCheck.isChecked()) {
                    ti.amtType = "2";
                    float amt = Float.parseFloat(startPriceEdit.getText().toString().trim()) * 100;
                    float amtTo = Float.parseFloat(endPriceEdit.getText().toString().trim()) * 100;
                    ti.amt = String.valueOf(Math.round(amt));
                    ti.amtTo = String.valueOf(Math.round(amtTo));
                }
                ti.payState = "";

                // The state is marked "1" even though nothing is submitted; this copy is only
                // passed to the details screen.
                ti.state = "1";
                intent.putExtra("TaskInfo", ti);
            }catch (Exception e){
                e.printStackTrace();
                // an empty price leaves nothing to show: the preview does not open
                CommonUtils.showToast(SendTaskActivity.this, "请完成输入");
                return;
            }
        }
        startActivity(intent);
    }
    /**
     * 提交=发任务
     * 支付0，1，2 支付宝、微信、余额
     */
    private void submitTask(int type){
        // Recorded before any early return, so a resubmission with a different method pays with
        // the new one.
        payType = type;

        // When a task already exists, a local success event is posted with its id, which reruns
        // the payment dispatch without posting another SendTaskEvent.
        if(!TextUtils.isEmpty(payTaskId)){
            SendTaskEvent.SendTaskSucEvent successEvent = new SendTaskEvent.SendTaskSucEvent();
            successEvent.taskID = payTaskId;

            EventBus.getDefault().post(successEvent);
            return;
        }

        // When single is unchecked, the range rules apply, even when neither box is checked.
        if (singleCheck.isChecked()) {
            if (TextUtils.isEmpty(singlePriceEdit.getText().toString().trim())) {
                CommonUtils.showToast(this, "请完成输入");
                return;
            }
        } else{
            if (TextUtils.isEmpty(startPriceEdit.getText().toString().trim()) || TextUtils.isEmpty(endPriceEdit.getText().toString().trim())) {
                CommonUtils.showToast(this, "请完成输入");
                return;
            } else {
                // The end must be strictly greater than the start, so 10 and 10 is rejected.
                if (Float.parseFloat(endPriceEdit.getText().toString().trim()) <= Float.parseFloat(startPriceEdit.getText().toString().trim())) {
                    CommonUtils.showToast(this, "终止金额必须大于开始金额");
                    return;
                }
            }
        }

        SendTaskEvent event = new SendTaskEvent();
        event.token = AppHelper.getToken(this);
        event.ti = buildTaskInfo("1");
        // The coordinates are sent on the event as well as inside ti as pointX/pointY.
        event.longitude = longitude;
        event.latitude = latitude;

        EventBus.getDefault().post(event);

        showLoading();
    }
    public void clickLocation(View v){
        Intent intent = new Intent();
        intent.setClassName(getPackageName(), MapActivity.class.getName());
        startActivityForResult(intent, REQUEST_LOCATION);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A missing address keeps the typed text, but missing coordinates reset both values to 0.
        if (requestCode == REQUEST_LOCATION && resultCode == RESULT_OK) {
            if(data != null) {
                if (!TextUtils.isEmpty(data.getStringExtra("address"))) {
                    addressEdit.setText(data.getStringExtra("address"));
                }
                longitude = data.getDoubleExtra("longitude", 0);
                latitude = data.getDoubleExtra("latitude", 0);
            }
        }else if (requestCode == REQUEST_INDUSTRY && resultCode == RESULT_OK) {
            if(data != null) {
                industryId = data.getStringExtra("dictCode");
                industryTv.setText(data.getStringExtra("dictName"));
            }
        }else if (requestCode == REQUEST_JOB && resultCode == RESULT_OK) {
            if(data != null){
                // When the extra is absent, both the text and the code stay unchanged.
                Dictionaries jobChild = (Dictionaries)data.getSerializableExtra("jobChildChild");
                if(jobChild != null){
                    occupationTv.setText(jobChild.dictName);
                    occupationId = jobChild.dictCode;
                }
            }
        }else if (requestCode == REQUEST_PAY) {
            // Cancel and every other non-OK code count as fail.
            if(resultCode == RESULT_OK){
                onPayFinished("success");
            }else {
                onPayFinished("fail");
            }
        }
    }
    @Override
    public void onBackPressed() {
        handleBack();
    }
    private void handleBack(){
        // On the first page a dialog asks for confirmation, and its left button finishes. On later
        // pages the title is set to the current index, which equals the number of the page
        // reached: from index 2 the title becomes "2/3" and the flipper steps back.
        if(vf.getDisplayedChild() == 0){
            ConfirmDialog dialog = new ConfirmDialog(this, "退出发任务？", "确定", "取消", new ConfirmDialog.OnConfirmListener() {
                @Override
                public void onLeftClick() {
                    finish();
                }

                @Override
                public void onRightClick() {

                }
            });
            dialog.show();
        }else{
            titleLayout.setMiddleText(vf.getDisplayedChild() + "/" + 3);
            vf.showPrevious();
        }
    }
    public void payAlipay(){
        submitTask(0);
    }
    public void clickWX(View v){
        submitTask(1);
    }
    /**********************************************************EventBus**********************************************/
    public void onEventMainThread(SendTaskEvent.SendTaskSucEvent event) {
        dismissLoading();
        payTaskId = event.taskID;
        if(payType == 0){//支付宝
            String info = "";
            if (singleCheck.isChecked()) {
                if(TextUtils.isEmpty(singlePriceEdit.getText().toString().trim())){
                    return;
                }else{
                    // For a single price, the task name and description become the order subject
                    // and body, and the amount is passed in yuan as typed.
                    info = OrderUtils.buildOrderParams(taskNameEdit.getText().toString().trim(),
                            describeEdit.getText().toString().trim(),
                            singlePriceEdit.getText().toString().trim(),
                            event.taskID,
                            "http://api.tasks.example/mobile/task/notify");
                }
            } else if (rangeCheck.isChecked()) {
                if(TextUtils.isEmpty(startPriceEdit.getText().toString().trim())
                        || TextUtils.isEmpty(endPriceEdit.getText().toString().trim())){
                    return;
                }else{
                    // For a range, the order uses a fixed description and charges the upper bound.
                    info = OrderUtils.buildOrderParams("任务ID" + payTaskId, "任务描述",
                            endPriceEdit.getText().toString().trim(),
                            event.taskID,
                            "http://api.tasks.example/mobile/task/notify");
                }
            }
            alipayHelper.pay(info);
        }else if(payType == 1){//微信支付
            // The server is first asked for a prepay id; GetWXPartnerIdSucEvent hands it to
            // wxPayHelper, and the result comes back through wxResultReceiver.
            SendTaskEvent.GetWXPartnerIdEvent weChatTokenEvent = new SendTaskEvent.GetWXPartnerIdEvent();
            weChatTokenEvent.token = AppHelper.getToken(this);
            weChatTokenEvent.orderNo = payTaskId;
            if (singleCheck.isChecked()) {
                weChatTokenEvent.amt = singlePriceEdit.getText().toString().trim();
            } else if (rangeCheck.isChecked()) {
                weChatTokenEvent.amt = endPriceEdit.getText().toString().trim();
            }
            weChatTokenEvent.stype = "1";
            EventBus.getDefault().post(weChatTokenEvent);
        }else if(payType == 2){//余额支付
            // BalancePayActivity reports back as REQUEST_PAY, which onActivityResult maps to
            // success or fail.
            Intent intent = new Intent();
            intent.setClassName(getPackageName(), BalancePayActivity.class.getName());
            intent.putExtra("type", "task");
            if (singleCheck.isChecked()) {
                intent.putExtra("amt", singlePriceEdit.getText().toString().trim());
            } else if (rangeCheck.isChecked()) {
                intent.putExtra("amt", endPriceEdit.getText().toString().trim());
            }
            intent.putExtra("taskId", payTaskId);
            startActivityForResult(intent, REQUEST_PAY);
        }
    }
    public void onEventMainThread(SendTaskEvent.SendTaskFailEvent event) {
        CommonUtils.showToast(this, "发任务失败");

        dismissLoading();
    }
    /**
     * This handler decides between the two startup paths. A new task gets the last validity entry
     * and the headcount entry named "不限"; without such an entry, requireCode stays null and the
     * second page cannot be passed.
     */
    public void onEventMainThread(SendTaskEvent.GetBaseDataSucEvent event){
        validityList = event.validityList;
        requireList = event.requireList;

        //新建任务
        if(TextUtils.isEmpty(taskId)){
            if (!TextUtils.isEmpty(AppHelper.appLabel)) {
                addressEdit.setText(AppHelper.appLabel);
            }
            startDateText.setText(CommonUtils.getCurrentDate());
            endDateText.setText(CommonUtils.getDateOneWeekLater());
            validityText.setText(validityList.get(
                    validityList.size() - 1).dictName);
            validityCode = validityList.get(validityList.size() - 1).dictCode;
            requireText.setText("不限");
            for(Dictionaries dictionaries : requireList){
                if(TextUtils.equals("不限", dictionaries.dictName)){
                    requireCode = dictionaries.dictCode;
                    break;
                }
            }
        }else{//根据taskId获取草稿数据
            // The detail request is made only after the lists exist, because fillTaskInfo maps the
            // draft's codes through them.
            requestTaskDetails(taskId);
        }
    }
    public void onEventMainThread(SendTaskEvent.SaveTaskSucEvent event) {
        // Keeping the returned id makes later saves, submissions and previews refer to this same
        // task.
        taskId = event.ti.id;
        CommonUtils.showToast(this, "保存成功");

        dismissLoading();
    }
    public void onEventMainThread(SendTaskEvent.SaveTaskFailEvent event) {
        CommonUtils.showToast(this, "保存失败");

        dismissLoading();
    }
    public void onEventMainThread(SendTaskEvent.ReqTaskDetailsSucEvent event) {
        //填充TaskInfo
        fillTaskInfo(event.ti);

        dismissLoading();
    }
    public void onEventMainThread(SendTaskEvent.ReqTaskDetailsFailEvent event) {
        CommonUtils.showToast(this, event.res_msg);

        dismissLoading();
    }
    public void onEventMainThread(SendTaskEvent.GetWXPartnerIdSucEvent event) {
        // The loading dialog from submitTask stays up here, and the payment outcome ends the
        // screen through onPayFinished.
        wxPayHelper.pay(event.prepay_id);
    }
    public void onEventMainThread(SendTaskEvent.GetWXPartnerIdFailEvent event) {
        dismissLoading();
        CommonUtils.showToast(SendTaskActivity.this, event.res_msg);
    }
    public void onEventMainThread(MyAccountEvent.BillSucEvent event) {
        dismissLoading();
    }
    public void onEventMainThread(MyAccountEvent.BillFailEvent event) {
        dismissLoading();
        CommonUtils.showToast(SendTaskActivity.this, event.res_msg);
    }
    public void onEventMainThread(SendTaskEvent.GetAmtSucEvent event) {
        dismissLoading();
        if(event != null && !TextUtils.isEmpty(event.data)) {
            // The balance arrives in hundredths, so "1250" is shown as 12.5.
            balanceText.setText("注：账户余额（" + Float.parseFloat(event.data)/100 +"元）");
        }
    }
    public void onEventMainThread(SendTaskEvent.GetAmtFailEvent event) {
        dismissLoading();
        CommonUtils.showToast(SendTaskActivity.this, event.res_msg);
    }
    // 金额输入监听，只能输入两位小数，第一位不能为“.”，第一位为“0”第二位只能为“.”
    class PriceTextWatcher implements TextWatcher {
        private EditText editText;

        public PriceTextWatcher(EditText editText) {
            this.editText = editText;
        }

        public void afterTextChanged(Editable s) {
            // Only the single and end fields drive priceText; changes to the start field update
            // nothing here.
            if(editText == singlePriceEdit || editText == endPriceEdit){
                String amt = s.toString().trim();
                if(TextUtils.isEmpty(amt)){
                    priceText.setText("0元");
                }else{
                    // A trailing dot is dropped before parsing, so "12." shows as 12 and a lone
                    // "." shows as 0.
                    if(amt.endsWith(".")){
                        amt = amt.substring(0, amt.length() - 1);
                    }
                    if(TextUtils.isEmpty(amt)){
                        priceText.setText("0元");
                    }else{
                        priceText.setText(CommonUtils.formatDecimal(Float.parseFloat(amt)) + "元");
                    }
                }
            }
        }

        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // More than two decimals are cut: "1.234" becomes "1.23". setText re-enters this
            // watcher, but the corrected text passes every check unchanged.
            if (s.toString().contains(".")) {
                if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                    s = s.toString().subSequence(0,
                            s.toString().indexOf(".") + 3);
                    editText.setText(s);
                    editText.setSelection(s.length());
                }
            }
            // A lone "." becomes "0." with the cursor after the dot.
            if (s.toString().trim().substring(0).equals(".")) {
                s = "0" + s;
                editText.setText(s);
                editText.setSelection(2);
            }

            // A leading zero may be followed only by a dot, so "05" is cut back to "0" and the
            // method returns.
            if (s.toString().startsWith("0")
                    && s.toString().trim().length() > 1) {
                if (!s.toString().substring(1, 2).equals(".")) {
                    editText.setText(s.subSequence(0, 1));
                    editText.setSelection(1);
                    return;
                }
            }
        }
    }
}

/*
 * Runs a two-page form for creating or editing a "free" posting and sends it on over EventBus.
 * onCreate sets up the views, then initData takes the last known location, asks for base data, and
 * either asks for a draft by the "freeId" extra or fills in the default address and dates. The
 * industry, occupation and address pickers return through onActivityResult, and the unit dialog
 * and date picker write straight into the shared fields. Release, save and preview each build a
 * FreeInfo from the current fields. Server replies come back in the onEventMainThread handlers,
 * which hide the loading dialog and update freeId, fill the form or leave the screen.
 */
package com.beldatec.android.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.beldatec.R;
import com.beldatec.android.api.AppSettings;
import com.beldatec.android.bean.User;
import com.beldatec.android.data.AppHelper;
import com.beldatec.android.data.dao.UserInfoDao;
import com.beldatec.android.event.SendFreeEvent;
import com.beldatec.android.model.Dictionaries;
import com.beldatec.android.model.FreeInfo;
import com.beldatec.android.ui.dialog.ConfirmDialog;
import com.beldatec.android.ui.dialog.DatePickerDialog;
import com.beldatec.android.ui.dialog.VoiceRecordDialog;
import com.beldatec.android.ui.fragment.LoadingDialogFragment;
import com.beldatec.android.ui.view.TitleLayout;
import com.beldatec.android.util.CommonUtils;
import com.beldatec.android.util.DecimalTextWatcher;
import com.beldatec.android.util.LocationHelper;
import com.beldatec.android.util.NetworkUtils;

import de.greenrobot.event.EventBus;

import java.util.List;

public class SendFreeActivity extends BaseActivity implements View.OnClickListener, TitleLayout.OnTitleClickListener {
    /**
     * Request codes for startActivityForResult, matched in onActivityResult to tell the address,
     * industry and job picker results apart.
     */
    public static final int REQUEST_INDUSTRY = 100, REQUEST_ADDRESS = 101, REQUEST_JOB = 102;

    private static final int JOB_INFOS_KEY = 2;//职位
    /**
     * Child 0 is the first page and child 1 the second; every move between them also sets the
     * title counter to "1/2" or "2/2".
     */
    private ViewFlipper viewFlipper;        // VF控件定义
    private TitleLayout titleLayout;
    private EditText nameEdit;
    private TextView industryView, occupationView;
    private ImageView voiceIcon;
    private EditText describeEdit;
    private TextView sizeView;
    private TextView beginDateView, endDateView;
    private EditText addressEdit;
    private TextView budgetUnitView;
    private EditText quotaEdit;

    private LoadingDialogFragment loadingFragment;
    private FragmentManager fragmentManager;

    private DatePickerDialog datePicker; // 日期选择器
    private Dialog unitDialog; //单位选择

    /**
     * Filled only by the GetBaseDataSucEvent handler, so both stay null until that event arrives.
     */
    public String[] industryNames, occupationNames;
    /**
     * The codes, not the label text, are what gets sent; onActivityResult and fillForm set each
     * code together with its label, and page one cannot advance while either code is empty.
     */
    private String industryCode, occupationCode;
    /**
     * freeId is empty for a new posting and is later taken from the intent, a loaded draft or a
     * save reply, then sent as fi.id so later saves and releases refer to the same record;
     * amountType holds "0", "1" or "2", and voicePath is where VoiceRecordDialog records.
     */
    private String freeId, voicePath = AppSettings.storageRoot + "/voice/发任务的任务描述.3gp", amountType = "0";//0-天 1-小时 2-单 默认为天
    /**
     * Replaced by the map picker result or by a loaded draft's pointX and pointY.
     */
    private double longitude, latitude; // 经纬度

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_free);
        // fragmentManager and loadingFragment must exist before initData runs, because loadDraft
        // calls showLoading straight away.
        fragmentManager = getSupportFragmentManager();
        loadingFragment = LoadingDialogFragment.newInstance();
        initViews();
        initData();
    }

    private void initViews() {
        titleLayout = (TitleLayout) findViewById(R.id.titleLayout);
        viewFlipper = (ViewFlipper) findViewById(R.id.vf);

        nameEdit = (EditText) findViewById(R.id.freeNameEt);
        industryView = (TextView) findViewById(R.id.industryTypeTv);
        occupationView = (TextView) findViewById(R.id.occupationsTypeTv);
        voiceIcon = (ImageView) findViewById(R.id.voiceIv);
        describeEdit = (EditText) findViewById(R.id.freeDescribeEt);
        sizeView = (TextView) findViewById(R.id.sizeTv);
        beginDateView = (TextView) findViewById(R.id.beginDateTv);
        endDateView = (TextView) findViewById(R.id.endDateTv);
        addressEdit = (EditText) findViewById(R.id.addressEt);
        budgetUnitView = (TextView) findViewById(R.id.budgetUnitTv);
        quotaEdit = (EditText) findViewById(R.id.quotaEt);

        quotaEdit.addTextChangedListener(new DecimalTextWatcher(quotaEdit));

        describeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows only the current length, so 37 characters gives "37/200"; nothing here
                // stops input past 200.
                sizeView.setText(s.length() + "/200");
            }
        });

        voiceIcon.setOnClickListener(this);
        budgetUnitView.setOnClickListener(this);
        industryView.setOnClickListener(this);
        occupationView.setOnClickListener(this);
        beginDateView.setOnClickListener(this);
        endDateView.setOnClickListener(this);
        titleLayout.setOnTitleClickListener(this);
    }

    private void initData() {
        // With no last known location both coordinates start at 0 until the map picker or a draft
        // sets them.
        longitude = LocationHelper.lastLocation == null ? 0 : LocationHelper.lastLocation.getLongitude();
        latitude = LocationHelper.lastLocation == null ? 0 : LocationHelper.lastLocation.getLatitude();

        //通过EventBus请求行业及职位等基础数据
        requestBaseData();
        freeId = getIntent().getStringExtra("freeId");
        // With an id, the defaults are left to fillForm, which applies them only if the draft
        // reply carries no FreeInfo.
        if (!TextUtils.isEmpty(freeId)) {//有ID时去请求草稿箱的数据
            loadDraft(freeId);
        } else {//没有ID时直接自动填充当前地址及日期
            if (!TextUtils.isEmpty(AppHelper.appLabel)) {
                addressEdit.setText(AppHelper.appLabel);
            }
            //填充默认的开始日期和结束日期
            beginDateView.setText(CommonUtils.getCurrentDate());
            endDateView.setText(CommonUtils.getDateOneWeekLater());
        }
    }

    /**
     * 填充表单内容
     */
    private void fillForm(FreeInfo fi) {
        // A null FreeInfo falls back to the same default address and dates a new form gets in
        // initData.
        if (fi != null) {
            freeId = fi.id;
            nameEdit.setText(fi.name);//填充任务名称
            industryCode = fi.indId;//行业
            industryView.setText(CommonUtils.getIndustryName(industryCode));
            occupationCode = fi.proId;//职位
            occupationView.setText(CommonUtils.getJobName(occupationCode));
            describeEdit.setText(fi.descrption);//任务描述
            // Keeps only the text before the first space, so a value like "yyyy-MM-dd HH:mm" shows
            // as "yyyy-MM-dd", the form the date picker later splits on "-".
            if (!TextUtils.isEmpty(fi.bgnTm)) beginDateView.setText(fi.bgnTm.split(" ")[0]);//开始日期
            if (!TextUtils.isEmpty(fi.endTm)) endDateView.setText(fi.endTm.split(" ")[0]);//结束日期
            addressEdit.setText(fi.workSite);//工作地点
            // pointX is read as latitude and pointY as longitude, the same mapping saveDraft
            // writes, and both are parsed as float.
            if (!TextUtils.isEmpty(fi.pointX) && !TextUtils.isEmpty(fi.pointY)) {
                latitude = Float.parseFloat(fi.pointX);
                longitude = Float.parseFloat(fi.pointY);
            }

            // amountType is copied even when it is not "0", "1" or "2"; the unit label then keeps
            // its earlier text.
            amountType = fi.amtType;
            if (TextUtils.equals(fi.amtType, "0")) {
                budgetUnitView.setText("天");
            } else if (TextUtils.equals(fi.amtType, "1")) {
                budgetUnitView.setText("小时");
            } else if (TextUtils.equals(fi.amtType, "2")) {
                budgetUnitView.setText("单");
            }
            // Amounts are stored in hundredths, so "1250" shows as 12.5.
            if (!TextUtils.isEmpty(fi.amt)) quotaEdit.setText(Float.parseFloat(fi.amt) / 100 + "");//金额
        } else {
            if (!TextUtils.isEmpty(AppHelper.appLabel)) {
                addressEdit.setText(AppHelper.appLabel);
            }
            //填充默认的开始日期和结束日期
            beginDateView.setText(CommonUtils.getCurrentDate());
            endDateView.setText(CommonUtils.getDateOneWeekLater());
        }
    }

    /**
     * 请求草稿箱数据
     */
    private void loadDraft(String freeId) {
        // Without a network only a toast is shown and no loading dialog is opened, so no reply
        // handler needs to hide it.
        if (NetworkUtils.isNetworkAvailable(SendFreeActivity.this)) {
            // Shown before posting; the ReqFreeDraftSucEvent and ReqFreeDraftFailEvent handlers
            // hide it again.
            showLoading();
            SendFreeEvent.ReqFreeDraftEvent event = new SendFreeEvent.ReqFreeDraftEvent();
            event.token = AppHelper.getToken(SendFreeActivity.this);
            event.freeId = freeId;
            EventBus.getDefault().post(event);
        } else
            CommonUtils.showToast(SendFreeActivity.this, "网络连接失败");
    }


    /**
     * 请求基础数据(行业、职业等)
     */
    private void requestBaseData() {
        // The event carries no fields, and the reply comes back only through the
        // GetBaseDataSucEvent handler.
        SendFreeEvent.GetBaseDataEvent event = new SendFreeEvent.GetBaseDataEvent();
        EventBus.getDefault().post(event);
    }

    public void clickFirstPageNext(View v) { // 下一步
        // Checks only the page-one fields; name and description are trimmed, so input of spaces
        // alone counts as empty.
        if (!TextUtils.isEmpty(nameEdit.getText().toString().trim()) && !TextUtils.isEmpty(industryCode) && !TextUtils.isEmpty(occupationCode) && !TextUtils.isEmpty(describeEdit.getText().toString().trim())) {
            titleLayout.setMiddleText("2/2");
            viewFlipper.showNext();
        } else {
            CommonUtils.showToast(this, "请完成输入");
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.voiceIv:
                // A new dialog is made on each tap, and it records into the same voicePath.
                new VoiceRecordDialog(this, voiceIcon, voicePath).show();
                break;
            case R.id.industryTypeTv: // 选择行业类型
                openIndustryPicker();
                break;
            case R.id.occupationsTypeTv:
                openOccupationPicker(JOB_INFOS_KEY, occupationNames);
                break;
            case R.id.beginDateTv:
                // dateType 0 edits the begin date and 1 the end date; showDatePicker also uses it
                // to pick which bound to check against.
                showDatePicker(0);
                break;
            case R.id.endDateTv:
                showDatePicker(1);
                break;
            case R.id.budgetUnitTv://选择预算单位-- 天 小时 单
                showUnitDialog();
                break;
        }
    }

    private void openIndustryPicker() {
        Intent i = new Intent();
        i.setClassName(getPackageName(), IndustryActivity.class.getName());
        startActivityForResult(i, REQUEST_INDUSTRY);
    }

    /**
     * Opens Job2Activity; its result arrives under REQUEST_JOB and sets occupationCode in
     * onActivityResult.
     */
    private void openOccupationPicker(int dictType, String[] dictArr) {
        Intent i = new Intent();
        i.setClassName(getPackageName(), Job2Activity.class.getName());
        startActivityForResult(i, REQUEST_JOB);
    }


    /**
     * 日期选择器
     */
    public void showDatePicker(final int dateType) {
        // The picker opens on the date already shown, read by splitting "yyyy-MM-dd" on "-"; empty
        // text leaves y empty, so setDate is skipped.
        String y = "", m = "", d = "";
        if (dateType == 0) {
            if (!TextUtils.isEmpty(beginDateView.getText().toString())) {
                y = beginDateView.getText().toString().split("-")[0];
                m = beginDateView.getText().toString().split("-")[1];
                d = beginDateView.getText().toString().split("-")[2];
            }
        } else if (dateType == 1) {
            if (!TextUtils.isEmpty(endDateView.getText().toString())) {
                y = endDateView.getText().toString().split("-")[0];
                m = endDateView.getText().toString().split("-")[1];
                d = endDateView.getText().toString().split("-")[2];
            }
        }

        datePicker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(int year, int monthOfYear, int dayOfMonth) {
                String month = "";
                String day = "";
                // Pads to two digits, so 3 becomes "03" and 12 stays "12", keeping the text in the
                // form that later splits expect.
                if (String.valueOf(monthOfYear).length() == 1) {
                    month = "0" + monthOfYear;
                } else {
                    month = String.valueOf(monthOfYear);
                }

                if (String.valueOf(dayOfMonth).length() == 1) {
                    day = "0" + dayOfMonth;
                } else {
                    day = String.valueOf(dayOfMonth);
                }
                // When the new begin date is rejected against a non-empty end date, only a toast
                // is shown and the picker stays open, because dismiss runs only when the date is
                // accepted.
                if (dateType == 0) {
                    //选择开始日期的时候要判断和结束日期的大小，如果结束日期不为空并且选择的时间大于结束日期时间就提示
                    if (!TextUtils.isEmpty(endDateView.getText().toString())
                            && CommonUtils.isDateAfter(year, //年
                            Integer.parseInt(month), //月
                            Integer.parseInt(day), //日
                            Integer.parseInt(endDateView.getText().toString().split("-")[0]), //年
                            Integer.parseInt(endDateView.getText().toString().split("-")[1]), //月
                            Integer.parseInt(endDateView.getText().toString().split("-")[2]) //日
                    )) {
                        CommonUtils.showToast(SendFreeActivity.this, "选择的时间不能在结束时间之后");
                    } else {
                        beginDateView.setText(year + "-" + month + "-" + day);
                        datePicker.dismiss();
                    }
                } else {
                    //选择结束日期的时候要判断和开始日期的大小，如果开始日期不为空并且选择的时间小于开始日期时间就提示
                    if (!TextUtils.isEmpty(beginDateView.getText().toString())) {
                        // Here the begin date comes first and the picked date second, so the end
                        // date is rejected when the begin date is after it.
                        if (CommonUtils.isDateAfter(
                                Integer.parseInt(beginDateView.getText().toString().split("-")[0]), //年
                                Integer.parseInt(beginDateView.getText().toString().split("-")[1]), //月
                                Integer.parseInt(beginDateView.getText().toString().split("-")[2]), //日
                                year//年
                                , Integer.parseInt(month), //月
                                Integer.parseInt(day)//日
                        )) {
                            CommonUtils.showToast(SendFreeActivity.this, "选择的时间不能在开始时间之前");
                        } else {
                            endDateView.setText(year + "-" + month + "-" + day);
                            datePicker.dismiss();
                        }
                    } else {
                        // With no begin date to compare against, any end date is accepted.
                        endDateView.setText(year + "-" + month + "-" + day);
                        datePicker.dismiss();
                    }
                }
            }
        });
        // y is set only when the matching text was non-empty; otherwise the picker keeps its own
        // starting date.
        if (!TextUtils.isEmpty(y)) {
            datePicker.setDate(Integer.parseInt(y), Integer.parseInt(m) - 1, Integer.parseInt(d));
        }
        datePicker.show();
    }

    @Override
    public void onTitleItemClick(int idx) {
        // The left button finishes at once, unlike onBackPressed, which asks first; the right
        // button saves a draft.
        switch (idx) {
            case LEFT_FIRST:
                finish();
                break;
            case RIGHT_SECOND://保存到草稿箱
                saveDraft();
                break;
        }
    }


    /**
     * 单位选择弹框
     */
    private void showUnitDialog() {
        // Built once and reused. Each choice sets amountType and the label together, so the value
        // sent and the unit shown stay in step.
        if (unitDialog == null) {
            unitDialog = new Dialog(this, R.style.DialogUnify);
            View view = LayoutInflater.from(this).inflate(R.layout.popupwindow_sendfree_select_unit, null);
            TextView unitDayView = (TextView) view.findViewById(R.id.unitDayTv);
            TextView unitHourView = (TextView) view.findViewById(R.id.unitHourTv);
            TextView unitOrderView = (TextView) view.findViewById(R.id.unitOrderTv);

            unitDayView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    amountType = "0";
                    budgetUnitView.setText("天");
                    unitDialog.dismiss();
                }
            });

            unitHourView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    amountType = "1";
                    budgetUnitView.setText("小时");
                    unitDialog.dismiss();
                }
            });

            unitOrderView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    amountType = "2";
                    budgetUnitView.setText("单");
                    unitDialog.dismiss();
                }
            });
            unitDialog.setContentView(view);
        }

        // Skips show when the reused dialog is already up.
        if (!unitDialog.isShowing()) {
            unitDialog.show();
        }
    }

    /**
     * The picked address and coordinates come back under REQUEST_ADDRESS in onActivityResult.
     */
    public void clickSelectAddress(View view) {
        Intent i = new Intent();
        i.setClassName(getPackageName(), MapActivity.class.getName());
        startActivityForResult(i, REQUEST_ADDRESS);
    }

    /**
     * Returns to page one without clearing any page-two input.
     */
    public void clickPrevious(View view) {//上一步
        titleLayout.setMiddleText("1/2");
        viewFlipper.showPrevious();
    }

    public void clickPreview(View view) {
        Intent intent = new Intent();
        intent.setClassName(getPackageName(), FreeDetailsActivity.class.getName());

        // With an id, only the id is passed and none of the current field values.
        if (!TextUtils.isEmpty(freeId)) {//已有ID时直接传ID过去
            intent.putExtra("freeId", freeId);
        } else {//否则把所有数据封装在FreeInfo通过Intent传过去
            // Any exception here, e.g. from an empty amount, is logged and the preview does not
            // open, as it has no "FreeInfo" extra to show.
            try {
                // Reads the poster's nickname and photo from the first stored row for the current
                // user id; without one (the profile never loaded) the preview shows no poster.
                List<User> list = new UserInfoDao("").query(null, "userId=?", new String[]{AppHelper.getUserId(this)}, null, null, null);
                FreeInfo fi = new FreeInfo();
                if (!list.isEmpty()) {
                    fi.userName = list.get(0).nickName;
                    fi.userPhoto = list.get(0).lPhoto;
                }
                // These fields are filled the same way clickRelease fills them, including state
                // "1".
                fi.name = nameEdit.getText().toString().trim();
                fi.indId = industryCode;
                fi.proId = occupationCode;
                fi.descrption = describeEdit.getText().toString().trim();
                fi.bgnTm = beginDateView.getText().toString().trim();
                fi.endTm = endDateView.getText().toString().trim();
                fi.workSite = addressEdit.getText().toString().trim();
                fi.amtType = amountType;
                // The amount is rounded to cents, so 12.5 becomes "1250" and 12.345 becomes
                // "1235".
                fi.amt = String.valueOf(Math.round(Float.parseFloat(quotaEdit.getText().toString().trim()) * 100));

                fi.payState = "";
                fi.state = "1";

                intent.putExtra("FreeInfo", fi);
            } catch (Exception e) {
                e.printStackTrace();
                CommonUtils.showToast(SendFreeActivity.this, "请完成输入");
                return;
            }
        }
        startActivity(intent);
    }

    /**
     * Only the network is checked here; the loading dialog shown next is hidden by the
     * SendFreeSucEvent and SendFreeFailEvent handlers.
     */
    public void clickRelease(View view) {
        if (!NetworkUtils.isNetworkAvailable(SendFreeActivity.this)) {
            CommonUtils.showToast(SendFreeActivity.this, "网络连接失败");
            return;
        } else
            showLoading();

        SendFreeEvent event = new SendFreeEvent();
        event.token = AppHelper.getToken(this);

        FreeInfo fi = new FreeInfo();
        // Empty for a posting never saved; after a save or a draft load it holds that record's id.
        fi.id = freeId;
        fi.name = nameEdit.getText().toString().trim();
        fi.indId = industryCode;
        fi.proId = occupationCode;
        fi.descrption = describeEdit.getText().toString().trim();
        fi.bgnTm = beginDateView.getText().toString().trim();
        fi.endTm = endDateView.getText().toString().trim();
        fi.workSite = addressEdit.getText().toString().trim();
        fi.amtType = amountType;
        // Rounded to hundredths as in clickPreview, so 12.5 is sent as "1250".
        fi.amt = String.valueOf(Math.round(Float.parseFloat(quotaEdit.getText().toString().trim()) * 100));
        fi.payState = "";
        fi.state = "1";
        event.fi = fi;

        // Coordinates travel on the event here, not in fi.pointX and fi.pointY as in saveDraft.
        event.longitude = longitude;
        event.latitude = latitude;
        EventBus.getDefault().post(event);
    }

    //保存到草稿箱
    private void saveDraft() {
        // A draft is saved when at least one field is non-empty after trimming; the date fields
        // count too, and a new form fills them in initData.
        if (!TextUtils.isEmpty(nameEdit.getText().toString().trim()) || !TextUtils.isEmpty(industryCode) || !TextUtils.isEmpty(occupationCode) || !TextUtils.isEmpty(describeEdit.getText().toString().trim()) || !TextUtils.isEmpty(beginDateView.getText().toString().trim()) || !TextUtils.isEmpty(endDateView.getText().toString().trim()) || !TextUtils.isEmpty(addressEdit.getText().toString().trim()) || !TextUtils.isEmpty(quotaEdit.getText().toString().trim())) {
            SendFreeEvent.SaveFreeEvent event = new SendFreeEvent.SaveFreeEvent();
            event.token = AppHelper.getToken(SendFreeActivity.this);

            FreeInfo fi = new FreeInfo();
            fi.id = freeId;
            fi.name = nameEdit.getText().toString().trim();
            fi.indId = industryCode;
            fi.proId = occupationCode;
            // Written with the same latitude-to-pointX mapping that fillForm reads back.
            fi.pointX = latitude + "";
            fi.pointY = longitude + "";
            fi.descrption = describeEdit.getText().toString().trim();
            fi.bgnTm = beginDateView.getText().toString().trim();
            fi.endTm = endDateView.getText().toString().trim();
            fi.workSite = addressEdit.getText().toString().trim();
            fi.amtType = amountType;
            // The amount is optional in a draft: an empty box leaves fi.amt unset instead of
            // parsing.
            if (!TextUtils.isEmpty(quotaEdit.getText().toString().trim()))//任务金额
                fi.amt = String.valueOf(Math.round(Float.parseFloat(quotaEdit.getText().toString().trim()) * 100));
            fi.payState = "";
            // State "0" marks a draft, while release and preview use "1".
            fi.state = "0";
            event.fi = fi;

            EventBus.getDefault().post(event);
        } else {
            CommonUtils.showToast(SendFreeActivity.this, "没有要保存的数据");
        }
    }

    @Override
    public void onBackPressed() {
        // On page two, back only returns to page one; on page one it asks first, the left button
        // finishes and the right one does nothing here.
        if (viewFlipper.getDisplayedChild() == 1) {
            titleLayout.setMiddleText("1/2");
            viewFlipper.showPrevious();
        } else {
            new ConfirmDialog(SendFreeActivity.this, "确定退出发空闲吗？", "确定", "取消", new ConfirmDialog.OnConfirmListener() {
                @Override
                public void onLeftClick() {
                    finish();
                }

                @Override
                public void onRightClick() {
                }
            }).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each branch needs RESULT_OK and non-null data, so a cancelled picker leaves the earlier
        // values in place.
        if (requestCode == REQUEST_ADDRESS && resultCode == RESULT_OK) {
            if (data != null) {
                addressEdit.setText(data.getStringExtra("address"));
                // A missing coordinate extra gives 0.
                longitude = data.getDoubleExtra("longitude", 0);
                latitude = data.getDoubleExtra("latitude", 0);
            }
        } else if (requestCode == REQUEST_INDUSTRY && resultCode == RESULT_OK) {
            if (data != null) {
                industryCode = data.getStringExtra("dictCode");
                industryView.setText(data.getStringExtra("dictName"));
            }
        } else if (requestCode == REQUEST_JOB && resultCode == RESULT_OK) {
            if (data != null) {
                // The job picker returns one Dictionaries object under "jobChildChild", which
                // supplies both the shown name and the code sent.
                Dictionaries d = (Dictionaries) data.getSerializableExtra("jobChildChild");
                occupationView.setText(d.dictName);
                occupationCode = d.dictCode;
            }
        }
    }

    private void showLoading() {
        // Any fragment already under the tag is removed in the same transaction before the one
        // reused loadingFragment is shown again.
        Fragment prev = fragmentManager.findFragmentByTag("loadFragment");
        FragmentTransaction ft = fragmentManager.beginTransaction();
        if (prev != null) {
            ft.remove(prev);
        }
        loadingFragment.show(ft, "loadFragment");
    }

    private void hideLoading() {
        // Any exception from dismiss is only printed, so a reply handler calling this cannot crash
        // the screen.
        try {
            if (loadingFragment != null)
                loadingFragment.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On release success the id, unit and amount go to RelFreeResultActivity, and finish removes
     * the form from the back stack.
     */
    public void onEventMainThread(SendFreeEvent.SendFreeSucEvent event) {
        hideLoading();

        Intent i = new Intent();
        i.putExtra("id", event.fi.id);
        i.putExtra("amtType", event.fi.amtType);
        i.putExtra("amt", event.fi.amt);
        i.setClassName(getPackageName(), RelFreeResultActivity.class.getName());
        startActivity(i);
        finish();
    }

    public void onEventMainThread(SendFreeEvent.SendFreeFailEvent event) {
        hideLoading();
        CommonUtils.showToast(this, "发布失败");
    }

    /**
     * Keeps the id the server returned, so the next save or release updates that record.
     */
    public void onEventMainThread(SendFreeEvent.SaveFreeSucEvent event) {
        hideLoading();
        freeId = event.fi.id;
        CommonUtils.showToast(this, "保存成功");
    }

    public void onEventMainThread(SendFreeEvent.SaveFreeFailEvent event) {
        hideLoading();
        CommonUtils.showToast(this, "保存失败");
    }

    /**
     * Only stores the two arrays in the public fields.
     */
    public void onEventMainThread(SendFreeEvent.GetBaseDataSucEvent event) {
        industryNames = event.industryArr;
        occupationNames = event.occupationArr;
    }

    /**
     * Fills the form first, then hides the dialog that loadDraft opened.
     */
    public void onEventMainThread(SendFreeEvent.ReqFreeDraftSucEvent event) { //根据草稿箱ID请求详情成功
        fillForm(event.fi);
        hideLoading();
    }

    /**
     * The form keeps whatever it showed before the request; only a toast reports the failure.
     */
    public void onEventMainThread(SendFreeEvent.ReqFreeDraftFailEvent event) { //根据草稿箱ID请求详情失败
        CommonUtils.showToast(this, "获取草稿失败");
        hideLoading();
    }
}

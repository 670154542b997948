/*
 * Lets the user withdraw money to one of their bank cards. On creation it shows the available
 * amount passed in the wealth extra, opens one loading dialog and posts two requests over
 * EventBus: one for the user's cards and one for bank dictionary entries that map bank codes to
 * display names. Picking a card in the wheel dialog fills the shared DrawCash with the card id and
 * shows the card's owner, bank name and number. The confirm button, enabled only while the
 * agreement box is ticked, then adds the amount in hundredths and posts the withdrawal. Returning
 * from the add-card screen requests the card list again.
 */
package com.beldatec.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldatec.R;
import com.beldatec.android.bean.DrawCash;
import com.beldatec.android.bean.UserBank;
import com.beldatec.android.data.AppHelper;
import com.beldatec.android.event.RollOutEvent;
import com.beldatec.android.model.Dictionaries;
import com.beldatec.android.ui.dialog.WheelPickerDialog;
import com.beldatec.android.ui.fragment.LoadingDialogFragment;
import com.beldatec.android.ui.view.TitleLayout;
import com.beldatec.android.util.CommonUtils;
import com.beldatec.android.util.NetworkUtils;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * 转出
 *
 */
public class RollOutActivity extends BaseActivity {
    private TitleLayout titleLayout;
    private EditText moneyEditText;//金额
    private TextView wealthTv, toNameTv, sureTv, bankNameTv, bankNumTv;
    private CheckBox agreeCheckBox;//同意协议
    private LinearLayout selectCardLayout, addBankCardLayout;
    /**
     * Null until the card list request succeeds; showBankSelector does nothing while it is null.
     */
    private List<UserBank> userBanks;
    /**
     * Null until the dictionary request succeeds; a card picked before then shows no bank name.
     */
    private List<Dictionaries> bankDicts;
    private WheelPickerDialog bankCardDialog;
    /**
     * One object for the whole screen: drawNum is set on card selection and payType and amt in
     * clickSure, so a later selection overwrites the earlier card.
     */
    private DrawCash drawCash;//提现信息

    private FragmentManager fragmentManager;
    private LoadingDialogFragment loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_roll_out);
        fragmentManager = getSupportFragmentManager();
        loadingDialog = LoadingDialogFragment.newInstance();
        drawCash = new DrawCash();
        initViews();
        initData();
    }

    private void initViews() {
        titleLayout = (TitleLayout) findViewById(R.id.titleLayout);
        moneyEditText = (EditText) findViewById(R.id.moneyEt);
        wealthTv = (TextView) findViewById(R.id.wealthTv);
        agreeCheckBox = (CheckBox) findViewById(R.id.cb);
        toNameTv = (TextView) findViewById(R.id.toNameTv);
        sureTv = (TextView) findViewById(R.id.sureTv);
        selectCardLayout = (LinearLayout) findViewById(R.id.selectCardLlyt);
        bankNameTv = (TextView) findViewById(R.id.bankNameTv);
        bankNumTv = (TextView) findViewById(R.id.bankNumTv);
        addBankCardLayout = (LinearLayout) findViewById(R.id.addBankCardLlyt);
        selectCardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBankSelector();
            }
        });
        addBankCardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClassName(RollOutActivity.this.getPackageName(), AddBankCardActivity.class.getName());
                startActivityForResult(intent, 100);
            }
        });
        titleLayout.setOnTitleClickListener(new TitleLayout.OnTitleClickListener() {
            @Override
            public void onTitleItemClick(int i) {
                if (i == LEFT_FIRST) {
                    RollOutActivity.this.finish();
                }
            }
        });

        moneyEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Same rules as the roll-in amount field: at most two decimals, a lone point
                // becomes "0.", and a leading zero may be followed only by a point, so "007"
                // collapses to "0".
                if (s.toString().contains(".")) {
                    if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                        s = s.toString().subSequence(0,
                                s.toString().indexOf(".") + 2 + 1);
                        moneyEditText.setText(s);
                        moneyEditText.setSelection(s.length());
                    }
                }
                if (s.toString().trim().substring(0).equals(".")) {
                    s = "0" + s;
                    moneyEditText.setText(s);
                    moneyEditText.setSelection(2);
                }

                if (s.toString().startsWith("0")
                        && s.toString().trim().length() > 1) {
                    if (!s.toString().substring(1, 2).equals(".")) {
                        moneyEditText.setText(s.subSequence(0, 1));
                        moneyEditText.setSelection(1);
                        return;
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().contains(".")) {

                }
            }
        });

        agreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The confirm button is usable only while the agreement box is ticked.
                if (isChecked) {
                    sureTv.setEnabled(true);
                    sureTv.setBackgroundResource(R.drawable.selecter_bg_one);
                } else {
                    sureTv.setEnabled(false);
                    sureTv.setBackgroundResource(R.drawable.btn_bg_press1);
                }
            }
        });

        sureTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickSure();
            }
        });
    }

    private void initData() {
        // The wealth extra is shown as given; when it is missing, string concatenation prints
        // "null" in the label.
        String wealth = getIntent().getStringExtra("wealth");
        wealthTv.setText("可转出金额:" + wealth + "元");
        if (NetworkUtils.isNetworkAvailable(RollOutActivity.this)) {
            // One dialog covers both requests, and whichever result handler runs first dismisses
            // it.
            showLoading();
            requestBankList();
            RollOutEvent.ReqDictEvent reqDictEvent = new RollOutEvent.ReqDictEvent();
            reqDictEvent.pCodes = "014";
            EventBus.getDefault().post(reqDictEvent);
        } else {
            CommonUtils.showToast(RollOutActivity.this, "网络连接失败");
        }
    }

    public void clickProtocol(View view) {
        Intent intent = new Intent(this, WebViewActivity.class);
        Bundle mBundle = new Bundle();
        mBundle.putString("url", "http://api.payapp.example/contract3.html");
        mBundle.putString("title", "协议");
        intent.putExtra("bundle", mBundle);
        startActivity(intent);
    }

    private void showLoading() {
        Fragment prev = fragmentManager.findFragmentByTag("loadFragment");
        FragmentTransaction ft = fragmentManager.beginTransaction();
        if (prev != null) {
            ft.remove(prev);
        }
        loadingDialog.show(ft, "loadFragment");
    }

    private void dismissLoading() {
        try {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Checks run in the order network, amount, card, each with its own message. A non-empty card
     * number field means a card was chosen, since in this code only the selector callback writes
     * it. amt is the typed value in hundredths: "100.05" times 100 is close to 10005 as a float
     * and rounds to "10005".
     */
    public void clickSure() {
        if (NetworkUtils.isNetworkAvailable(RollOutActivity.this)) {
            if (!TextUtils.isEmpty(moneyEditText.getText().toString().trim())) {
                if (!TextUtils.isEmpty(bankNumTv.getText().toString().trim())) {
                    RollOutEvent.WithdrawsCashEvent withdrawsCashEvent = new RollOutEvent.WithdrawsCashEvent();
                    withdrawsCashEvent.token = AppHelper.getToken(RollOutActivity.this);
                    drawCash.payType = "2";
                    drawCash.amt = "" + Math.round(Float.parseFloat(moneyEditText.getText().toString().trim()) * 100);
                    withdrawsCashEvent.drawCash = drawCash;
                    EventBus.getDefault().post(withdrawsCashEvent);
                } else {
                    CommonUtils.showToast(this, "请选择银行卡");
                }
            } else {
                CommonUtils.showToast(RollOutActivity.this, "请填写转出金额");
            }
        } else {
            CommonUtils.showToast(RollOutActivity.this, "网络连接失败");
        }
    }

    private void showBankSelector() {
        // bank list not loaded yet or its request failed
        if (userBanks == null) {
            return;
        }
        // Wheel entries are the card numbers in list order; an empty list gives an empty wheel.
        String[] array = new String[userBanks.size()];
        for (int i = 0; i < userBanks.size(); i++) {
            array[i] = userBanks.get(i).bankNo;
        }
        bankCardDialog = new WheelPickerDialog(this, array, new WheelPickerDialog.OnWheelSelectListener() {
            @Override
            public void onSelected(String name) {
                // The pick comes back as the number string, so when numbers repeat, the first card
                // with an equal bankNo wins.
                for (UserBank userBank : userBanks) {
                    if (TextUtils.equals(userBank.bankNo, name)) {
                        drawCash.drawNum = userBank.id;
                        toNameTv.setText("转出到 " + userBank.name + " 的银行卡");
                        // bank names not loaded yet or their request failed: no name is shown
                        if (bankDicts != null) {
                            // The card's bankCode is looked up among the dictionary codes; the
                            // first match supplies the bank name, and with no match the previous
                            // name stays on screen.
                            for (Dictionaries dictionary : bankDicts) {
                                if (TextUtils.equals(dictionary.dictCode, userBank.bankCode)) {
                                    bankNameTv.setText(dictionary.dictName);
                                    break;
                                }
                            }
                        }
                        bankNumTv.setText(userBank.bankNo);
                        break;
                    }
                }
                // The dialog is dismissed even when no card matched the picked string.
                bankCardDialog.dismiss();
            }
        });
        // Preselects the card number currently shown, which is empty before any pick.
        bankCardDialog.setSelection(bankNumTv.getText().toString().trim());
        bankCardDialog.show();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs for any result code from the add-card screen. The selector opens with the list held
        // now; the list that requestBankList fetches is used the next time it opens.
        if (requestCode == 100) {
            if (NetworkUtils.isNetworkAvailable(RollOutActivity.this)) {
                showBankSelector();
                requestBankList();
            } else {
                CommonUtils.showToast(RollOutActivity.this, "网络连接失败");
            }
        }
    }

    /**
     * The token is read fresh on each call; the result lands in the GetBankListSucEvent or
     * GetBankListFailEvent handler.
     */
    private void requestBankList() {
        RollOutEvent.GetBankListEvent getBankListEvent = new RollOutEvent.GetBankListEvent();
        getBankListEvent.token = AppHelper.getToken(RollOutActivity.this);
        EventBus.getDefault().post(getBankListEvent);
    }

    /**
     * Replaces the held list, possibly with null; the card number field is visible only when at
     * least one card exists.
     */
    public void onEventMainThread(RollOutEvent.GetBankListSucEvent getBankListSucEvent) {
        dismissLoading();
        userBanks = getBankListSucEvent.list;
        if (userBanks != null && userBanks.size() > 0) {
            bankNumTv.setVisibility(View.VISIBLE);
        } else {
            bankNumTv.setVisibility(View.GONE);
        }
    }

    public void onEventMainThread(RollOutEvent.GetBankListFailEvent getBankListFailEvent) {
        dismissLoading();
        CommonUtils.showToast(RollOutActivity.this, getBankListFailEvent.res_msg);
    }

    public void onEventMainThread(RollOutEvent.ReqDictSucEvent reqDictSucEvent){
        dismissLoading();
        // Only bankDictList is kept from the response.
        bankDicts = reqDictSucEvent.bankDictList;
    }

    public void onEventMainThread(RollOutEvent.ReqDictFailEvent reqDictFailEvent){
        dismissLoading();
        CommonUtils.showToast(RollOutActivity.this, reqDictFailEvent.res_msg);
    }

    public void onEventMainThread(RollOutEvent.WithdrawsCashSucEvent withdrawsCashSucEvent) {
        dismissLoading();
        // The screen closes only after a successful withdrawal; a failure leaves the entered
        // amount and card for a retry.
        CommonUtils.showToast(RollOutActivity.this, "转出成功，将在3个工作日内转到您指定银行账户");
        finish();
    }

    public void onEventMainThread(RollOutEvent.WithdrawsCashFailEvent withdrawsCashFailEvent) {
        dismissLoading();
        CommonUtils.showToast(RollOutActivity.this, withdrawsCashFailEvent.res_msg);
    }
}

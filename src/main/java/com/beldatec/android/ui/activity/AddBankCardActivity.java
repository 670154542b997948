/*
 * Form for adding a bank card. On creation it checks the network and posts a request for card
 * types over EventBus; the reply fills cardTypes. The type picker is built from those names, and
 * picking one maps back to a code. clickSure checks name, number and type, then posts an
 * AddBankCardEvent carrying the login token and a UserBank. Replies arrive as main-thread events
 * that hide the loading dialog and show a toast.
 */
package com.beldatec.android.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.beldatec.R;
import com.beldatec.android.bean.UserBank;
import com.beldatec.android.data.AppHelper;
import com.beldatec.android.event.AddBankCardEvent;
import com.beldatec.android.model.Dictionaries;
import com.beldatec.android.ui.dialog.WheelPickerDialog;
import com.beldatec.android.ui.fragment.LoadingDialogFragment;
import com.beldatec.android.ui.view.TitleLayout;
import com.beldatec.android.util.CommonUtils;
import com.beldatec.android.util.NetworkUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class AddBankCardActivity extends BaseActivity {

    private TitleLayout titleLayout;
    private EditText nameEdit;
    private EditText numberEdit;
    private TextView typeView;

    /**
     * 选择的银行类型
     */
    private String selectedBankCode;

    /**
     * One dialog instance, reused by every showLoading call and dismissed by hideLoading.
     */
    private LoadingDialogFragment loadingDialog;
    private FragmentManager fragmentManager;

    private List<Dictionaries> cardTypes;
    private WheelPickerDialog cardTypePicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment manager, loading dialog and list are set up before loadCardTypes runs,
        // because it calls showLoading and the reply handler fills cardTypes.
        fragmentManager = getSupportFragmentManager();
        loadingDialog = LoadingDialogFragment.newInstance();
        cardTypes = new ArrayList<>();
        setContentView(R.layout.activity_add_bank_card);
        initViews();
        loadCardTypes();
    }

    private void initViews() {
        titleLayout = (TitleLayout) findViewById(R.id.titleLayout);

        nameEdit = (EditText) findViewById(R.id.nameEt);
        numberEdit = (EditText) findViewById(R.id.numberEt);
        typeView = (TextView) findViewById(R.id.typeTv);
        typeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCardTypePicker();
            }
        });

        titleLayout.setOnTitleClickListener(new TitleLayout.OnTitleClickListener() {
            @Override
            public void onTitleItemClick(int position) {
                switch (position) {
                    case LEFT_FIRST:
                        finish();
                        break;
                }
            }
        });
    }

    private void loadCardTypes() {
        // When offline, no request is sent and the list stays empty, so the picker later opens
        // with no choices.
        if (NetworkUtils.isNetworkAvailable(this)) {
            showLoading();
            AddBankCardEvent.GetCardTypeEvent event = new AddBankCardEvent.GetCardTypeEvent();
            event.pCodes = "014";
            EventBus.getDefault().post(event);
        } else {
            CommonUtils.showToast(this, "网络连接失败");
        }
    }

    /**
     * Checks run in order: name, then card number, then type. The first failure shows a toast and
     * returns before the loading dialog appears. Text is trimmed both for the check and for the
     * request, so input of only spaces counts as empty.
     */
    public void clickSure(View v) {
        if (NetworkUtils.isNetworkAvailable(this)) {
            if (TextUtils.isEmpty(nameEdit.getText().toString().trim())) {
                CommonUtils.showToast(this, "请添加姓名");
                return;
            }
            if (TextUtils.isEmpty(numberEdit.getText().toString().trim())) {
                CommonUtils.showToast(this, "请添加银行卡号");
                return;
            }
            if (TextUtils.isEmpty(selectedBankCode)) {
                CommonUtils.showToast(this, "请选择卡类型");
                return;
            }
            showLoading();
            AddBankCardEvent event = new AddBankCardEvent();
            event.token = AppHelper.getToken(this);
            UserBank userBank = new UserBank();
            userBank.name = nameEdit.getText().toString().trim();
            userBank.bankNo = numberEdit.getText().toString().trim();
            userBank.bankCode = selectedBankCode;
            event.userBank = userBank;
            EventBus.getDefault().post(event);
        } else {
            CommonUtils.showToast(this, "网络连接失败");
        }
    }

    public void showLoading() {
        // An earlier fragment under the same tag is removed in the same transaction before
        // showing, so repeated calls do not stack loading dialogs.
        Fragment prev = fragmentManager.findFragmentByTag("loadFragment");
        FragmentTransaction ft = fragmentManager.beginTransaction();
        if (prev != null) {
            ft.remove(prev);
        }
        loadingDialog.show(ft, "loadFragment");
    }

    private void hideLoading() {
        // Exceptions thrown while dismissing are caught and printed, so the event handlers that
        // call this still show their toast.
        try {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 展示选择卡类型对话框
     */
    private void showCardTypePicker() {
        // Names are copied in list order, so the picker's order matches the server's order.
        String[] values = new String[cardTypes.size()];
        for (int i = 0; i < cardTypes.size(); i++) {
            values[i] = cardTypes.get(i).dictName;
        }
        cardTypePicker = new WheelPickerDialog(this, values, new WheelPickerDialog.OnWheelSelectListener() {
            @Override
            public void onSelected(String selectValue) {
                typeView.setText(selectValue);
                // The loop does not stop at a match: with duplicate names the last code wins. With
                // no match, the earlier code is kept.
                for (Dictionaries dictionaries: cardTypes) {
                    if (TextUtils.equals(dictionaries.dictName, selectValue)) {
                        selectedBankCode = dictionaries.dictCode;
                    }
                }
                cardTypePicker.dismiss();
            }
        });
        // Preselects the current label, so reopening the picker shows the previous choice.
        cardTypePicker.setSelection(typeView.getText().toString().trim());
        cardTypePicker.show();
    }

    // ----------------------- Event bus block -----------------------

    public void onEventMainThread(AddBankCardEvent.AddBankCardSucEvent event) {
        // On success the form stays open and keeps its contents.
        hideLoading();
        CommonUtils.showToast(this, "添加银行卡成功");
    }

    public void onEventMainThread(AddBankCardEvent.AddBankCardFailEvent event) {
        hideLoading();
        CommonUtils.showToast(this, event.res_msg);
    }

    public void onEventMainThread(AddBankCardEvent.GetCardTypeSucEvent event) {
        hideLoading();
        // The list is replaced rather than appended to, so a repeated load does not duplicate
        // types.
        cardTypes.clear();
        cardTypes.addAll(event.bankCardTypeList);
    }

    public void onEventMainThread(AddBankCardEvent.GetCardTypeFailEvent event) {
        hideLoading();
        CommonUtils.showToast(this, event.res_msg);
    }
}

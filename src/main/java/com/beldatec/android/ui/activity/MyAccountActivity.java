/*
 * Shows the account balance with a bill list, and opens the roll-in and roll-out screens. loadBill
 * checks the network, shows the loading dialog and posts a BillEvent with the token. The success
 * handler takes the balance from the first bill's sufAmt and hands every bill to the adapter; the
 * failure handler only toasts. The empty view acts as a retry button: an offline loadBill writes
 * the reload text into tipTv, and tapping the empty view calls loadBill again only while that text
 * is shown. Coming back from either launched screen reloads the bills.
 */
package com.beldatec.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.beldatec.R;
import com.beldatec.android.data.AppHelper;
import com.beldatec.android.event.MyAccountEvent;
import com.beldatec.android.util.CommonUtils;
import com.beldatec.android.util.NetworkUtils;
import com.beldatec.android.ui.adapter.BillAdapter;
import com.beldatec.android.ui.fragment.LoadingDialogFragment;
import com.beldatec.android.ui.view.TitleLayout;

import de.greenrobot.event.EventBus;

public class MyAccountActivity extends BaseActivity implements View.OnClickListener, TitleLayout
        .OnTitleClickListener {

    /**
     * onActivityResult uses these request codes to tell the two launched screens apart; both lead
     * to a reload.
     */
    public static final int REQUEST_ROLL_IN = 1_000;
    public static final int REQUEST_ROLL_OUT = 1_001;

    private TitleLayout titleLayout;

    private TextView rollInTv;
    private LinearLayout wealthLayout;
    private TextView rollOutTv;
    private ListView listView;
    private BillAdapter billAdapter;

    private FragmentManager fragmentManager;
    private LoadingDialogFragment loadingFragment;
    private TextView wealthTv;
    private TextView tipTv;
    private LinearLayout emptyLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);
        initViews();
        initData();
    }

    private void initViews() {
        fragmentManager = getSupportFragmentManager();
        loadingFragment = LoadingDialogFragment.newInstance();

        titleLayout = (TitleLayout) findViewById(R.id.titleLayout);

        rollInTv = (TextView) findViewById(R.id.rollInTv);
        wealthLayout = (LinearLayout) findViewById(R.id.wealthLlyt);
        rollOutTv = (TextView) findViewById(R.id.rollOutTv);
        wealthTv = (TextView) findViewById(R.id.wealthTv);
        tipTv = (TextView) findViewById(R.id.tipTv);
        emptyLayout = (LinearLayout) findViewById(R.id.emptyLlyt);
        listView = (ListView) findViewById(R.id.lv);
        // The empty layout shows while the adapter has no rows and is also registered as a click
        // target below.
        listView.setEmptyView(emptyLayout);
        billAdapter = new BillAdapter(this);
        listView.setAdapter(billAdapter);

        titleLayout.setOnTitleClickListener(this);
        rollInTv.setOnClickListener(this);
        wealthLayout.setOnClickListener(this);
        rollOutTv.setOnClickListener(this);
        emptyLayout.setOnClickListener(this);
    }

    private void initData() {
        loadBill();
    }

    private void loadBill() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            CommonUtils.showToast(this, "网络连接失败");
            // This exact text is what reloadOnEmptyClick compares against, so the two strings must
            // stay identical.
            tipTv.setText("重新加载");
            return;
        }
        showLoading();
        MyAccountEvent.BillEvent billEvent = new MyAccountEvent.BillEvent();
        billEvent.token = AppHelper.getToken(this);
        EventBus.getDefault().post(billEvent);
    }

    /**
     * Any dialog already tagged "loadFragment" is removed in the same committed transaction before
     * the new one is shown.
     */
    private void showLoading() {
        Fragment loadFragment = fragmentManager.findFragmentByTag("loadFragment");
        FragmentTransaction loadingTransaction = fragmentManager.beginTransaction();
        if (null != loadFragment) {
            loadingTransaction.remove(loadFragment);
        }
        loadingFragment.show(loadingTransaction, "loadFragment");
    }

    /**
     * Exceptions from dismiss are printed and swallowed so the handlers still update the screen.
     */
    private void hideLoading() {
        try {
            if (null != loadingFragment) {
                loadingFragment.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onEventMainThread(MyAccountEvent.BillSucEvent event) {
        hideLoading();
        // On a null or empty list only the tip changes; the balance and the rows keep what they
        // showed before.
        if (null == event.objects || event.objects.size() <= 0) {
            tipTv.setText("无数据");
        } else {
            // sufAmt is a string from the first bill, parsed as a float and divided by 100, so
            // "12345" becomes 123.45 before formatting. The "¥" prefix added here is what
            // openRollOut strips off.
            wealthTv.setText("¥" + CommonUtils.formatAmount(Float.parseFloat(event.objects.get(0).sufAmt) /
                    100));
            billAdapter.replaceBills(true, event.objects);
        }

    }

    public void onEventMainThread(MyAccountEvent.BillFailEvent event) {
        hideLoading();
        CommonUtils.showToast(this, event.res_msg);
    }

    @Override
    public void onTitleItemClick(int index) {
        if (index == LEFT_FIRST) {
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.emptyLlyt:
                reloadOnEmptyClick();
                break;
            case R.id.rollInTv:
                openRollIn();
                break;
            case R.id.wealthLlyt:
                onWealthClick();
                break;
            case R.id.rollOutTv:
                openRollOut();
                break;
        }
    }

    private void reloadOnEmptyClick() {
        // A reload happens only while the tip holds the offline text; after the no-data text,
        // tapping does nothing.
        if (TextUtils.equals(tipTv.getText().toString().trim(), "重新加载")) {
            loadBill();
        }
    }

    private void onWealthClick() {

    }

    private void openRollIn() {
        Intent intent = new Intent();
        intent.setClassName(getPackageName(), RollInActivity.class.getName());
        startActivityForResult(intent, REQUEST_ROLL_IN);
    }

    private void openRollOut() {
        Intent intent = new Intent();
        // substring(1) drops the first character, the "¥" written by the bill handler, so the
        // extra carries only the formatted amount. The text must be at least one character long,
        // or substring(1) throws.
        intent.putExtra("wealth", wealthTv.getText().toString().substring(1, wealthTv.getText()
                .toString().length()));
        intent.setClassName(getPackageName(), RollOutActivity.class.getName());
        startActivityForResult(intent, REQUEST_ROLL_OUT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ROLL_IN) {
            loadBill();
        } else if (requestCode == REQUEST_ROLL_OUT) {
            loadBill();
        }
    }
}

/*
 * Lets the user top up a balance by Alipay or WeChat Pay. A tap on either enabled pay button
 * records the chosen type, converts the typed amount to hundredths and posts a roll-in request
 * over EventBus. Its success handler then either builds an order string and hands it to
 * AlipayHelper, or posts a second request whose result supplies the prepay id for WxPayHelper.
 * Payment outcomes come back as messages on PayResultHandler: Alipay through the handler given to
 * AlipayHelper, WeChat through a broadcast that is re-posted as message 2. The receiver registered
 * in onCreate is unregistered, and pending messages are cleared, in onDestroy.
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
import android.widget.TextView;

import com.beldatec.R;
import com.beldatec.android.data.AppHelper;
import com.beldatec.android.event.RollInEvent;
import com.beldatec.android.pay.AlipayHelper;
import com.beldatec.android.pay.WxPayHelper;
import com.beldatec.android.pay.alipay.AlipayResult;
import com.beldatec.android.ui.fragment.LoadingDialogFragment;
import com.beldatec.android.ui.view.TitleLayout;
import com.beldatec.android.util.CommonUtils;
import com.beldatec.android.util.Logger;
import com.beldatec.android.util.NetworkUtils;
import com.beldatec.android.util.OrderUtils;
import com.beldatec.wxapi.WXPayEntryActivity;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;

/**
 * 充值
 *
 */
public class RollInActivity extends BaseActivity {
    private TitleLayout titleLayout;
    private EditText moneyEditText;//金额
    private CheckBox agreeCheckBox;//同意协议
    private TextView alipayTv, wechatTv;
    private FragmentManager fragmentManager;
    private LoadingDialogFragment loadingDialog;
    /**
     * Empty until startPay runs; "0" picks Alipay in handleRollInSuccess and any other value picks
     * WeChat.
     */
    private String payType = "";
    private AlipayHelper alipayHelper;
    private WxPayHelper wxPayHelper;

    /**
     * The weak reference inside lets a message that arrives after the activity is gone be ignored
     * rather than keep the activity in memory.
     */
    private final PayResultHandler handler = new PayResultHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_roll_in);
        fragmentManager = getSupportFragmentManager();
        loadingDialog = LoadingDialogFragment.newInstance();
        initViews();
        initPayment();
    }

    private void initViews() {
        titleLayout = (TitleLayout) findViewById(R.id.titleLayout);
        moneyEditText = (EditText) findViewById(R.id.moneyEt);
        agreeCheckBox = (CheckBox) findViewById(R.id.cb);
        alipayTv = (TextView) findViewById(R.id.zfbTv);
        wechatTv = (TextView) findViewById(R.id.wxTv);
        agreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The pay buttons can be pressed only while the agreement box is ticked; unticking
                // also swaps their background.
                if (isChecked) {
                    alipayTv.setEnabled(true);
                    wechatTv.setEnabled(true);
                    alipayTv.setBackgroundResource(R.drawable.selecter_bg_one);
                    wechatTv.setBackgroundResource(R.drawable.selecter_bg_one);
                } else {
                    alipayTv.setEnabled(false);
                    wechatTv.setEnabled(false);
                    alipayTv.setBackgroundResource(R.drawable.btn_bg_press1);
                    wechatTv.setBackgroundResource(R.drawable.btn_bg_press1);
                }
            }
        });

        titleLayout.setOnTitleClickListener(new TitleLayout.OnTitleClickListener() {
            @Override
            public void onTitleItemClick(int i) {
                if (i == LEFT_FIRST) {
                    RollInActivity.this.finish();
                }
            }
        });

        alipayTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startPay(0);
            }
        });

        wechatTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startPay(1);
            }
        });

        moneyEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Keeps at most two digits after the decimal point: for "1.234" the point is at
                // index 1 and 5-1-1=3 digits follow, so the text is cut to subSequence(0, 4),
                // "1.23", and the cursor moves to its end.
                if (s.toString().contains(".")) {
                    if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                        s = s.toString().subSequence(0,
                                s.toString().indexOf(".") + 2 + 1);
                        moneyEditText.setText(s);
                        moneyEditText.setSelection(s.length());
                    }
                }
                // A lone "." becomes "0." with the cursor after the point; s is reassigned so the
                // next check sees the new text.
                if (s.toString().trim().substring(0).equals(".")) {
                    s = "0" + s;
                    moneyEditText.setText(s);
                    moneyEditText.setSelection(2);
                }

                // Forbids leading zeros: "05" starts with 0, is longer than one character and its
                // second character is not a point, so the field is set back to "0", while "0.5"
                // passes. Each setText here fires this watcher again on text that already
                // satisfies the rules.
                if (s.toString().startsWith("0")
                        && s.toString().trim().length() > 1) {
                    if (!s.toString().substring(1, 2).equals(".")) {
                        moneyEditText.setText(s.subSequence(0, 1));
                        moneyEditText.setSelection(1);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * type is 0 for Alipay and 1 for WeChat. Nothing is posted unless the field is non-empty and
     * the network is up. The amount is sent as whole hundredths, so "12.5" gives round(1250.0) =
     * "1250"; rounding keeps float error in the multiplication from losing one.
     */
    private void startPay(int type) {
        if (!TextUtils.isEmpty(moneyEditText.getText().toString().trim())) {
            if (NetworkUtils.isNetworkAvailable(RollInActivity.this)) {
                // Must be set before the post, since handleRollInSuccess reads it to pick the
                // payment route when the response arrives.
                payType = String.valueOf(type);
                RollInEvent rollInEvent = new RollInEvent();
                rollInEvent.token = AppHelper.getToken(RollInActivity.this);
                rollInEvent.amt = "" + Math.round(Float.parseFloat(moneyEditText.getText().toString().trim()) * 100);
                EventBus.getDefault().post(rollInEvent);
            } else {
                CommonUtils.showToast(RollInActivity.this, "网络连接失败");
            }
        } else {
            CommonUtils.showToast(RollInActivity.this, "请输入金额");
        }
    }

    private void initPayment() {
        // AlipayHelper receives the handler, so Alipay results arrive as SDK_PAY_FLAG messages on
        // PayResultHandler.
        alipayHelper = new AlipayHelper(this, handler);
        wxPayHelper = new WxPayHelper(this);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WXPayEntryActivity.ACTION_WX_RESULT);
        // Registered here and unregistered in onDestroy; the two calls must stay paired, because
        // unregistering a receiver that was never registered throws.
        registerReceiver(payResultReceiver, intentFilter);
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
     * Runs after the roll-in order id has come back. For Alipay, the order string is built from
     * that id and the typed amount text and is paid at once. Otherwise a loading dialog is shown
     * and a second request asks for WeChat payment data, answered by the GetWXPartnerIdSucEvent or
     * GetWXPartnerIdFailEvent handler. Both routes read the amount field again, so they use
     * whatever text it holds at this moment.
     */
    private void handleRollInSuccess(RollInEvent.RollInSucEvent rollInSucEvent) {
        Logger.e("payapp", "执行了RollInSucEvent");
        if (TextUtils.equals(payType, "0")) {
            String orderInfo = OrderUtils.buildOrderParams("示例订单：" + rollInSucEvent.id, "支付宝充值", moneyEditText.getText().toString().trim(),
                    rollInSucEvent.id, "http://api.payapp.example/mobile/account/rechargeNotify");
            alipayHelper.pay(orderInfo);
        } else {
            showLoading();
            RollInEvent.GetWXPartnerIdEvent getWXPartnerIdEvent = new RollInEvent.GetWXPartnerIdEvent();
            getWXPartnerIdEvent.token = AppHelper.getToken(this);
            getWXPartnerIdEvent.orderNo = rollInSucEvent.id;
            // This request carries the amount text as typed, not the hundredths value sent in
            // startPay.
            getWXPartnerIdEvent.amt = moneyEditText.getText().toString().trim();
            getWXPartnerIdEvent.stype = "3";
            EventBus.getDefault().post(getWXPartnerIdEvent);
        }
    }

    /**
     * Bridges the WeChat result broadcast into the same handler as Alipay: the errCode extra
     * becomes obj of a message whose what is 2.
     */
    private BroadcastReceiver payResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals(intent.getAction(), WXPayEntryActivity.ACTION_WX_RESULT)) {
                Message msg = new Message();
                msg.what = 2;
                msg.obj = intent.getStringExtra("errCode");
                handler.sendMessage(msg);
            }
        }
    };

    /**
     * Static, so it holds no implicit reference to the activity; messages are dropped once the
     * activity has been collected.
     */
    private static class PayResultHandler extends Handler {
        private final WeakReference<RollInActivity> activityRef;

        public PayResultHandler(RollInActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final RollInActivity activity = activityRef.get();
            if (activity != null) {
                switch (msg.what) {
                    // SDK_PAY_FLAG must differ from 2, or this switch would not compile.
                    case AlipayHelper.SDK_PAY_FLAG://支付宝支付
                        AlipayResult payResult = new AlipayResult((String) msg.obj);
                        payResult.getResult();
                        String resultStatus = payResult.getResultStatus();
                        // resultStatus 为“9000”代表支付成功
                        if (TextUtils.equals(resultStatus, "9000")) {
                            CommonUtils.showToast(activity, "支付成功");
                            // On the Alipay route only a success closes the screen; a pending or
                            // failed payment leaves it open for another try.
                            activity.finish();
                        } else {
                            // "8000"代表支付结果确认中
                            if (TextUtils.equals(resultStatus, "8000")) {
                                CommonUtils.showToast(activity, "支付结果确认中");
                            } else {
                                // 其他值判断为支付失败
                                CommonUtils.showToast(activity, "支付失败");
                            }
                        }
                        break;
                    case 2: {//微信支付
                        String errCode = (String) msg.obj;
                        // An empty or missing errCode shows no message, but the activity still
                        // closes, because every WeChat result finishes it.
                        if (!TextUtils.isEmpty(errCode)) {
                            if (TextUtils.equals(errCode, "0")) {
                                CommonUtils.showToast(activity, "支付成功");
                            } else {
                                CommonUtils.showToast(activity, "支付失败");
                            }
                        }
                        activity.finish();
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Clears queued payment messages so none is handled after destruction.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        unregisterReceiver(payResultReceiver);
        super.onDestroy();
    }

    /**
     * EventBus calls these handlers on the main thread for the matching result events; a roll-in
     * success hides any dialog and continues with handleRollInSuccess.
     */
    public void onEventMainThread(RollInEvent.RollInSucEvent rollInSucEvent) {
        dismissLoading();
        handleRollInSuccess(rollInSucEvent);
    }

    public void onEventMainThread(RollInEvent.RollInFailEvent rollInFailEvent) {
        dismissLoading();
        CommonUtils.showToast(RollInActivity.this, rollInFailEvent.res_msg);
    }

    /**
     * The prepay id from the second request goes to a new WxPayHelper; the outcome comes back
     * later through payResultReceiver.
     */
    public void onEventMainThread(RollInEvent.GetWXPartnerIdSucEvent getWXPartnerIdSucEvent) {
        Logger.e("payapp", "执行了GetWXPartnerIdSucEvent");
        dismissLoading();
        WxPayHelper wxPayHelper = new WxPayHelper(this);
        wxPayHelper.pay(getWXPartnerIdSucEvent.prepay_id);
    }

    /**
     * Only hides the dialog; this failure shows no message.
     */
    public void onEventMainThread(RollInEvent.GetWXPartnerIdFailEvent getWXPartnerIdFailEvent) {
        dismissLoading();
    }
}

/*
 * Lets the user apply for an item and pay for the application by Alipay, WeChat Pay or account
 * balance, then returns RESULT_OK with the item id. A pay button calls applyFree, which stores the
 * chosen channel in payType and posts a FreeApplyEvent. When FreeApplySucEvent arrives, pay() uses
 * the returned id to start the channel that payType names. Alipay results come back as handler
 * messages. WeChat results come back as a broadcast that the receiver forwards to the same
 * handler. Balance results come back through onActivityResult. The account balance is fetched once
 * at start and shown as a note.
 */
package com.beldatec.android.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beldatec.R;
import com.beldatec.android.data.AppHelper;
import com.beldatec.android.event.FreeApplyEvent;
import com.beldatec.android.event.SendTaskEvent;
import com.beldatec.android.pay.AlipayHelper;
import com.beldatec.android.pay.WxPayHelper;
import com.beldatec.android.pay.alipay.AlipayResult;
import com.beldatec.android.util.CommonUtils;
import com.beldatec.android.util.NetworkUtils;
import com.beldatec.android.util.OrderUtils;
import com.beldatec.android.ui.view.TitleLayout;
import com.beldatec.wxapi.WXPayEntryActivity;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;

public class FreeApplyActivity extends ZBaseActivity {

    /**
     * onActivityResult matches this code to treat a finished balance payment as a completed
     * application.
     */
    public static final int REQUEST_CODE_BALANCE = 101;
    private TitleLayout titleLayout;
    private TextView intervalValue;
    private TextView amountText;
    private RelativeLayout protocolLayout;
    private EditText inputText;
    private CheckBox agreeCheckBox;
    private Button zfbButton;
    private Button wxButton;
    private TextView balanceText;
    private String freeId;
    private String amount;
    private String freeName;
    private String freeDescribe;
    // "0" = Alipay, "1" = WeChat Pay, "2" = account balance
    private String payType = "";
    private String reserved;
    /**
     * Both the Alipay helper and the WeChat broadcast receiver post to this handler, so both
     * payment results are handled in one place. It is created with the activity, so it runs on the
     * main thread.
     */
    private final ResultHandler handler = new ResultHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_free_apply);
        initViews();
        initData();
    }

    private void initViews() {
        titleLayout = (TitleLayout) findViewById(R.id.titleLayout);
        intervalValue = (TextView) findViewById(R.id.intervalValueTv);
        amountText = (TextView) findViewById(R.id.simpleValueTv);
        protocolLayout = (RelativeLayout) findViewById(R.id.protocolRlyt);
        inputText = (EditText) findViewById(R.id.editText);
        agreeCheckBox = (CheckBox) findViewById(R.id.checkBox);
        zfbButton = (Button) findViewById(R.id.ZFBTv);
        wxButton = (Button) findViewById(R.id.WXTv);
        balanceText = (TextView) findViewById(R.id.balanceTv);

        titleLayout.setOnTitleClickListener(new TitleLayout.OnTitleClickListener() {
            @Override
            public void onTitleItemClick(int index) {
                if (index == LEFT_FIRST) {
                    finish();
                }
            }
        });
        zfbButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The int becomes payType through String.valueOf, so pay() compares against "0",
                // "1" and "2".
                applyFree(0);
            }
        });
        wxButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyFree(1);
            }
        });
        protocolLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FreeApplyActivity.this, WebViewActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("url", "http://api.service.example/contract2.html");
                bundle.putString("title", "协议");
                intent.putExtra("bundle", bundle);
                startActivity(intent);
            }
        });
    }

    /**
     * Reads the item fields from the launching intent and registers the WeChat result receiver. It
     * then requests the account balance, whose reply arrives as GetAmtSucEvent or GetAmtFailEvent.
     */
    private void initData() {
        Intent intent = getIntent();
        freeId = intent.getStringExtra("freeId");
        freeDescribe = intent.getStringExtra("describe");
        freeName = intent.getStringExtra("name");
        amount = intent.getStringExtra("amt");
        // The opener passes amt already in yuan, so it is shown as it is with the unit added. For
        // example, FreeDetailsActivity sends "15.0" for a stored 1500, and this line shows
        // "15.0元".
        amountText.setText(amount + "元");

        IntentFilter wxIntentFilter = new IntentFilter();
        wxIntentFilter.addAction(WXPayEntryActivity.ACTION_WX_RESULT);
        // The receiver stays registered for the activity's whole life and is unregistered in
        // onDestroy. The WeChat result reaches this page only through this broadcast, not through
        // onActivityResult.
        registerReceiver(wxResultReceiver, wxIntentFilter);

        if (NetworkUtils.isNetworkAvailable(this)) {
            showLoading();
            SendTaskEvent.GetAmtEvent event = new SendTaskEvent.GetAmtEvent();
            event.token = AppHelper.getToken(this);
            EventBus.getDefault().post(event);
        } else {
            CommonUtils.showToast(this, "网络连接失败");
        }
    }

    /**
     * An application record is always created on the server first. Payment begins only after
     * FreeApplySucEvent returns the record id, and nothing is charged if the agreement box is
     * unchecked or there is no network.
     */
    private void applyFree(int type) {
        if (!agreeCheckBox.isChecked()) {
            CommonUtils.showToast(this, "请同意“自由帮”协议");
            return;
        }
        if (NetworkUtils.isNetworkAvailable(this)) {
            // This is stored before the request because the success event carries only the id.
            // pay() reads this field later to choose the channel.
            payType = String.valueOf(type);
            showLoading();
            FreeApplyEvent event = new FreeApplyEvent();
            event.token = AppHelper.getToken(this);
            event.frId = freeId;
            event.amt = amount;
            event.freeType = "1";
            event.state = "2";
            EventBus.getDefault().post(event);
        } else {
            CommonUtils.showToast(this, "网络连接失败");
        }
    }

    /**
     * The id is the server's application id. It is used as the order number for Alipay and WeChat
     * and as ufId for a balance payment. If payType holds any other value, nothing happens.
     */
    private void pay(String id) {
        if (TextUtils.equals(payType, "0")) {
            // The helper is given the handler, so its result comes back as a message with what ==
            // AlipayHelper.SDK_PAY_FLAG.
            AlipayHelper helper = new AlipayHelper(this, handler);
            String orderInfo = OrderUtils.buildOrderParams(freeName, freeDescribe, amount, id, "http://api.service.example/mobile/free/notify");
            helper.pay(orderInfo);
        } else if (TextUtils.equals(payType, "1")) {
            // WeChat Pay takes two steps. The server first returns a prepay id in
            // GetWXPartnerIdSucEvent, which starts WxPayHelper, and the final outcome then arrives
            // as the broadcast.
            showLoading();
            FreeApplyEvent.GetWXPartnerIdEvent event = new FreeApplyEvent.GetWXPartnerIdEvent();
            event.token = AppHelper.getToken(this);
            event.orderNo = id;
            event.amt = amount;
            event.stype = "2";
            EventBus.getDefault().post(event);
        } else if (TextUtils.equals(payType, "2")) {
            startBalancePay(id);
        }
    }

    /**
     * Its public (View) signature is the form a layout onClick attribute requires. It routes
     * through applyFree, so a balance payment also needs the agreement check and a created
     * application.
     */
    public void balancePay(View v) {
        applyFree(2);
    }

    /**
     * The outcome comes back through onActivityResult under REQUEST_CODE_BALANCE.
     */
    public void startBalancePay(String id) {
        if (NetworkUtils.isNetworkAvailable(this)) {
            Intent intent = new Intent();
            intent.setClassName(this.getPackageName(), BalancePayActivity.class.getName());
            intent.putExtra("type", "free");
            intent.putExtra("amt", amount);
            intent.putExtra("ufId", id);
            startActivityForResult(intent, REQUEST_CODE_BALANCE);
        } else {
            CommonUtils.showToast(FreeApplyActivity.this, "网络连接失败");
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(wxResultReceiver);
        if (handler != null) {
            // This drops payment messages still in the queue, so none are handled after the
            // activity is gone.
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other outcome, such as backing out of the balance page, leaves this page open so the
        // user can pick another method.
        if (requestCode == REQUEST_CODE_BALANCE && resultCode == RESULT_OK) {
            Intent intent = new Intent();
            intent.putExtra("freeId", freeId);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    // Forwards the WeChat Pay result broadcast to the handler
    private BroadcastReceiver wxResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals(intent.getAction(), WXPayEntryActivity.ACTION_WX_RESULT)) {
                Message msg = new Message();
                msg.what = 2;
                // The errCode extra is read as a String. If it is missing, the value is null, and
                // the handler treats that as a failure.
                msg.obj = intent.getStringExtra("errCode");
                handler.sendMessage(msg);
            }
        }
    };

    // what == 1: Alipay result, what == 2: WeChat Pay result
    private static class ResultHandler extends Handler {

        /**
         * A weak reference keeps queued messages from holding the activity. When it has been
         * cleared, the message is ignored.
         */
        private final WeakReference<FreeApplyActivity> activityRef;

        public ResultHandler(FreeApplyActivity activity) {
            activityRef = new WeakReference<FreeApplyActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            FreeApplyActivity activity = activityRef.get();
            if (activity != null) {
                switch (msg.what) {
                    case AlipayHelper.SDK_PAY_FLAG: {
                        AlipayResult result = new AlipayResult((String) msg.obj);
                        String resultStatus = result.getResultStatus();
                        // "9000" finishes the page with RESULT_OK. "8000" shows its own pending
                        // toast and keeps the page open. Any other status shows the failure toast.
                        if (TextUtils.equals(resultStatus, "9000")) {
                            CommonUtils.showToast(activity, "申请成功");
                            Intent intent = new Intent();
                            intent.putExtra("freeId", activity.freeId);
                            activity.setResult(RESULT_OK, intent);
                            activity.finish();
                        } else {
                            if (TextUtils.equals(resultStatus, "8000")) {
                                CommonUtils.showToast(activity, "支付结果确认中");
                            } else {
                                CommonUtils.showToast(activity, "支付失败");
                            }
                        }
                        break;
                    }
                    case 2: {
                        String status = (String) msg.obj;
                        if (TextUtils.equals(status, "0")) {
                            CommonUtils.showToast(activity, "申请成功");
                            Intent intent = new Intent();
                            // The caller receives errCode along with freeId on the WeChat path.
                            intent.putExtra("errCode", status);
                            intent.putExtra("freeId", activity.freeId);
                            activity.setResult(RESULT_OK, intent);
                            activity.finish();
                        } else {
                            CommonUtils.showToast(activity, "支付失败");
                        }
                        break;
                    }
                    default:
                        break;
                }
                // This runs after every message while the activity is alive. It clears the loading
                // indicator that pay() shows on the WeChat path.
                activity.hideLoading();
            }
        }
    }

    public void onEventMainThread(FreeApplyEvent.FreeApplySucEvent event) {
        hideLoading();
        // The record id from the server becomes the order or ufId for whichever channel payType
        // selected.
        pay(event.frId);
    }

    public void onEventMainThread(FreeApplyEvent.FreeApplyFailEvent event) {
        hideLoading();
        CommonUtils.showToast(this, event.res_msg);
    }

    public void onEventMainThread(FreeApplyEvent.GetWXPartnerIdSucEvent event) {
        hideLoading();
        WxPayHelper wxPayHelper = new WxPayHelper(this);
        wxPayHelper.pay(event.prepay_id);
    }

    public void onEventMainThread(FreeApplyEvent.GetWXPartnerIdFailEvent event) {
        // Only the loading indicator is cleared here, and no message is shown.
        hideLoading();
    }

    public void onEventMainThread(SendTaskEvent.GetAmtSucEvent event) {
        hideLoading();
        if (event != null && !TextUtils.isEmpty(event.data)) {
            // The balance arrives in cents and is divided by 100. For example, "2550" is shown as
            // 25.5.
            balanceText.setText("注：账户余额（" + Float.parseFloat(event.data) / 100 + "元）");
        }
    }

    public void onEventMainThread(SendTaskEvent.GetAmtFailEvent event) {
        hideLoading();
        CommonUtils.showToast(this, event.res_msg);
    }
}

/*
 * Receives WeChat's payment response through the WeChat SDK's IWXAPI. handleIntent parses the
 * launching intent and calls onResp back on this activity. onResp turns the response's errCode
 * into a broadcast and closes the screen. An intent the SDK cannot handle closes the screen at
 * once without sending anything.
 */
package com.beldatec.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.beldatec.android.pay.WxPayHelper;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * Started by WeChat with the result of a WeChat Pay order. It hands the result on to the paying
 * screen as a broadcast (String extra "errCode", "0" = paid) and closes.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Receivers must register for exactly this action string to get the result.
     */
    public static final String ACTION_WX_RESULT = "com.beldatec.android.ui.activity.FreeApplyActivity.WXRESULT";

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The app id must match the one the payment was started with for handleIntent to accept
        // the response.
        api = WXAPIFactory.createWXAPI(this, WxPayHelper.APP_ID, true);
        // When handleIntent returns false, no callback will come, so the activity finishes here
        // instead of staying open and empty.
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        Intent intent = new Intent(ACTION_WX_RESULT);
        // The int code is sent as a String, so receivers must read it with getStringExtra.
        intent.putExtra("errCode", String.valueOf(resp.errCode));
        sendBroadcast(intent);
        finish();
    }
}

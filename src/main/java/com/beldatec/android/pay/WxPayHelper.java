/*
 * Registers with WeChat once, when the helper is built, then turns each prepay id into a PayReq
 * and sends it. The outcome never returns from pay; it arrives later through the WeChat callback
 * activity.
 */
package com.beldatec.android.pay;

import android.app.Activity;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.UUID;

/**
 * Hands a WeChat prepay order to WeChat. WeChat answers through wxapi.WXPayEntryActivity, which
 * broadcasts the result (action ...FreeApplyActivity.WXRESULT, extra "errCode").
 */
public class WxPayHelper {

    public static final String APP_ID = "YOUR_WECHAT_APP_ID";

    private IWXAPI api;

    public WxPayHelper(Activity activity) {
        // The API object is bound to APP_ID and registered before any request is sent.
        api = WXAPIFactory.createWXAPI(activity, APP_ID, true);
        api.registerApp(APP_ID);
    }

    /**
     * @param prepayId the prepay_id the server answered for the order (WXPAY_ORDER_URL)
     */
    public void pay(String prepayId) {
        PayReq req = new PayReq();
        req.appId = APP_ID;
        req.prepayId = prepayId;
        req.packageValue = "Sign=WXPay";
        // A random 32-character hex nonce: the 36-character UUID string with its four dashes
        // removed.
        req.nonceStr = UUID.randomUUID().toString().replace("-", "");
        // Unix time in whole seconds.
        req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
        api.sendReq(req);
    }
}

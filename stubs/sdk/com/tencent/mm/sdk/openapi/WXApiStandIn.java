/*
 * Stand-in for WeChat itself behind the Tencent WeChat SDK's IWXAPI (com.tencent.mm.sdk, a vendor
 * jar no registry serves); it plays an installed WeChat.
 * - Share (SendMessageToWX.Req): the request is kept (getLastRequest()); nothing is sent anywhere.
 * - Pay (PayReq): no payment can be made here, so every order answers UNPAID (errCode -1) unless a
 *   test called setNextPayResult(0) before; that setting holds for the next pay request only.
 *   The answer goes back the way WeChat sends it: WeChat starts the app's
 *   <packageName>.wxapi.WXPayEntryActivity with the answer in the intent's extras, and that
 *   activity reads it with handleIntent(intent, handler), which calls handler.onResp(PayResp).
 */
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

public class WXApiStandIn implements IWXAPI {
    public static final String EXTRA_COMMAND_TYPE = "_wxapi_command_type";
    public static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";
    public static final String EXTRA_ERR_STR = "_wxapi_baseresp_errstr";
    public static final String EXTRA_PREPAY_ID = "_wxapi_payresp_prepayid";

    private static final int UNPAID = -1;
    private static int nextPayResult = UNPAID;
    private static BaseReq lastRequest;

    private final Context context;

    WXApiStandIn(Context context) {
        this.context = context;
    }

    /** For tests only: the errCode the next pay request answers (0 = paid). */
    public static void setNextPayResult(int errCode) {
        nextPayResult = errCode;
    }

    /** The last request the app sent (share or pay). */
    public static BaseReq getLastRequest() {
        return lastRequest;
    }

    @Override
    public boolean registerApp(String appId) {
        // Always true here with appId ignored, unlike the WeChat SDK, which registers the app with
        // WeChat.
        return true;
    }

    @Override
    public boolean isWXAppInstalled() {
        // Always true in this stub, unlike the WeChat SDK, which checks whether WeChat is
        // installed on the device.
        return true;
    }

    @Override
    public boolean sendReq(BaseReq req) {
        if (req instanceof SendMessageToWX.Req) {
            SendMessageToWX.Req share = (SendMessageToWX.Req) req;
            if (share.message == null || share.message.mediaObject == null) {
                return false;
            }
            lastRequest = req;
            return true;
        }
        if (req instanceof PayReq) {
            PayReq pay = (PayReq) req;
            if (TextUtils.isEmpty(pay.prepayId)) {
                return false;
            }
            lastRequest = req;
            int errCode = nextPayResult;
            nextPayResult = UNPAID;

            String pkg = context.getPackageName();
            Intent answer = new Intent();
            answer.setComponent(new ComponentName(pkg, pkg + ".wxapi.WXPayEntryActivity"));
            answer.putExtra(EXTRA_COMMAND_TYPE, ConstantsAPI.COMMAND_PAY_BY_WX);
            answer.putExtra(EXTRA_ERR_CODE, errCode);
            answer.putExtra(EXTRA_ERR_STR, errCode == 0 ? null : "not paid");
            answer.putExtra(EXTRA_PREPAY_ID, pay.prepayId);
            if (!(context instanceof Activity)) {
                answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(answer);
            return true;
        }
        return false;
    }

    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        // Only pay answers reach the handler in this stub, while the WeChat SDK also hands other
        // commands' answers to onResp and WeChat's own requests to onReq.
        if (intent == null || handler == null
                || intent.getIntExtra(EXTRA_COMMAND_TYPE, 0) != ConstantsAPI.COMMAND_PAY_BY_WX) {
            return false;
        }
        PayResp resp = new PayResp();
        resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, UNPAID);
        resp.errStr = intent.getStringExtra(EXTRA_ERR_STR);
        resp.prepayId = intent.getStringExtra(EXTRA_PREPAY_ID);
        handler.onResp(resp);
        return true;
    }
}

/*
 * Stand-in for the Tencent WeChat SDK's API (com.tencent.mm.sdk.openapi.IWXAPI, a vendor jar no
 * registry serves). Its implementation is WXApiStandIn.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {
    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    boolean sendReq(BaseReq req);

    /** Reads WeChat's answer out of the intent that started a wxapi entry activity. */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}

/*
 * Stand-in for the Tencent WeChat SDK's callback (com.tencent.mm.sdk.openapi.IWXAPIEventHandler, a
 * vendor jar no registry serves), implemented by the app's wxapi entry activities.
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {
    /** A request WeChat sends to the app. */
    void onReq(BaseReq req);

    /** WeChat's answer to a request the app sent. */
    void onResp(BaseResp resp);
}

/*
 * Stand-in for the Tencent WeChat SDK's factory (com.tencent.mm.sdk.openapi.WXAPIFactory, a vendor
 * jar no registry serves).
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {
    /**
     * appId and checkSignature are ignored in this stub, unlike the WeChat SDK, whose API is bound
     * to appId.
     */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new WXApiStandIn(context);
    }
}

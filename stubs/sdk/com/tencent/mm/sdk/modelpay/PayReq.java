/*
 * Stand-in for the Tencent WeChat SDK's pay request (com.tencent.mm.sdk.modelpay.PayReq, a vendor
 * jar no registry serves): the signed prepay order the app hands to WeChat.
 */
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class PayReq extends BaseReq {
    public String appId;
    public String partnerId;
    public String prepayId;
    public String packageValue;
    public String nonceStr;
    public String timeStamp;
    public String sign;
}

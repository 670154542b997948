/*
 * Stand-in for the Tencent WeChat SDK's pay answer (com.tencent.mm.sdk.modelpay.PayResp, a vendor
 * jar no registry serves): errCode (BaseResp) says whether the order was paid.
 */
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class PayResp extends BaseResp {
    public String prepayId;

    @Override
    public int getType() {
        return ConstantsAPI.COMMAND_PAY_BY_WX;
    }
}

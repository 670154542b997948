/*
 * Stand-in for the Tencent WeChat SDK's response base (com.tencent.mm.sdk.modelbase.BaseResp, a
 * vendor jar no registry serves). errCode 0 = done, -1 = failed, -2 = cancelled by the user.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
    public int errCode;
    public String errStr;

    /** The command this answers, one of ConstantsAPI.COMMAND_*. */
    public abstract int getType();
}

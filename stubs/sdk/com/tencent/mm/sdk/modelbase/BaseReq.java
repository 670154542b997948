/*
 * Stand-in for the Tencent WeChat SDK's request base (com.tencent.mm.sdk.modelbase.BaseReq, a
 * vendor jar no registry serves).
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    /** Set by the app to tell its requests apart. */
    public String transaction;
}

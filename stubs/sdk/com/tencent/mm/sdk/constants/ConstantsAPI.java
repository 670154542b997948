/*
 * Stand-in for the Tencent WeChat SDK's command types (com.tencent.mm.sdk.constants, a vendor jar
 * no registry serves): what BaseResp.getType() answers.
 */
package com.tencent.mm.sdk.constants;

public final class ConstantsAPI {
    public static final int COMMAND_PAY_BY_WX = 5;

    private ConstantsAPI() {
    }
}

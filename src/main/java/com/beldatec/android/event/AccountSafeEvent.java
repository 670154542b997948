/*
 * Holds three field-free marker types and one failure type with a res_code and res_msg pair; all
 * are plain public holders with no behavior.
 */
package com.beldatec.android.event;

public class AccountSafeEvent {
    public static class UpdateInfoEvent {
    }

    public static class UpdateInfoSucEvent {

    }

    public static class UpdateInfoFailEvent {
        public String res_code;
        public String res_msg;
    }

}

/*
 * The outer type sends pCodes and versionCode as Strings; a success returns only a url, and a
 * failure returns a res_code and res_msg pair.
 */
package com.beldatec.android.event;

public class CheckUpdateEvent {
    public static class CheckUpdateSucEvent {
        public String url;
    }

    public static class CheckUpdateFailEvent {
        public String res_code;
        public String res_msg;
    }
    public String pCodes;
    public String versionCode;
}

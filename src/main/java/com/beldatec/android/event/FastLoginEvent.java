/*
 * The outer type sends a mobile and code. GetAuthcodeEvent requests a code for a mobile and type,
 * and each failure carries a res_code and res_msg pair.
 */
package com.beldatec.android.event;

public class FastLoginEvent {
    public static class GetAuthcodeEvent {
        public String mobile;
        public String type;
    }

    public static class GetAuthcodeSucEvent {

    }

    public static class GetAuthcodeFailEvent {
        public String res_code;
        public String res_msg;
    }

    /**
     * Unlike its failure type, this success also carries res_code and res_msg, with its payload in
     * a single data String.
     */
    public static class FastLoginSucEvent {
        public String data;
        public String res_code;
        public String res_msg;
    }

    public static class FastLoginFailEvent {
        public String res_code;
        public String res_msg;
    }

    public String mobile;
    public String code;
}

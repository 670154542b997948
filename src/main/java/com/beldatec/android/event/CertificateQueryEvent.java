/*
 * The outer type sends a token and name. QuerySuc returns identity fields and also repeats
 * res_code and res_msg, which the failure type carries alone.
 */
package com.beldatec.android.event;

public class CertificateQueryEvent {
    public static class QuerySuc {
        public String name;
        public String idcardNo;
        public String number;
        public String createTime;
        public String res_code;
        public String res_msg;
    }

    public static class QueryFailEvent {
        public String res_code;
        public String res_msg;
    }

    public String token;
    public String name;
}

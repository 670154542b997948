/*
 * Two independent pay exchanges, each made of a request, a field-free success marker and a
 * res_code and res_msg failure. One request identifies its target by taId and the other by ufId.
 * Both send the password and amount alongside the token.
 */
package com.beldatec.android.event;

public class BalPayEvent {
    public static class SendTaskBalPayEvent {
        public String password;
        public String token;
        public String taId;
        /**
         * The amount travels as a String, so whoever fills or reads it owns its formatting and
         * parsing.
         */
        public String amt;
    }

    public static class SendTaskBalPaySucEvent {

    }

    public static class SendTaskBalPayFailEvent {
        public String res_code;
        public String res_msg;
    }

    public static class FreePayEvent {
        public String token;
        public String amt;
        public String ufId;
        public String password;
    }

    public static class FreePaySucEvent {
    }

    public static class FreePayFailEvent {
        public String res_code;
        public String res_msg;
    }
}

/*
 * The outer type sends a token with a TopicRegister, and a success returns an ordersNum. A second
 * exchange sends amt, stype and orderNo and returns nonce_str and prepay_id. Both failures carry a
 * res_code and res_msg pair.
 */
package com.beldatec.android.event;

import com.beldatec.android.bean.TopicRegister;

public class ExamSignUpEvent {
    public static class ExamSignUpSucEvent {
        public String ordersNum;
    }

    public static class ExamSignUpFailEvent {
        public String res_code;
        public String res_msg;
    }

    /**
     * These three types have the same fields as those nested in FreeApplyEvent, but they are
     * separate classes and are not interchangeable.
     */
    public static class GetWXPartnerIdEvent {
        public String amt;
        public String token;
        public String stype;
        public String orderNo;
    }

    public static class GetWXPartnerIdSucEvent {
        public String nonce_str;
        public String prepay_id;
    }

    public static class GetWXPartnerIdFailEvent {
        public String res_code;
        public String res_msg;
    }

    public String token;
    public TopicRegister register;
}

/*
 * The outer type sends amt, frId, state and freeType with a token, and a success returns an frId.
 * The nested GetWXPartnerId types send amt, stype and orderNo, and their success returns nonce_str
 * and prepay_id. Every failure carries a res_code and res_msg pair.
 */
package com.beldatec.android.event;

public class FreeApplyEvent {
    public static class FreeApplySucEvent {
        public String frId;
    }

    public static class FreeApplyFailEvent {
        public String res_code;
        public String res_msg;
    }

    /**
     * ExamSignUpEvent declares its own class with these same fields; the two are distinct types.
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

    public String token; // 用户Token
    public String amt;
    public String frId;
    public String state;
    public String freeType;
}

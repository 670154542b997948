/*
 * Two exchanges over identity-card data. A query sends only a token and returns the stored record,
 * including its state and ids. An add request sends the card fields with both validity times. Both
 * failure types carry a res_code and res_msg pair.
 */
package com.beldatec.android.event;

public class CertificationEvent {
    public static class QueryEvent {
        public String token;
    }

    public static class QuerySucEvent {
        public String name;
        public String idcardNo;
        public String idcardFrontUrl;
        public String idcardReverseUrl;
        public String idcardEndTm;
        public String state;
        public String userId;
        public String id;
    }

    public static class QueryFailEvent {
        public String res_code;
        public String res_msg;
    }

    /**
     * This request carries idcardBgnTm, which QuerySucEvent does not return, and its result
     * carries back only a state.
     */
    public static class AddInfoEvent {
        public String name;
        public String token;
        public String idcardNo;
        public String idcardFrontUrl;
        public String idcardReverseUrl;
        public String idcardEndTm;
        public String idcardBgnTm;
    }

    public static class AddInfoSucEvent {
        public String state;
    }

    public static class AddInfoFailEvent {
        public String res_code;
        public String res_msg;
    }
}

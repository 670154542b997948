/*
 * A read exchange and an update exchange over work-experience fields. The read sends only a token
 * and returns education, position, indId, certificateUrl and monIncome as Strings. The update
 * sends those fields back with its token and gets a field-free marker. Both failures carry a
 * res_code and res_msg pair.
 */
package com.beldatec.android.event;

public class ExperienceEvent {
    public static class ReqMyExperienceEvent {
        public String token;
    }

    public static class ReqMyExperienceSucEvent {
        public String education;
        public String position;
        public String indId;
        public String certificateUrl;
        /**
         * Every field, including monIncome, is a String, so no numeric checks happen at this
         * layer.
         */
        public String monIncome;
    }

    public static class ReqMyExperienceFailEvent {
        public String res_code;
        public String res_msg;
    }

    /**
     * An update also sends workTm, which the read result does not return.
     */
    public static class UpdateMyExperienceEvent {
        public String token;
        public String education;
        public String position;
        public String certificateUrl;
        public String indId;
        public String workTm;
        public String monIncome;
    }

    public static class UpdateMyExperienceSucEvent {

    }

    public static class UpdateMyExperienceFailEvent {
        public String res_code;
        public String res_msg;
    }
}

/*
 * Message types for an exam: fetching its list and submitting answers, each with a success and a
 * failure type.
 */
package com.beldatec.android.event;

import com.beldatec.android.bean.HealthyManageExam;

import java.util.List;

public class HealthyManageExamEvent {
    public static class SubmitEvent {
        public String token;

        /**
         * All answers travel as one string, so its layout is whatever sender and reader agree on.
         */
        public String answers;
    }

    public static class SubmitSucEvent {
        public String data;
    }

    public static class SubmitFailEvent {
        public String res_code;
        public String res_msg;
    }

    public static class GetExamListEvent {
        public String token;
    }

    public static class GetExamListSucEvent {
        public List<HealthyManageExam> list;
    }

    public static class GetExamListFailEvent {
        public String res_code;
        public String res_msg;
    }
}

/*
 * Pairs a token with a Comment bean; the nested types are a field-free marker and a res_code and
 * res_msg pair.
 */
package com.beldatec.android.event;

import com.beldatec.android.bean.Comment;

public class AssessEvent {
    public String token;
    public Comment comment;

    public static class AssessSucEvent {

    }

    public static class AssessFailEvent {
        public String res_code;
        public String res_msg;
    }
}

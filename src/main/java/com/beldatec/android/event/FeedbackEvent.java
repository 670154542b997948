/*
 * Pairs a token with a UserAdvise bean, with a field-free success marker and a res_code and
 * res_msg failure.
 */
package com.beldatec.android.event;

import com.beldatec.android.bean.UserAdvise;

import java.io.Serializable;

/**
 * Only the outer type is Serializable; the nested static types do not inherit that. Serializing a
 * non-null userAdvise also requires UserAdvise itself to be Serializable.
 */
public class FeedbackEvent implements Serializable {
    public static class FeedbackSucEvent {

    }

    public static class FeedbackFailEvent {
        public String res_code;
        public String res_msg;
    }

    public String token;
    public UserAdvise userAdvise;
}

/*
 * The outer type carries a token, taskType, state and taskId as Strings; the nested types are a
 * field-free marker and a res_code and res_msg pair.
 */
package com.beldatec.android.event;

public class ApplyEvent {
    public static class ApplyFailEvent {
        public String res_code;
        public String res_msg;
    }

    public static class ApplySucEvent {
    }

    public String token;
    public String taskType;
    public String state;
    public String taskId;
}

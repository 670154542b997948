/*
 * The outer type sends token, state, frId and freeType, and a success echoes state and frId. The
 * failure carries a res_code and res_msg pair.
 */
package com.beldatec.android.event;

public class FreeFollowEvent {
    public static class FreeFollowSucEvent {
        public String state;
        public String frId;
    }

    public static class FreeFollowFailEvent {
        public String res_code;
        public String res_msg;
    }

    public String token;
    public String state;
    public String frId;
    public String freeType;
}

/*
 * Two exchanges over one free item. The details request sends a token, id and coordinates and
 * returns a FreeInfo. The follow request sends token, state, frId and freeType and returns a
 * field-free marker. Both failures carry a res_code and res_msg pair.
 */
package com.beldatec.android.event;

import com.beldatec.android.model.FreeInfo;

public class FreeDetailsEvent {
    public static class ReqFreeDetailsEvent {
        public String token;
        public String id;
        /**
         * Latitude and longitude travel as doubles, unlike the String ids beside them.
         */
        public double latitude;
        public double longitude;
    }

    public static class ReqFreeDetailsSucEvent {
        public FreeInfo fi;
    }

    public static class ReqFreeDetailsFailEvent {
        public String res_code;
        public String res_msg;
    }

    /**
     * These fields match the outer fields of FreeFollowEvent, but the two are separate types.
     */
    public static class ReqFreeFollowEvent {
        public String token;
        public String state;
        public String frId;
        public String freeType;
    }

    public static class ReqFreeFollowSucEvent {

    }

    public static class ReqFreeFollowFailEvent {
        public String res_code;
        public String res_msg;
    }
}

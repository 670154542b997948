/*
 * Four exchanges over drafts: deleting and listing, for both task and free drafts. Each one has a
 * request, a success and a res_code and res_msg failure. The list results wrap a single
 * DraftEntity rather than paging fields. The delete results echo back the deleted id.
 */
package com.beldatec.android.event;

import com.beldatec.android.model.DraftEntity;

public class DraftEvent {
    public static class DeleteFreeDraftSucEvent {
        /**
         * The free delete result echoes the id under the same name, freeId, that
         * DeleteFreeDraftEvent sends.
         */
        public String freeId;
    }

    public static class DeleteFreeDraftFailEvent {
        public String res_code;
        public String res_msg;
    }

    public static class DeleteFreeDraftEvent {
        public String token;
        public String freeId;
    }

    public static class DeleteTaskDraftSucEvent {
        /**
         * The task delete result names its id taskId, while DeleteTaskDraftEvent sends it as taId.
         */
        public String taskId;
    }

    public static class DeleteTaskDraftFailEvent {
        public String res_code;
        public String res_msg;
    }

    public static class DeleteTaskDraftEvent {
        public String token;
        public String taId;
    }

    public static class ReqTaskDraftSucEvent {
        public DraftEntity draftEntity;
    }

    public static class ReqTaskDraftEvent {
        public String token;
        public String userId;
        /**
         * The page is an int here, as in ReqFreeDraftEvent, and each request also filters by
         * userId and state.
         */
        public int currentPage;
        public String state;
    }

    public static class ReqTaskDraftFailEvent {
        public String res_code;
        public String res_msg;
    }

    public static class ReqFreeDraftSucEvent {
        public DraftEntity draftEntity;
    }

    public static class ReqFreeDraftEvent {
        public String token;
        public String userId;
        public int currentPage;
        public String state;
    }

    public static class ReqFreeDraftFailEvent {
        public String res_code;
        public String res_msg;
    }
}

/*
 * Plain holders for a paged list exchange. The request sends token, page and two state filters,
 * and the result wraps a ReceiveListEntity list with its paging fields. The failure type carries a
 * res_code and res_msg pair.
 */
package com.beldatec.android.event;

import com.beldatec.android.model.ReceiveListEntity;

import java.util.List;

public class AuditingEvent {
    public static class ReqListEvent {
        public String token;
        /**
         * Here currentPage is a String, whereas the concern and draft request types use an int.
         */
        public String currentPage;
        public String state;
        public String ustate;
    }

    /**
     * Every paging field is a String, so any arithmetic on pages or totals needs parsing first.
     */
    public static class ReqListSucEvent {
        public List<ReceiveListEntity> objects;
        public String currentPage;
        public String first;
        public String last;
        public String pageSize;
        public String showSize;
        public String startPage;
        public String startRow;
        public String totalPageSize;
        public String totalResultSize;
        public String endPage;
    }

    public static class ReqListFailEvent {
        public String res_code;
        public String res_msg;
    }
}

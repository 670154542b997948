/*
 * Two parallel paged exchanges built the same way, one yielding TaskInfo items and the other
 * FreeInfo items. Each request sends a token and an int page. Each success returns the item list
 * with identical String paging fields, and each failure returns a res_code and res_msg pair.
 */
package com.beldatec.android.event;

import com.beldatec.android.model.FreeInfo;
import com.beldatec.android.model.TaskInfo;

import java.util.List;

public class ConcernEvent {
    public static class ConcernTaskListEvent {
        public String token;
        /**
         * The page goes out as an int but comes back in the result as a String, so comparing the
         * two needs a conversion.
         */
        public int currentPage;
    }

    public static class ConcernTaskListSucEvent {
        /**
         * This result and ConcernFreeListSucEvent share the same paging fields and differ only in
         * the element type of objects.
         */
        public List<TaskInfo> objects;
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

    public static class ConcernTaskListFailEvent {
        public String res_code;
        public String res_msg;
    }

    public static class ConcernFreeListEvent {
        public String token;
        public int currentPage;
    }

    public static class ConcernFreeListSucEvent {
        public List<FreeInfo> objects;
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

    public static class ConcernFreeListFailEvent {
        public String res_code;
        public String res_msg;
    }
}

/*
 * The outer type requests a page of applicants by freeId, and the success returns a User list with
 * String paging fields. SelectEvent sends frId, state and freeType with a token and gets a
 * field-free marker. Both failure types carry a res_code and res_msg pair.
 */
package com.beldatec.android.event;

import com.beldatec.android.bean.User;

import java.util.List;

public class FreeApplicantListEvent {
    public static class FreeApplicantListFailEvent {
        public String res_code;
        public String res_msg;
    }

    public static class FreeApplicantListSucEvent {
        public List<User> objects;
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

    /**
     * The applicant is picked by frId here, while the outer type lists applicants by freeId.
     */
    public static class SelectEvent {
        public String frId;
        public String state;
        public String freeType;
        public String token;
    }

    public static class SelectSucEvent {

    }

    public static class SelectFailEvent {
        public String res_code;
        public String res_msg;
    }

    public String freeId;
    /**
     * Here currentPage is a String, unlike the int page used by the concern and draft requests.
     */
    public String currentPage;
}

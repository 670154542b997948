/*
 * Same layout as DraftEntity but listing FreeInfo records, with currentPage as a primitive int, so
 * it defaults to 0 rather than null.
 */
package com.beldatec.android.model;

import java.util.List;

public class FreeListEntity {

    public String endPage;
    public String startRow;
    public String totalPageSize;
    public int currentPage;
    public String pageSize;
    public String showSize;
    public String startPage;
    public String last;
    public String totalResultSize;
    public String first;
    public List<FreeInfo> objects;


}

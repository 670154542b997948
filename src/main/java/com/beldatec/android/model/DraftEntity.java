/*
 * Plain holder of paging-style string fields and a list of DraftInfo records in objects; unlike
 * FreeListEntity and TaskListEntity, currentPage here is a string.
 */
package com.beldatec.android.model;

import java.util.List;

public class DraftEntity {

    public String endPage;
    public String startRow;
    public String totalPageSize;
    public String currentPage;
    public String pageSize;
    public String showSize;
    public String startPage;
    public String last;
    public String totalResultSize;
    public String first;
    public List<DraftInfo> objects;
}

package com.beldatec.android.model;

import java.util.List;

public class TaskListEntity {

    public String endPage;
    public String totalPageSize;
    public String startRow;
    public int currentPage;
    public String pageSize;
    public String showSize;
    public String startPage;
    public String last;
    public String totalResultSize;
    public String first;
    /**
     * Page of TaskInfo entries. currentPage is the only int paging field.
     */
    public List<TaskInfo> objects;

}

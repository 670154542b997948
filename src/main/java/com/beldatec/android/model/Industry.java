/*
 * Plain holder of public string fields plus a list of IndustryChild entries in childrens, which
 * stays null until set.
 */
package com.beldatec.android.model;

import java.util.List;

/**
 * 行业类实体
 */

public class Industry {

    public String id;
    public String pid;
    public String level;
    public String dictName;
    public String dictCode;
    public String status;
    public List<IndustryChild> childrens;
}

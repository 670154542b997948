/*
 * Same string fields as Industry except the childrens list, so nesting stops here.
 */
package com.beldatec.android.model;

/**
 * 行业类子元素实体
 */

public class IndustryChild {

    public String id;
    public String pid;
    public String level;
    public String dictName;
    public String dictCode;
    public String status;
}

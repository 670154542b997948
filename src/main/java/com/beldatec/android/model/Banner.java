/*
 * Plain holder of public fields with no behaviour; id and sort are boxed Long, so either may be
 * null.
 */
package com.beldatec.android.model;

/**
 * 广告轮播实体类
 */
public class Banner {

    public Long id;
    public String url;
    public String link;
    public String type;
    public String name;
    public String status;
    public Long sort;
    public String updateTm;
    public String createTm;
    public String updateUser;
    public String createUser;
}

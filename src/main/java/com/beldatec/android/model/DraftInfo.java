/*
 * Plain holder of public string fields only; unlike TaskInfo and FreeInfo it has no superclass and
 * no signing method, so every value, even amounts and times, is kept as text.
 */
package com.beldatec.android.model;

public class DraftInfo {

    public String aCount;
    public String amt;
    public String amtTo;
    public String amtType;
    public String applyCount;
    public String bgnTm;
    public String createTm;
    public String descrption;
    public String endTm;
    public String id;
    public String indId;
    public String name;
    public String personFlag;
    public String proId;
    public String state;
    public String taskValidate;
    public String userId;
    public String userPhoto;
    public String workSite;
}

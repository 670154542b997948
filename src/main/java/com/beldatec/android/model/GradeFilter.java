/*
 * Plain holder of public string fields matching DateFilter's, in a different order, with no
 * behaviour.
 */
package com.beldatec.android.model;

public class GradeFilter {

    public String id;
    public String dictName;
    public String dictCode;
    public String status;
    public String level;
    public String dictValue;
    public String hasChild;
    public String pid;
    public String seq;
}

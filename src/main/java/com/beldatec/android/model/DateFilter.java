/*
 * Plain holder with the same public string fields as Dictionaries, but not Serializable.
 */
package com.beldatec.android.model;

public class DateFilter {

    public String dictName;
    public String id;
    public String dictCode;
    public String hasChild;
    public String dictValue;
    public String status;
    public String level;
    public String pid;
    public String seq;
}

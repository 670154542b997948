/*
 * Plain holder of public string fields that implements Serializable, so every field must stay a
 * serializable type.
 */
package com.beldatec.android.model;

import java.io.Serializable;

public class Dictionaries  implements Serializable{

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

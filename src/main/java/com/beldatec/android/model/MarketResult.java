/*
 * Plain string-field holder with a nested list of Child entries in child.
 */
package com.beldatec.android.model;

import java.util.List;

public class MarketResult {
    public String id;
    public String parentid;
    public String name;
    public String sign;
    public String color;
    public List<Child> child;
}

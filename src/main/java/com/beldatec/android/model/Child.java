/*
 * Plain string-field holder; MarketResult keeps a list of these in child.
 */
package com.beldatec.android.model;

/**
 * 市场子类实体
 */

public class Child {
    public String id;
    public String parentid;
    public String name;
}

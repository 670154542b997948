/*
 * Plain holder; object is typed Object, so callers must cast or inspect it.
 */
package com.beldatec.android.model;

public class ReceiveListEntity {

    public String id;
    public Object object;
    public String createTm;
    public String stype;
    public String userId;
    public String ustate;
    public String state;
}

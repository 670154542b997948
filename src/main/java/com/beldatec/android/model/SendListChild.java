/*
 * Like ReceiveListEntity without userId and ustate; object is untyped Object.
 */
package com.beldatec.android.model;

public class SendListChild {

    public String id;
    public Object object;
    public String createTm;
    public String stype;
    public String state;
}

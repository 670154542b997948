/*
 * Empty marker interface; SendListActivityModel implements it without adding any members.
 */
package com.beldatec.android.model;

public interface ISendListModel {
}

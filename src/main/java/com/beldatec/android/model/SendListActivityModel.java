/*
 * Empty class implementing the member-less ISendListModel interface.
 */
package com.beldatec.android.model;

public class SendListActivityModel implements ISendListModel {
}

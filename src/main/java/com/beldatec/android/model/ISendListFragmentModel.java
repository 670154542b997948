/*
 * Contract with a single no-argument, void reqData call; SendListFragmentModel implements it.
 */
package com.beldatec.android.model;

public interface ISendListFragmentModel {
    void reqData();
}

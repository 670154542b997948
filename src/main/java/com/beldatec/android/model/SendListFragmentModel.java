/*
 * Class implementing ISendListFragmentModel with an empty reqData body.
 */
package com.beldatec.android.model;

public class SendListFragmentModel implements ISendListFragmentModel {
    @Override
    public void reqData() {

    }
}

/*
 * Two-method callback for reacting to a confirm or cancel choice.
 */
package com.beldatec.android.ui.callback;

public interface ConfirmCallback {
    void onConfirm();

    void onCancel();
}

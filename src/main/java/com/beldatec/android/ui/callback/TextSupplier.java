/*
 * One-method callback that supplies a string on demand.
 */
package com.beldatec.android.ui.callback;

public interface TextSupplier {
    String getText();
}

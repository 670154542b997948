/*
 * Stand-in for the TakePhoto library's context holder (com.jph.takephoto.model.TContextWrap;
 * TakePhoto is not served by any registry reached here).
 */
package com.jph.takephoto.model;

import android.app.Activity;

public class TContextWrap {
    private final Activity activity;

    private TContextWrap(Activity activity) {
        this.activity = activity;
    }

    public static TContextWrap of(Activity activity) {
        return new TContextWrap(activity);
    }

    public Activity getActivity() {
        return activity;
    }
}

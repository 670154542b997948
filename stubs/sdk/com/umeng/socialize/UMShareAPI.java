/*
 * Stand-in for the umeng social SDK's entry point (com.umeng.socialize.UMShareAPI, a vendor jar no
 * registry serves). Shares are made with ShareAction, which opens no platform screen, so no
 * activity result ever comes back for a share: onActivityResult has nothing to hand on.
 */
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

public class UMShareAPI {
    private static UMShareAPI instance;

    private UMShareAPI() {
    }

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}

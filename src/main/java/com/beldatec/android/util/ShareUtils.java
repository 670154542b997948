/*
 * Builds umeng ShareAction objects and starts the share for either of two cases. One case is an
 * item, a task or free listing, whose link is built from the server URL, its kind and its id. The
 * other is an invitation whose link carries the current user's id. The caller's listener receives
 * the share result.
 */
package com.beldatec.android.util;

import android.app.Activity;

import com.beldatec.R;
import com.beldatec.android.api.AppSettings;
import com.beldatec.android.data.AppHelper;
import com.beldatec.android.model.BaseInfo;
import com.beldatec.android.model.TaskInfo;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;

/**
 * Shares a task, a free listing or an invitation through umeng share.
 */
public class ShareUtils {

    /**
     * Shares a task or free listing: its name as title, its description as text and a link to it
     * (share/task?id=… or share/free?id=…), with the publisher's photo.
     */
    public static void shareInfo(Activity activity, BaseInfo info, UMShareListener listener) {
        // Only TaskInfo counts as "task"; every other BaseInfo subtype is shared as "free".
        String type = info instanceof TaskInfo ? "task" : "free";
        new ShareAction(activity)
                .withTitle(info.name)
                .withText(info.descrption)
                .withTargetUrl(AppSettings.serverUrl + "share/" + type + "?id=" + info.id)
                .withImageUrl(info.userPhoto)
                .setCallback(listener)
                .share();
    }

    /**
     * Same as shareInfo under another name.
     */
    public static void share(Activity activity, BaseInfo info, UMShareListener listener) {
        shareInfo(activity, info, listener);
    }

    /**
     * Invites friends with a link that carries the current user's id.
     */
    public static void shareInvite(Activity activity, UMShareListener listener) {
        // The app name comes from the string resources, so the title and text follow the device
        // language. The invitation has no image.
        String appName = activity.getString(R.string.app_name);
        new ShareAction(activity)
                .withTitle(appName)
                .withText("邀请你一起使用" + appName)
                .withTargetUrl(AppSettings.serverUrl + "share/invite?userId=" + AppHelper.getUserId(activity))
                .setCallback(listener)
                .share();
    }
}

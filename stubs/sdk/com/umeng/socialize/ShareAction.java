/*
 * Stand-in for the umeng social SDK's share request (com.umeng.socialize, a vendor jar no registry
 * serves). It takes the content the app built (platform, title, text, target url, image url) and,
 * as no share platform can be reached, reports the share to the listener as done (onStart, then
 * onResult). The last share is kept: getLastShare() shows what the app handed over.
 */
package com.umeng.socialize;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class ShareAction {
    private static ShareAction lastShare;

    private SHARE_MEDIA platform = SHARE_MEDIA.WEIXIN;
    private String title;
    private String text;
    private String targetUrl;
    private String imageUrl;
    private UMShareListener listener;

    /** The activity would host a platform's share screen; none is opened here. */
    public ShareAction(Activity activity) {
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withTitle(String title) {
        this.title = title;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
        return this;
    }

    public ShareAction withImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * onError and onCancel are never called in this stub, unlike the umeng SDK, which reports a
     * failed or cancelled share through them.
     */
    public void share() {
        lastShare = this;
        if (listener != null) {
            listener.onStart(platform);
            listener.onResult(platform);
        }
    }

    public static ShareAction getLastShare() {
        return lastShare;
    }

    public SHARE_MEDIA getPlatform() {
        return platform;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}

/*
 * Stand-in for the Tencent WeChat SDK's share request (com.tencent.mm.sdk.modelmsg.SendMessageToWX,
 * a vendor jar no registry serves).
 */
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class SendMessageToWX {
    public static class Req extends BaseReq {
        /** To a chat. */
        public static final int WXSceneSession = 0;
        /** To the Moments timeline. */
        public static final int WXSceneTimeline = 1;

        public WXMediaMessage message;
        public int scene;
    }
}

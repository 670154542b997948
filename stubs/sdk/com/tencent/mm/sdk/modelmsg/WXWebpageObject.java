/*
 * Stand-in for the Tencent WeChat SDK's web page content (com.tencent.mm.sdk.modelmsg.WXWebpageObject,
 * a vendor jar no registry serves).
 */
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
    public String webpageUrl;
}

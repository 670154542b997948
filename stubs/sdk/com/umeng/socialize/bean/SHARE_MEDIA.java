/*
 * Stand-in for the umeng social SDK's platform list (com.umeng.socialize.bean.SHARE_MEDIA, a vendor
 * jar no registry serves): the platforms a share can go to.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN, WEIXIN_CIRCLE, QQ, QZONE
}

package com.umeng.socialize.bean;

/**
 * Stand-in for the Umeng social SDK's platform names.
 */
public enum SHARE_MEDIA {
    QQ, SINA, WEIXIN, WEIXIN_CIRCLE
}

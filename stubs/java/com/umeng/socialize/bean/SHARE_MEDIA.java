package com.umeng.socialize.bean;

/** Stand-in for Umeng's SHARE_MEDIA (Umeng's SDK can't be had here): the platforms the app names. */
public enum SHARE_MEDIA {
    QQ, WEIXIN, WEIXIN_CIRCLE, SINA
}

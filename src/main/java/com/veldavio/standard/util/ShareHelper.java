/*
 * Builds ShareAction requests that share either a web link card (title, description and thumbnail)
 * or text with an image. The public web-share methods differ in where the thumbnail comes from, a
 * drawable resource id or an image URL, and in how the target is picked, a SHARE_MEDIA value or a
 * platform name string; they all end in shareWebMedia or shareWebByPlatform. shareTextImage builds
 * its own action with the same name mapping. The ToPlatform variants pass a null listener, so no
 * share result is reported.
 */
package com.veldavio.standard.util;

import android.app.Activity;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

public class ShareHelper {

    /**
     * Callers pass these strings as platformName; only qq, weixin, circle and sina are matched
     * when picking a platform.
     */
    public static String platformQq = "qq";
    public static String platformWeixin = "weixin";
    public static String platformCircle = "circle";
    public static String platformTwitter = "twitter";
    public static String platformFacebook = "facebook";
    public static String platformSina= "sina";

    /**
     * Eager singleton; the instance holds no state, so it only groups the methods.
     */
    private static ShareHelper INSTANCE = new ShareHelper();

    public static ShareHelper getInstance() {
        return INSTANCE;
    }

    private ShareHelper() {

    }

    /**
     * 分享网页
     * @param activity
     * @param title
     * @param content
     * @param url
     * @param imgResId
     * @param listener
     */
    public void shareWebResId(Activity activity, String title, String content, String url, int imgResId, UMShareListener listener, String platformName) {
        // The thumbnail is loaded from a drawable resource id in the activity's resources.
        UMImage image = new UMImage(activity, imgResId);
        shareWebByPlatform(activity, title, content, url, image, listener, platformName);
    }


    /**
     * Same as shareWebResId but with no result listener.
     */
    public void shareWebResIdToPlatform(Activity activity, String title, String content, String url, int imgResId, String platformName) {
        UMImage image = new UMImage(activity, imgResId);
        shareWebImageToPlatform(activity, title, content, url, image, platformName);
    }

    public void shareWebUrl(Activity activity, String title, String content, String url, String imgUrl, UMShareListener listener, String platformName) {
        // The thumbnail is given as an image URL rather than a resource.
        UMImage image = new UMImage(activity, imgUrl);
        shareWebByPlatform(activity, title, content, url, image, listener, platformName);
    }

    public void shareWebUrlToPlatform(Activity activity, String title, String content, String url, String imgUrl, String platformName) {
        UMImage image = new UMImage(activity, imgUrl);
        shareWebImageToPlatform(activity, title, content, url, image, platformName);
    }

    /**
     * Passes a null listener, so share success, error and cancel are not reported to the caller.
     */
    private void shareWebImageToPlatform(Activity activity, String title, String content, String url, UMImage image, String platformName) {
        shareWebByPlatform(activity, title, content, url, image, null, platformName);
    }

    /**
     * 分享网页
     * @param activity
     * @param media
     * @param title
     * @param content
     * @param url
     * @param imgResId
     * @param listener
     */
    public void shareWebResIdToMedia(Activity activity, SHARE_MEDIA media, String title, String content, String url, int imgResId, UMShareListener listener) {
        // Targets the given SHARE_MEDIA directly instead of mapping a name string.
        UMImage image = new UMImage(activity, imgResId);
        shareWebMedia(activity, media, title, content, url, image, listener);
    }

    public void shareWebUrlToMedia(Activity activity, SHARE_MEDIA media, String title, String content, String url, String imgUrl, UMShareListener listener) {
        UMImage image = new UMImage(activity, imgUrl);
        shareWebMedia(activity, media, title, content, url, image, listener);
    }

    /**
     * Sets the platform from the SHARE_MEDIA value as given, with no name mapping.
     */
    private void shareWebMedia(Activity activity, SHARE_MEDIA media, String title, String content, String url, UMImage image, UMShareListener listener) {
        ShareAction shareAction = new ShareAction(activity);
        UMWeb web = new UMWeb(url);
        web.setTitle(title);//标题
        web.setThumb(image);  //缩略图
        web.setDescription(content);//描述
        shareAction.setPlatform(media);
        shareAction.withMedia(web);
        shareAction.setCallback(listener);
        // Called only after media, callback and platform are set on the action.
        shareAction.share();
    }

    /**
     * Builds the link card, then picks the platform from platformName; for example "circle" maps
     * to WEIXIN_CIRCLE, while "twitter", "facebook" or null match no branch and leave the platform
     * unset.
     */
    private void shareWebByPlatform(Activity activity, String title, String content, String url, UMImage image, UMShareListener listener, String platformName) {
        UMWeb web = new UMWeb(url);
        web.setTitle(title);//标题
        web.setThumb(image);  //缩略图
        web.setDescription(content);//描述
        ShareAction shareAction = new ShareAction(activity);
        shareAction.withMedia(web);
        shareAction.setCallback(listener);

        // equals is called on the constant, so a null platformName simply matches no branch.
        if (platformQq.equals(platformName)){
            shareAction.setPlatform(SHARE_MEDIA.QQ);
        } else if (platformWeixin.equals(platformName)) {
            shareAction.setPlatform(SHARE_MEDIA.WEIXIN);
        } else if (platformCircle.equals(platformName)) {
            shareAction.setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE);
        } else if (platformSina.equals(platformName)){
            shareAction.setPlatform(SHARE_MEDIA.SINA);
        }
        shareAction.share();
    }

    /**
     * Shares plain text with one image from a URL instead of a link card, using the same
     * name-to-platform mapping as shareWebByPlatform.
     */
    public void shareTextImage(Activity activity, String textContent, String imageUrl, UMShareListener listener, String platformName) {
        UMImage image = new UMImage(activity, imageUrl);
        ShareAction shareAction = new ShareAction(activity);
        shareAction.withText(textContent);
        shareAction.withMedia(image);
        shareAction.setCallback(listener);

        if (platformQq.equals(platformName)){
            shareAction.setPlatform(SHARE_MEDIA.QQ);
        } else if (platformWeixin.equals(platformName)) {
            shareAction.setPlatform(SHARE_MEDIA.WEIXIN);
        } else if (platformCircle.equals(platformName)) {
            shareAction.setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE);
        } else if (platformSina.equals(platformName)){
            shareAction.setPlatform(SHARE_MEDIA.SINA);
        }
        // An unmatched platformName reaches share with no platform set.
        shareAction.share();
    }

}

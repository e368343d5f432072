/*
 * Opens the share board for a text, a title, a target link and an image. Both overloads offer the
 * same five platforms in this order: WEIXIN, WEIXIN_CIRCLE, SINA, QQ and QZONE. One overload
 * always attaches the app launcher icon; the other attaches an image the caller supplies.
 */
package com.dralalia.quickanswerlawyer.utils;

import android.app.Activity;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.dralalia.quickanswerlawyer.R;

public class ShareUtils {
    /**
     * Takes an Activity because ShareAction is built on it and open() shows the board over it.
     */
    public static void share(Activity context, String content, String title, String targetUrl) {

        SHARE_MEDIA[] displaylist = new SHARE_MEDIA[]
                {
                        SHARE_MEDIA.WEIXIN,
                        SHARE_MEDIA.WEIXIN_CIRCLE,
                        SHARE_MEDIA.SINA,
                        SHARE_MEDIA.QQ,
                        SHARE_MEDIA.QZONE
                };

        // The icon comes from the app's resources, so every share through this overload carries
        // the launcher image.
        UMImage image = new UMImage(context, R.mipmap.ic_launcher);

        new ShareAction(context).setDisplayList(displaylist)
                .withText(content)
                .withTitle(title)
                .withTargetUrl(targetUrl)
                .withMedia(image)
                .open();
    }

    /**
     * 封装的分享
     *
     * @param context   上下文
     * @param content   分享内容
     * @param title     分享标题
     * @param targetUrl 点击后跳转的链接
     * @param shareIcon 分享的icon
     */
    public static void share(Activity context, String content, String title, String targetUrl, UMImage shareIcon) {

        // This list repeats the one in the other overload; change both to keep the two boards
        // alike.
        SHARE_MEDIA[] displaylist = new SHARE_MEDIA[]
                {
                        SHARE_MEDIA.WEIXIN,
                        SHARE_MEDIA.WEIXIN_CIRCLE,
                        SHARE_MEDIA.SINA,
                        SHARE_MEDIA.QQ,
                        SHARE_MEDIA.QZONE
                };

        new ShareAction(context).setDisplayList(displaylist)
                .withText(content)
                .withTitle(title)
                .withTargetUrl(targetUrl)
                .withMedia(shareIcon)
                .open();
    }
}

/*
 * Payment helpers: building a WeChat API object registered with the app id in Const, handing that
 * object a server-signed payment order, and checking whether the package named by ALIPAY_PACKAGE
 * is installed.
 */
package com.dralalia.quickanswerlawyer.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.widget.Toast;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;

public class TPayUtil {
    private static final String ALIPAY_PACKAGE = "com.eg.android.AlipayGphone";

    public static IWXAPI initWeChatPay(Context context) {
        // Each call creates and registers a new API object, so weChatPay uses a fresh one for
        // every payment.
        IWXAPI api = WXAPIFactory.createWXAPI(context, Const.WECHAT_APP_ID);
        api.registerApp(Const.WECHAT_APP_ID);
        return api;
    }

    /**
     * Sends the prepaid order the server signed (fields of WeChat's app payment) to WeChat.
     */
    public static void weChatPay(Context context, JSONObject data) {
        if (data == null) {
            Toast.makeText(context, "支付信息有误", Toast.LENGTH_SHORT).show();
            return;
        }
        PayReq req = new PayReq();
        // Missing fields become "" through optString; appid falls back to the app's own id and
        // package falls back to "Sign=WXPay".
        req.appId = data.optString("appid", Const.WECHAT_APP_ID);
        req.partnerId = data.optString("partnerid");
        req.prepayId = data.optString("prepayid");
        req.nonceStr = data.optString("noncestr");
        req.timeStamp = data.optString("timestamp");
        req.packageValue = data.optString("package", "Sign=WXPay");
        req.sign = data.optString("sign");
        initWeChatPay(context).sendReq(req);
    }

    public static boolean checkAliPayState(Context context) {
        try {
            // getPackageInfo throws NameNotFoundException when the package isn't installed, which
            // maps to false.
            context.getPackageManager().getPackageInfo(ALIPAY_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}

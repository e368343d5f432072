// Stand-in for the WeChat SDK: billing with no WeChat app to pay through, so nothing is ever paid.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {
    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            public boolean registerApp(String id) {
                return false;
            }

            public int getWXAppSupportAPI() {
                return 0;
            }

            public boolean isWXAppInstalled() {
                return false;
            }

            public boolean sendReq(PayReq req) {
                return false;
            }
        };
    }
}

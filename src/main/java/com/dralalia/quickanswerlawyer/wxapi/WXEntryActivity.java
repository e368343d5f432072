/*
 * Empty subclass of Umeng's WXCallbackActivity, so all its callback handling is inherited.
 */
package com.dralalia.quickanswerlawyer.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}

/*
 * Declares an empty subclass of Umeng's WBShareCallBackActivity, inheriting all of its
 * share-callback behaviour.
 */
package com.dralalia.quickanswerlawyer.ui;

import com.umeng.socialize.media.WBShareCallBackActivity;

public class WBShareActivity extends WBShareCallBackActivity {
}

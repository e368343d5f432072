/*
 * Shows a static about screen: its layout supplies the content, and initView only sets the title.
 */
package com.dralalia.quickanswerlawyer.ui.userCenter;

import com.dralalia.quickanswerlawyer.R;
import com.dralalia.xldutils.activitys.TitleBarActivity;

public class AboutUsActivity extends TitleBarActivity {
    @Override
    protected int setContentLayout() {
        return R.layout.activity_about_us;
    }

    @Override
    protected void initView() {
        setTitle("关于快答");
    }
}

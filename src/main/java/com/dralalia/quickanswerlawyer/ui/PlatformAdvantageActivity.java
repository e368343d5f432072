/*
 * Supplies a layout resource to the title-bar base class and sets the title text; no data is
 * loaded.
 */
package com.dralalia.quickanswerlawyer.ui;

import com.dralalia.quickanswerlawyer.R;
import com.dralalia.xldutils.activitys.TitleBarActivity;

/**
 * 平台优势，静态页面
 */
public class PlatformAdvantageActivity extends TitleBarActivity {
    @Override
    protected int setContentLayout() {
        return R.layout.activity_platform_advantage;
    }

    @Override
    protected void initView() {
        setTitle("平台优势");
    }
}

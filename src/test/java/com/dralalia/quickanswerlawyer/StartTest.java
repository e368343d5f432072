package com.dralalia.quickanswerlawyer;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.support.v4.view.ViewPager;

import com.dralalia.quickanswerlawyer.ui.GuideActivity;
import com.dralalia.quickanswerlawyer.ui.LauncherActivity;
import com.dralalia.quickanswerlawyer.ui.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        StubServer.start().reset();
    }

    private Intent launch() {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        Support.idle(3100);
        assertTrue(launcher.isFinishing());
        return shadowOf(launcher).getNextStartedActivity();
    }

    @Test
    public void firstRunShowsGuideThenLaterRunsGoHome() throws Exception {
        Intent first = launch();
        assertEquals(GuideActivity.class.getName(), first.getComponent().getClassName());

        GuideActivity guide = Support.open(first);
        ViewPager pager = guide.findViewById(R.id.mViewPager);
        assertEquals(4, pager.getAdapter().getCount());
        pager.setCurrentItem(3);
        Support.idle(500);
        pager.getChildAt(3).findViewById(R.id.tv_action).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("quick_lawyers", Context.MODE_PRIVATE)
                .getBoolean("isFirst", true));

        assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
        // the app's servers are plain http, which Android refuses unless the manifest allows it
        assertTrue((guide.getApplicationInfo().flags & ApplicationInfo.FLAG_USES_CLEARTEXT_TRAFFIC) != 0);
    }
}

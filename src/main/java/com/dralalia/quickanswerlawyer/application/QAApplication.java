/*
 * Sets up process-wide libraries once, when the app process starts: the Universal Image Loader
 * singleton with its default configuration, Fresco, and the EaseUI chat kit. It then creates,
 * configures and starts a location client. Application.onCreate runs before any activity, so
 * screens can use these libraries without setting them up. The static fields hold state that any
 * screen can read and write without an instance.
 */
package com.dralalia.quickanswerlawyer.application;

import android.app.Application;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.easemob.easeui.controller.EaseUI;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class QAApplication extends Application {
    /** last known position of this device */
    public static double lat, lng;
    /** the lawyer is on duty (takes orders) */
    public static boolean isWork;
    /** the user's fields of practice, comma separated */
    public static String good_at;

    /**
     * Kept on the application object, so the client lives as long as the process rather than one
     * screen.
     */
    public LocationClient mLocationClient;

    @Override
    public void onCreate() {
        super.onCreate();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        Fresco.initialize(this);
        EaseUI.getInstance().init(this);

        mLocationClient = new LocationClient(this);
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("bd09ll");
        // 60000 ms asks the SDK for a new location every 60 seconds.
        option.setScanSpan(60000);
        // The options are applied before start(), so the first request already uses them.
        mLocationClient.setLocOption(option);
        mLocationClient.start();
    }
}

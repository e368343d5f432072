/*
 * Runs a Baidu location client that asks for an address-bearing, high-accuracy fix every 20
 * seconds, from onCreate until onDestroy. Each fix is written to the static QAApplication.lat and
 * lng fields, then posted with the user's phone, name, rank and trace-order flag read from the
 * "quick_lawyers" preferences. Upload responses and errors are ignored, so a failed upload is
 * simply followed by the next fix's upload.
 */
package com.dralalia.quickanswerlawyer.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.squareup.okhttp.Request;
import com.dralalia.quickanswerlawyer.application.QAApplication;
import com.dralalia.quickanswerlawyer.utils.NetworkConst;
import com.dralalia.xldutils.network.HttpUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LawyerLocationService extends Service implements BDLocationListener {

    /**
     * Created and started in onCreate, stopped in onDestroy, so it lives exactly as long as the
     * service.
     */
    private LocationClient mLocationClient;
    private SharedPreferences sp;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sp = getSharedPreferences("quick_lawyers",
                MODE_PRIVATE);
        mLocationClient = new LocationClient(getApplicationContext());
        LocationClientOption option = new LocationClientOption();
        option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
        option.setScanSpan(20000);// 设置发起定位请求的间隔时间为20000ms
        option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度
        option.SetIgnoreCacheException(true);
        mLocationClient.setLocOption(option);
        // 注册位置监听函数
        mLocationClient.registerLocationListener(this);
        mLocationClient.start();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The listener is removed before stopping so no late fix reaches a destroyed service.
        mLocationClient.unRegisterLocationListener(this);
        mLocationClient.stop();
    }

    @Override
    public void onReceiveLocation(BDLocation location) {
        // Null fixes are skipped, leaving the previous coordinates in QAApplication.
        if (location != null) {
            QAApplication.lat = location.getLatitude();
            QAApplication.lng = location.getLongitude();
            updateLawyerInfo(String.valueOf(QAApplication.lat), String.valueOf(QAApplication.lng), location.getAddrStr());
        }
    }

    /**
     * 上传律师位置
     */
    private void updateLawyerInfo(String lat, String lng, String locationInfo) {
        Map<String, String> map = new HashMap<>();
        // Missing preferences fall back to empty strings, so the request is sent even before
        // sign-in data exists.
        map.put("phone", sp.getString("userPhone", ""));
        map.put("name", sp.getString("userName", ""));
        // A fix without an address sends an empty string instead of null.
        map.put("address", locationInfo == null ? "" : locationInfo);
        map.put("latitude", lat);
        map.put("longitude", lng);
        // Rank is stored as an int and sent as text, defaulting to 1.
        map.put("lawyerRank", String.valueOf(sp.getInt("userRank", 1)));
        map.put("isTrraceOrder", sp.getString("isTraceOrder", "1"));
        // Every callback is empty.
        HttpUtils.postAsyn(NetworkConst.UPLOAD_POSITION, map, new HttpUtils.ResultCallback<JSONObject>() {

            @Override
            public void onError(Request request, String errorMsg) {

            }

            @Override
            public void onResponse(JSONObject result) {

            }

            @Override
            public void onResult() {
            }
        });
    }
}

// Stand-in for the Baidu location SDK's options.
package com.baidu.location;

public class LocationClientOption {
    /** Every enabled provider of the device is used. */
    public enum LocationMode { Hight_Accuracy }

    int scanSpan;
    boolean needAddress;

    public void setIsNeedAddress(boolean need) {
        needAddress = need;
    }

    public void setScanSpan(int millis) {
        scanSpan = millis;
    }

    public void setLocationMode(LocationMode mode) {
    }

    /** Fixes keep Android's WGS84 coordinates. */
    public void setCoorType(String type) {
    }

    /** The stand-in keeps no cache. */
    public void SetIgnoreCacheException(boolean ignore) {
    }
}

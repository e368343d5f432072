// Stand-in for the Baidu location SDK: reads Android's LocationManager and reports each fix as a BDLocation.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {
    private final Context context;
    private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private final LocationListener updates = this::report;

    public LocationClient(Context context) {
        this.context = context;
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    /** Reports the latest known fix, then a fix from each enabled provider (not the passive one) each scan span. */
    public void start() {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            Location last = null;
            for (String p : lm.getProviders(true)) {
                if (p.equals(LocationManager.PASSIVE_PROVIDER)) continue;
                Location l = lm.getLastKnownLocation(p);
                if (l != null && (last == null || l.getTime() > last.getTime())) last = l;
                lm.requestLocationUpdates(p, option.scanSpan, 0, updates, Looper.getMainLooper());
            }
            final Location first = last;
            if (first != null) new Handler(Looper.getMainLooper()).post(() -> report(first));
        } catch (SecurityException noPermission) {
            // Without the location permission the device gives no fix.
        }
    }

    /** Stops the fixes that start asked for. */
    public void stop() {
        ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(updates);
    }

    private void report(Location l) {
        String addr = null;
        if (option.needAddress && Geocoder.isPresent()) {
            try {
                List<Address> found = new Geocoder(context).getFromLocation(l.getLatitude(), l.getLongitude(), 1);
                if (found != null && !found.isEmpty()) addr = found.get(0).getAddressLine(0);
            } catch (IOException e) {
                // No address for this fix.
            }
        }
        BDLocation fix = new BDLocation(l.getLatitude(), l.getLongitude(), addr);
        for (BDLocationListener listener : listeners) listener.onReceiveLocation(fix);
    }
}

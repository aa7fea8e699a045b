/*
 * Stand-in for Baidu's location SDK, which no registry here serves: only what this app calls.
 * It answers from the device's last known fix in Android's LocationManager, with no server and
 * no coordinate conversion.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LocationClient {
    private final Context context;
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    public LocationClient(Context context) {
        this.context = context;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDAbstractLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        started = true;
    }

    public void stop() {
        started = false;
    }

    /** Answers each registered listener once, through the provider that the option's mode names. */
    public void requestLocation() {
        if (!started) {
            return;
        }
        LocationClientOption.LocationMode mode = option.locationMode;
        // Hight_Accuracy reads only the GPS fix here, though Baidu's client also uses network
        // positioning in that mode; Battery_Saving, and a null mode, read the network provider.
        boolean gps = mode == LocationClientOption.LocationMode.Device_Sensors
                || mode == LocationClientOption.LocationMode.Hight_Accuracy;
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location fix = manager.getLastKnownLocation(gps ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER);
        BDLocation location = new BDLocation();
        if (fix == null) {
            location.locType = BDLocation.TypeCriteriaException;
            location.locTypeDescription = "no location source";
        } else {
            location.locType = gps ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
            location.locTypeDescription = gps ? "gps location successful" : "network location successful";
            location.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(fix.getTime()));
            location.latitude = fix.getLatitude();
            location.longitude = fix.getLongitude();
            location.direction = fix.getBearing();
        }
        // Listeners run at once on the calling thread, while Baidu's client delivers results
        // asynchronously.
        for (BDAbstractLocationListener listener : new ArrayList<>(listeners)) {
            listener.onReceiveLocation(location);
        }
    }
}

/*
 * Holds one LocationClient made from the given context and passes every call straight to it, so
 * listeners, option, start, request and stop all act on that one client. A caller builds an option
 * with getDefaultLocationClientOption, may change it, and hands it to setLocationOption. It then
 * registers a listener and starts the client before requesting a fix.
 */
package com.dorralor;

import android.content.Context;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * Wraps Baidu's LocationClient for BdMapLocation. The default option matches CustOption's
 * defaults: bd09ll coordinates, high accuracy, no address, description, direction or POIs.
 */
public class LocationService {
    private final LocationClient client;

    public LocationService(Context context) {
        client = new LocationClient(context);
    }

    /**
     * Each call returns a new option, so changes a caller makes to one never reach the next.
     */
    public LocationClientOption getDefaultLocationClientOption() {
        LocationClientOption option = new LocationClientOption();
        option.setCoorType(Utils.CoorType_BD09LL);
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        return option;
    }

    public void registerListener(BDAbstractLocationListener listener) {
        client.registerLocationListener(listener);
    }

    public void unregisterListener(BDAbstractLocationListener listener) {
        client.unRegisterLocationListener(listener);
    }

    public void setLocationOption(LocationClientOption option) {
        client.setLocOption(option);
    }

    public void start() {
        client.start();
    }

    /**
     * Results go to the listeners added through registerListener, and the client must have been
     * started first.
     */
    public void requestLocation() {
        client.requestLocation();
    }

    public void stop() {
        client.stop();
    }
}

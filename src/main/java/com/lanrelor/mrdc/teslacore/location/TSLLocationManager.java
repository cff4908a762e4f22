/*
 * Holds one eagerly created instance that implements the location contract by forwarding each call
 * unchanged to an adapter installed through setTSLLocationAdapterInterface. Callers use
 * getInstance, install the adapter once, then call the contract methods. Every forwarding method
 * dereferences the installed adapter, so none of them may run before it is set.
 */
package com.lanrelor.mrdc.teslacore.location;

import android.content.Context;

import java.util.Map;

/**
 * 定位适配器
 */
public class TSLLocationManager implements TSLLocationAdapterInterface {

    private static TSLLocationManager ourInstance = new TSLLocationManager();

    /**
     * Package-private and null until the setter runs; replacing it redirects every later call,
     * including getChooseLocationCallback.
     */
    TSLLocationAdapterInterface tslLocationAdapterInterface;

    private TSLLocationManager() {
    }

    public static TSLLocationManager getInstance() {
        return ourInstance;
    }

    public TSLLocationAdapterInterface getTSLLocationAdapterInterface() {
        return tslLocationAdapterInterface;
    }

    /**
     * Returns the singleton rather than the argument, so installing an adapter can be chained
     * straight into a location call.
     */
    public TSLLocationManager setTSLLocationAdapterInterface(TSLLocationAdapterInterface iTSLLocationAdapterInterface) {
        tslLocationAdapterInterface = iTSLLocationAdapterInterface;
        return getInstance();
    }

    @Override
    public void resetOption(Map options) {

        tslLocationAdapterInterface.resetOption(options);
    }

    @Override
    public void getLocation(Context context, TSLLocationCallback tslLocationCallback) {
        tslLocationAdapterInterface.getLocation(context,tslLocationCallback);
    }

    @Override
    public void startLocation(Context context) {
        tslLocationAdapterInterface.startLocation(context);
    }

    @Override
    public void stopLocation() {
        tslLocationAdapterInterface.stopLocation();
    }

    @Override
    public void destroyLocation() {
        tslLocationAdapterInterface.destroyLocation();
    }

    @Override
    public void openLocation(Context context, Map options) {
        tslLocationAdapterInterface.openLocation(context,options);
    }

    @Override
    public void chooseLocation(Context context, TSLLocationCallback tslLocationCallback) {
        tslLocationAdapterInterface.chooseLocation(context,tslLocationCallback);
    }

    @Override
    public TSLLocationCallback getChooseLocationCallback() {
        return tslLocationAdapterInterface.getChooseLocationCallback();
    }

    @Override
    public void distanceSearch(Context context, Map params, TSLLocationCallback distanceCallback) {
        // Unlike the other forwarding methods, this one passes the application context instead of
        // the caller's context.
        tslLocationAdapterInterface.distanceSearch(context.getApplicationContext(),params,distanceCallback);
    }
}

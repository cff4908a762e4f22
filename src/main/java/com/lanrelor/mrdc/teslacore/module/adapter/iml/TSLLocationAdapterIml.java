/*
 * Wraps android.location for the location module. startLocation checks permission, picks GPS or
 * network, answers at once from a fresh last known fix in single mode, and otherwise registers a
 * listener on the main looper. The active listener, the pending timeout task and the callback live
 * in shared fields. stopLocation clears the listener and timeout, and getLocation and
 * startLocation call it first so a new request replaces the old one. Single mode ends on the first
 * fix or at the timeout, and continuous mode delivers until stopLocation. chooseLocation runs one
 * forced single request with a temporary callback, while distanceSearch keeps no state.
 */
package com.lanrelor.mrdc.teslacore.module.adapter.iml;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;

import com.lanrelor.mrdc.teslacore.location.TSLLocationAdapterInterface;
import com.lanrelor.mrdc.teslacore.location.TSLLocationCallback;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Location on android.location.
 * <p>
 * getLocation answers one fix: {"ErrorCode": 0, "Latitude", "Longitude", "Accuracy", "Provider",
 * "Speed", "Bearing", "Satellites", "LocationTime", "LocationType", and the address fields
 * "Country", "Province", "City", "District", "Address", "PoiName" when the
 * geocoder knows them}, or {"ErrorCode": not 0, "ErrorInfo", "LocationDetail"} (see ERROR_*).
 * With the option "onceLocation" false (resetOption) the callback keeps getting fixes every
 * "interval" ms until stopLocation.
 */
public class TSLLocationAdapterIml implements TSLLocationAdapterInterface {

    /**
     * These codes go into "ErrorCode" through deliverError, so a caller tells them apart from 0
     * for a real fix.
     */
    public static final int ERROR_PERMISSION = 12;
    public static final int ERROR_NO_PROVIDER = 13;
    public static final int ERROR_TIMEOUT = 14;
    /** distanceSearch succeeded. */
    public static final int DISTANCE_OK = 1000;
    /**
     * Sent when a coordinate is missing or not numeric.
     */
    public static final int DISTANCE_BAD_PARAMS = 1001;

    /**
     * Used as the minimum time between updates in continuous mode only.
     */
    private static final long DEFAULT_INTERVAL = 2000;
    /**
     * How long a single request waits before the timeout task answers.
     */
    private static final long DEFAULT_TIMEOUT = 30000;
    /** A last known fix younger than this answers getLocation at once. */
    private static final long FRESH_AGE = 2 * 60 * 1000;

    /**
     * The timeout runs on the same main looper as the location updates, so a timeout and a fix
     * never run at the same moment.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Read when a fix arrives and when an error is delivered, not only at start; chooseLocation
     * sets it to true for the length of its getLocation call.
     */
    private boolean mOnceLocation = true;
    private long mInterval = DEFAULT_INTERVAL;
    private long mTimeout = DEFAULT_TIMEOUT;
    /**
     * Set by startLocation; stopLocation needs it to unregister the listener and addAddress needs
     * it for the geocoder.
     */
    private Context mContext;
    /**
     * Cleared by deliverError in single mode and by destroyLocation; deliver and deliverError do
     * nothing while it is null.
     */
    private TSLLocationCallback mCallback;
    private TSLLocationCallback mChooseLocationCallback;
    /**
     * Non-null only while updates are registered; stopLocation uses it to unregister.
     */
    private LocationListener mListener;
    /**
     * Non-null only while a single-mode timeout is pending.
     */
    private Runnable mTimeoutTask;

    /**
     * Options: "onceLocation" (boolean, default true), "interval" (ms between continuous fixes),
     * "timeout" (ms to wait for a single fix).
     */
    @Override
    public void resetOption(Map options) {
        // A null map leaves every setting as it was.
        if (options == null) {
            return;
        }
        if (options.get("onceLocation") != null) {
            // Only a Boolean true or the text "true" in any letter case gives true; anything else,
            // such as 1 or "yes", gives false.
            mOnceLocation = Boolean.parseBoolean(String.valueOf(options.get("onceLocation")));
        }
        // A value that is not a Number, such as the string "3000", is ignored and the previous
        // interval stays.
        if (options.get("interval") instanceof Number) {
            mInterval = ((Number) options.get("interval")).longValue();
        }
        if (options.get("timeout") instanceof Number) {
            mTimeout = ((Number) options.get("timeout")).longValue();
        }
    }

    @Override
    public void getLocation(Context context, TSLLocationCallback tslLocationCallback) {
        // The old listener and timeout are removed before the callback is replaced.
        stopLocation();
        mCallback = tslLocationCallback;
        startLocation(context);
    }

    @SuppressLint("MissingPermission")
    @Override
    public void startLocation(Context context) {
        // Stores the application context, which later stopLocation and geocoder calls use.
        mContext = context.getApplicationContext();
        // Also covers direct calls to startLocation, which do not go through getLocation.
        stopLocation();
        if (!hasPermission(mContext)) {
            // Errors go to mCallback, so if startLocation is called without a callback set,
            // nothing is reported.
            deliverError(ERROR_PERMISSION, "location permission denied");
            return;
        }
        LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        String provider = lm == null ? null : pickProvider(lm);
        if (provider == null) {
            deliverError(ERROR_NO_PROVIDER, "no location provider enabled");
            return;
        }
        // Only the chosen provider's cached fix is considered.
        final Location last = lm.getLastKnownLocation(provider);
        // Example: a fix 90 s old gives 90000 < 120000 and is delivered without registering a
        // listener. A fix 3 minutes old fails the test; it is kept as the timeout fallback and a
        // listener is registered. Continuous mode never answers from the cache here.
        if (mOnceLocation && last != null && System.currentTimeMillis() - last.getTime() < FRESH_AGE) {
            deliver(last);
            return;
        }
        mListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                // Single mode unregisters and cancels the timeout before delivering, so the
                // timeout cannot also answer after a fix.
                if (mOnceLocation) {
                    stopLocation();
                }
                deliver(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        // A minimum time of 0 in single mode asks for the first fix as soon as possible. A minimum
        // distance of 0 means updates are not filtered by movement.
        lm.requestLocationUpdates(provider, mOnceLocation ? 0 : mInterval, 0, mListener, Looper.getMainLooper());
        if (mOnceLocation) {
            mTimeoutTask = new Runnable() {
                @Override
                public void run() {
                    stopLocation();
                    // At the timeout, a stale cached fix is preferred to an error, so the answer
                    // may be older than FRESH_AGE.
                    if (last != null) {
                        deliver(last);
                    } else {
                        deliverError(ERROR_TIMEOUT, "no location fix in time");
                    }
                }
            };
            mHandler.postDelayed(mTimeoutTask, mTimeout);
        }
    }

    @Override
    public void stopLocation() {
        if (mTimeoutTask != null) {
            // Without this, a pending timeout could still deliver after a stop or a new request.
            mHandler.removeCallbacks(mTimeoutTask);
            mTimeoutTask = null;
        }
        // mContext is null only before the first startLocation, when no listener can exist either.
        if (mListener != null && mContext != null) {
            LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
            if (lm != null) {
                lm.removeUpdates(mListener);
            }
        }
        mListener = null;
    }

    @Override
    public void destroyLocation() {
        // With the callbacks gone, any late fix or error is dropped by the null checks in deliver
        // and deliverError.
        stopLocation();
        mCallback = null;
        mChooseLocationCallback = null;
    }

    /**
     * Opens the position {"latitude", "longitude", "scale" (zoom level)} in a map app.
     */
    @Override
    public void openLocation(Context context, Map options) {
        // Values are put into the URI as their string form. Example: latitude 31.2, longitude
        // 121.5, scale 15 give "geo:31.2,121.5?q=31.2,121.5&z=15".
        Object lat = options.get("latitude");
        Object lng = options.get("longitude");
        if (lat == null || lng == null) {
            return;
        }
        String uri = "geo:" + lat + "," + lng + "?q=" + lat + "," + lng;
        // A scale that is missing, not a Number, or not above 0 leaves out the zoom part.
        if (options.get("scale") instanceof Number && ((Number) options.get("scale")).intValue() > 0) {
            uri += "&z=" + ((Number) options.get("scale")).intValue();
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // no map app on the device
        }
    }

    /**
     * There is no map to pick from, so the chosen place is where the device is:
     * {"errMsg": "chooseLocation:ok", "name", "address", "latitude", "longitude"}, or
     * {"errMsg": "chooseLocation:fail ..."}.
     */
    @Override
    public void chooseLocation(Context context, TSLLocationCallback tslLocationCallback) {
        // Kept in a field so getChooseLocationCallback can return it while the request is pending.
        mChooseLocationCallback = tslLocationCallback;
        // The regular callback is saved here and put back when the chooser's answer arrives.
        final TSLLocationCallback previous = mCallback;
        boolean once = mOnceLocation;
        mOnceLocation = true;
        getLocation(context, new TSLLocationCallback() {
            @Override
            public void onLocationChanged(Map location) {
                // Restored before answering, so later regular fixes reach the earlier callback
                // again.
                mCallback = previous;
                TSLLocationCallback chooser = mChooseLocationCallback;
                mChooseLocationCallback = null;
                if (chooser == null) {
                    return;
                }
                Map<String, Object> res = new HashMap<>();
                // deliver stores ErrorCode as a boxed Integer 0, so only a real fix matches here.
                if (Integer.valueOf(0).equals(location.get("ErrorCode"))) {
                    res.put("errMsg", "chooseLocation:ok");
                    res.put("name", location.get("PoiName"));
                    res.put("address", location.get("Address"));
                    res.put("latitude", location.get("Latitude"));
                    res.put("longitude", location.get("Longitude"));
                } else {
                    // Example: a timeout gives "chooseLocation:fail no location fix in time".
                    res.put("errMsg", "chooseLocation:fail " + location.get("ErrorInfo"));
                }
                chooser.onLocationChanged(res);
            }
        });
        // Restores the caller's mode once the request is set up. A cached answer or an immediate
        // error has already been delivered synchronously by then.
        mOnceLocation = once;
    }

    @Override
    public TSLLocationCallback getChooseLocationCallback() {
        return mChooseLocationCallback;
    }

    /**
     * Straight-line distance between {"startLatitude", "startLongitude"} and {"endLatitude",
     * "endLongitude"}: {"errorCode": 1000, "distance": metres} or {"errorCode": 1001, "errorInfo"}.
     */
    @Override
    public void distanceSearch(Context context, Map params, TSLLocationCallback distanceCallback) {
        // The callback is always called once, with either a distance or an error.
        Map<String, Object> res = new HashMap<>();
        try {
            double startLat = number(params, "startLatitude");
            double startLng = number(params, "startLongitude");
            double endLat = number(params, "endLatitude");
            double endLng = number(params, "endLongitude");
            // distanceBetween writes the distance in metres into the first element.
            float[] result = new float[1];
            Location.distanceBetween(startLat, startLng, endLat, endLng, result);
            res.put("errorCode", DISTANCE_OK);
            // Example: from (0, 0) to (0, 1), one degree along the equator, the result is about
            // 111 km.
            res.put("distance", result[0]);
        } catch (IllegalArgumentException e) {
            res.put("errorCode", DISTANCE_BAD_PARAMS);
            res.put("errorInfo", e.getMessage());
        }
        distanceCallback.onLocationChanged(res);
    }

    private static double number(Map params, String key) {
        Object value = params == null ? null : params.get(key);
        if (value == null) {
            throw new IllegalArgumentException("missing parameter " + key);
        }
        // Numbers and numeric strings both parse. A string like "abc" throws
        // NumberFormatException, a subclass of IllegalArgumentException, which distanceSearch
        // turns into DISTANCE_BAD_PARAMS.
        return Double.parseDouble(String.valueOf(value));
    }

    private static boolean hasPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    private static String pickProvider(LocationManager lm) {
        // GPS is preferred; the network provider is used only when GPS is disabled.
        if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            return LocationManager.GPS_PROVIDER;
        }
        if (lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            return LocationManager.NETWORK_PROVIDER;
        }
        return null;
    }

    private void deliver(Location location) {
        TSLLocationCallback callback = mCallback;
        if (callback == null) {
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("ErrorCode", 0);
        // Both keys carry the provider name, for example "gps".
        map.put("LocationType", location.getProvider());
        map.put("Provider", location.getProvider());
        map.put("Latitude", location.getLatitude());
        map.put("Longitude", location.getLongitude());
        map.put("Accuracy", location.getAccuracy());
        map.put("Speed", location.getSpeed());
        map.put("Bearing", location.getBearing());
        // getInt gives 0 when the extras have no "satellites" entry.
        map.put("Satellites", location.getExtras() == null ? 0 : location.getExtras().getInt("satellites"));
        map.put("LocationTime", location.getTime());
        // The geocoder lookup blocks and runs on whatever thread delivers the fix, before the
        // callback is called.
        addAddress(map, location);
        callback.onLocationChanged(map);
    }

    private void addAddress(Map<String, Object> map, Location location) {
        // Without a geocoder the map simply has no address keys.
        if (mContext == null || !Geocoder.isPresent()) {
            return;
        }
        try {
            List<Address> found = new Geocoder(mContext, Locale.getDefault())
                    .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (found == null || found.isEmpty()) {
                return;
            }
            Address a = found.get(0);
            map.put("Country", a.getCountryName());
            map.put("Province", a.getAdminArea());
            map.put("City", a.getLocality());
            map.put("District", a.getSubLocality());
            map.put("Address", a.getAddressLine(0));
            map.put("PoiName", a.getFeatureName());
        } catch (IOException | IllegalArgumentException e) {
            // the fix is answered without an address
        }
    }

    private void deliverError(int code, String info) {
        TSLLocationCallback callback = mCallback;
        if (callback == null) {
            return;
        }
        // In single mode the callback is dropped after an error, so nothing more reaches it;
        // continuous mode keeps it.
        if (mOnceLocation) {
            mCallback = null;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("ErrorCode", code);
        map.put("ErrorInfo", info);
        // The same text is put under both keys.
        map.put("LocationDetail", info);
        callback.onLocationChanged(map);
    }
}

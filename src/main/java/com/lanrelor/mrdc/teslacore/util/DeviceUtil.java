/*
 * Builds one map of device and app facts for pages: Build fields, screen size and density from the
 * resources' display metrics, the default locale and the app's versionName.
 */
package com.lanrelor.mrdc.teslacore.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Facts about the device and the app for pages (getDeviceInfo).
 */
public class DeviceUtil {

    public static Map<String, Object> getDevice(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        Map<String, Object> map = new HashMap<>();
        map.put("brand", Build.BRAND);
        map.put("model", Build.MODEL);
        map.put("platform", "android");
        map.put("system", "Android " + Build.VERSION.RELEASE);
        map.put("sdkVersion", Build.VERSION.SDK_INT);
        map.put("screenWidth", dm.widthPixels);
        map.put("screenHeight", dm.heightPixels);
        // This is the density scale, e.g. 2.0 on a 320 dpi screen, not the dpi itself.
        map.put("pixelRatio", dm.density);
        map.put("language", Locale.getDefault().toString());
        try {
            map.put("version", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            // A failed lookup still leaves "version" present, as an empty string.
            map.put("version", "");
        }
        return map;
    }
}

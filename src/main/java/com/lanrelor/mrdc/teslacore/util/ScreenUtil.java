/*
 * Reads screen size and density from a context's display metrics. getInstance creates one shared
 * instance and re-measures the given context on each call, refreshing the static DisplayHeight;
 * the other helpers are static and work without it.
 */
package com.lanrelor.mrdc.teslacore.util;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen size in pixels and dp conversion. getInstance measures the display of the given context
 * and keeps its height in DisplayHeight.
 */
public class ScreenUtil {
    /**
     * Set only by measure, so it stays 0 until getInstance has run once.
     */
    public static int DisplayHeight;
    private static ScreenUtil instance;

    private ScreenUtil(Context context) {
        measure(context);
    }

    public static ScreenUtil getInstance(Context context) {
        if (instance == null) {
            instance = new ScreenUtil(context);
        } else {
            instance.measure(context);
        }
        return instance;
    }

    private void measure(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        DisplayHeight = dm.heightPixels;
    }

    public static int getDisplayWidth(Activity activity) {
        return activity.getResources().getDisplayMetrics().widthPixels;
    }

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds positive values to nearest: 10dp at density 1.5 gives
        // 15.5, cast to 15; 3dp gives 4.5 + 0.5 = 5.
        return (int) (dpValue * scale + 0.5f);
    }
}

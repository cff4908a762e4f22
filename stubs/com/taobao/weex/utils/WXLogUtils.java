// Stand-in for the Weex SDK's WXLogUtils: writes to android.util.Log when WXEnvironment.sLogLevel
// lets the priority through. A message without a tag is logged under "weex".
package com.taobao.weex.utils;

import android.util.Log;

import com.taobao.weex.WXEnvironment;

public class WXLogUtils {
    public static final String WEEX_TAG = "weex";

    public static void v(String tag, String msg) {
        log(Log.VERBOSE, tag, msg);
    }

    public static void d(String msg) {
        log(Log.DEBUG, WEEX_TAG, msg);
    }

    public static void d(String tag, String msg) {
        log(Log.DEBUG, tag, msg);
    }

    public static void i(String tag, String msg) {
        log(Log.INFO, tag, msg);
    }

    public static void w(String msg) {
        log(Log.WARN, WEEX_TAG, msg);
    }

    public static void w(String tag, String msg) {
        log(Log.WARN, tag, msg);
    }

    public static void e(String msg) {
        log(Log.ERROR, WEEX_TAG, msg);
    }

    public static void e(String tag, String msg) {
        log(Log.ERROR, tag, msg);
    }

    /**
     * Output here depends only on sLogLevel. The Weex SDK also requires the app to be debuggable
     * before it logs.
     */
    private static void log(int priority, String tag, String msg) {
        LogLevel level = WXEnvironment.sLogLevel;
        if (level != null && priority >= level.getPriority()) {
            Log.println(priority, tag == null ? WEEX_TAG : tag, String.valueOf(msg));
        }
    }
}

// Stand-in for kercore's KCLog: error logging to the Android log.
package com.kercer.kercore.debug;

import android.util.Log;

public class KCLog {
    private static final String TAG = "kerkee";

    public static void e(Throwable e) {
        Log.e(TAG, String.valueOf(e), e);
    }
}

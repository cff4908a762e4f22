// Stand-in for the player SDK's TXLog: the SDK's logger, here writing to the platform log.
package com.tencent.rtmp;

import android.util.Log;

public class TXLog {

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}

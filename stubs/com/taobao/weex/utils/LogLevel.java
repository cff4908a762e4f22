// Stand-in for the Weex SDK's LogLevel: how much WXLogUtils passes on to android.util.Log.
package com.taobao.weex.utils;

import android.util.Log;

public enum LogLevel {
    DEBUG(Log.DEBUG),
    ALL(0);

    private final int priority;

    LogLevel(int priority) {
        this.priority = priority;
    }

    /** The lowest android.util.Log priority that is written at this level. */
    public int getPriority() {
        return priority;
    }
}

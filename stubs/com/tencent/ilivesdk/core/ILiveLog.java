// Stand-in for the Tencent iLive SDK's ILiveLog: writes the SDK-style key logs to android.util.Log
// when printing is on. It does not connect anywhere.
package com.tencent.ilivesdk.core;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public class ILiveLog {

    private static boolean logPrint = true;

    public static void setLogPrint(boolean print) {
        logPrint = print;
    }

    /** Key info log: "msg|k=v|...". */
    public static void ki(String tag, String msg, LogExts exts) {
        if (logPrint) {
            Log.i(tag, msg + (exts == null ? "" : exts.toString()));
        }
    }

    /** Key error log: the failed step, the module, code and description. */
    public static void ke(String tag, String step, String module, int errCode, String errMsg, LogExts exts) {
        if (logPrint) {
            Log.e(tag, step + "|failed|module:" + module + "|" + errCode + "|" + errMsg
                    + (exts == null ? "" : exts.toString()));
        }
    }

    /** Extra key/value pairs appended to a key log. */
    public static class LogExts {
        private final Map<String, Object> values = new LinkedHashMap<>();

        public LogExts put(String key, Object value) {
            values.put(key, value);
            return this;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, Object> e : values.entrySet()) {
                sb.append('|').append(e.getKey()).append('=').append(e.getValue());
            }
            return sb.toString();
        }
    }
}

package com.lanrelor.mrdc.im.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {
    /**
     * Formats a time in seconds as local "yyyy-MM-dd HH:mm:ss"; 0 or less (never set) gives "".
     */
    public static String getTimeStr(long seconds) {
        if (seconds <= 0) {
            return "";
        }
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(seconds * 1000L));
    }
}

// Stand-in for the Weex SDK's WXUtils: reads loosely typed attribute values (strings, numbers,
// booleans, "12px" lengths) as the type the caller wants.
package com.taobao.weex.utils;

import android.text.TextUtils;

public class WXUtils {

    public static String getString(Object value, String defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        return value instanceof String ? (String) value : value.toString();
    }

    public static Boolean getBoolean(Object value, Boolean defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        String text = value.toString().trim();
        if ("true".equalsIgnoreCase(text)) {
            return Boolean.TRUE;
        }
        if ("false".equalsIgnoreCase(text)) {
            return Boolean.FALSE;
        }
        return defaultValue;
    }

    public static Float getFloat(Object value, Float defaultValue) {
        Double number = toDouble(value);
        return number == null ? defaultValue : Float.valueOf(number.floatValue());
    }

    public static int getInt(Object value) {
        return getNumberInt(value, 0);
    }

    public static int getNumberInt(Object value, int defaultValue) {
        Double number = toDouble(value);
        return number == null ? defaultValue : number.intValue();
    }

    /** A number, or a numeric string with an optional "px" suffix; null when it is neither. */
    private static Double toDouble(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        String text = value.toString().trim();
        // Only a "px" suffix is recognised here. The Weex SDK also accepts a "wx" length and
        // converts it by the viewport.
        if (text.endsWith("px")) {
            text = text.substring(0, text.length() - 2).trim();
        }
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}

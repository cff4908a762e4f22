package com.lanrelor.mrdc.teslacore.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.lanrelor.mrdc.teslacore.TeslaManager;

import java.util.ArrayList;
import java.util.Set;

/**
 * Key-value store of the app in one SharedPreferences file. A value keeps its type: an Integer,
 * Long, Float, Boolean, String or Set of Strings put in comes back as the same type. Any other
 * object is stored as its JSON text and comes back as a String.
 */
public class SharedPreferencesUtil {
    public static final String FILE_NAME = "tsl_shared_data";

    private static SharedPreferences preferences() {
        return TeslaManager.getContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    @SuppressWarnings("unchecked")
    public static boolean put(String key, Object value) {
        SharedPreferences.Editor editor = preferences().edit();
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Set) {
            editor.putStringSet(key, (Set<String>) value);
        } else {
            editor.putString(key, JSON.toJSONString(value));
        }
        return editor.commit();
    }

    /**
     * The stored value with its type, or null when the key is missing.
     */
    public static Object get(String key) {
        return preferences().getAll().get(key);
    }

    public static boolean contain(String key) {
        return preferences().contains(key);
    }

    public static boolean remove(String key) {
        return preferences().edit().remove(key).commit();
    }

    public static boolean removeAll() {
        return preferences().edit().clear().commit();
    }

    public static ArrayList<String> getKeys() {
        return new ArrayList<>(preferences().getAll().keySet());
    }
}

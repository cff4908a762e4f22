/*
 * Builds the FileProvider authority from the app's package name; for package a.b it returns
 * "a.b.provider".
 */
package com.lanrelor.mrdc.tslimage.imagepicker.util;

import android.content.Context;

/**
 * 获取FileProvider
 */
public class ProviderUtil {
    /**
     * 获取FileProvider的authority名
     */
    public static String getFileProviderName(Context context) {
        return context.getPackageName() + ".provider";
    }
}

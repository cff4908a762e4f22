/*
 * Shows a short toast from a string resource through the application context, and does nothing for
 * a null context.
 */
package com.obmerex.collect.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * 短提示
 */
public class Toaster {

    public static void show(Context context, int resId) {
        if (context == null) {
            return;
        }
        Toast.makeText(context.getApplicationContext(), resId, Toast.LENGTH_SHORT).show();
    }
}

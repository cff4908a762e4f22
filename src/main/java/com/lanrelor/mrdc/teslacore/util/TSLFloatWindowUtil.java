/*
 * Shows views as floating overlay windows: it checks the overlay permission, builds layout params,
 * and adds or removes the view through WindowManager. addViewToWindow takes params such as those
 * from getFloatWindowParams, and removeViewFromWindow removes a view that was added that way.
 */
package com.lanrelor.mrdc.teslacore.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;

public class TSLFloatWindowUtil {

    /**
     * 小窗权限申请
     * @param context
     * @return
     */
    public static boolean checkFloatWindowPermission(Context context) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Without the permission it opens the system overlay settings screen and returns false
            // at once; the user's choice is not awaited, so callers must check again later.
            if (!Settings.canDrawOverlays(context)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                context.startActivity(intent);
                return false;
            }
            return true;
        } else {
            // Below API 23 there is no runtime overlay check, so true is returned.
            return true;
        }
    }

    public static WindowManager.LayoutParams getFloatWindowParams(int gravity,int x,int y,int width,int height) {
        WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
        // API 26 and above allow only TYPE_APPLICATION_OVERLAY for app overlays, while older
        // versions use TYPE_SYSTEM_ALERT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            wmParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }

        // Touches outside the window pass to the windows behind it, and the window never takes key
        // focus, so the app underneath keeps receiving input.
        wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        wmParams.format = PixelFormat.TRANSLUCENT;
        // x and y are offsets measured from the edge that gravity selects.
        wmParams.gravity = gravity;
        wmParams.x = x;
        wmParams.y = y;
        wmParams.width = width;
        wmParams.height = height;

        return wmParams;
    }

    public static void addViewToWindow(Context context,View view,WindowManager.LayoutParams wmParams) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.addView(view, wmParams);
    }

    public static void removeViewFromWindow(Context context,View view) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // WindowManager throws if the view is not currently attached to it.
        windowManager.removeView(view);
    }

}

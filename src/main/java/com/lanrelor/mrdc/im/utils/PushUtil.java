package com.lanrelor.mrdc.im.utils;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;

import com.lanrelor.mrdc.im.TeslaImNotification;
import com.lanrelor.mrdc.teslacore.TeslaManager;
import com.tencent.TIMOfflinePushNotification;

/**
 * Shows IM pushes as local notifications and clears them.
 */
public class PushUtil {
    /**
     * TeslaImNotification shows every IM notification under this id.
     */
    public static final int IM_NOTIFICATION_ID = 0;
    private static final PushUtil instance = new PushUtil();

    private PushUtil() {
    }

    public static PushUtil getInstance() {
        return instance;
    }

    /**
     * Clears the IM notifications shown, e.g. once the conversation list is read.
     */
    public void reset() {
        NotificationManager manager = (NotificationManager) TeslaManager.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancel(IM_NOTIFICATION_ID);
        }
    }

    /**
     * Shows the push; TeslaImNotification shows it only when no activity is alive.
     */
    public void doNotify(TIMOfflinePushNotification notification) {
        new TeslaImNotification(notification).doNotify((Application) TeslaManager.getContext().getApplicationContext());
    }
}

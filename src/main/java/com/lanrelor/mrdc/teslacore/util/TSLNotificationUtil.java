/*
 * Posts local notifications whose tap opens TSLNotificationClickActivity with the given payload.
 * On API 26 and up a missing notification channel is created first, with a separate channel when a
 * custom sound is given; then a high-priority, auto-cancelling notification carrying a pending
 * intent keyed by id is posted under that id.
 */
package com.lanrelor.mrdc.teslacore.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.lanrelor.mrdc.teslacore.ui.TSLNotificationClickActivity;

/**
 * 本地通知：显示在通知栏，点击后由TSLNotificationClickActivity保存推送内容、发出点击事件并打开应用
 */
public class TSLNotificationUtil {

    /**
     * Channel ids double as the channel names users see in settings.
     */
    private static final String CHANNEL_ID = "tsl_local_notification";
    private static final String SOUND_CHANNEL_ID = "tsl_local_notification_sound";

    /**
     * @return 应用的通知是否开启
     */
    public static boolean isNotificationOpened(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    public static void showLocalNotification(Context context, String title, String content, String payload, int id) {
        showLocalNotification(context, title, content, payload, id, null);
    }

    /**
     * 显示一条本地通知；同一id的通知会被新的替换
     *
     * @param payload 点击时交给应用的推送内容（一般是JSON文本）
     * @param sound   提示音，null为系统默认
     */
    public static void showLocalNotification(Context context, String title, String content, String payload, int id, Uri sound) {
        // A channel's sound is set when it is created, so a custom sound needs a channel of its
        // own, apart from the default one.
        String channelId = sound == null ? CHANNEL_ID : SOUND_CHANNEL_ID;
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Created only when absent; once a channel exists its first settings stay, whatever later
        // calls pass.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager.getNotificationChannel(channelId) == null) {
            NotificationChannel channel = new NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_HIGH);
            if (sound != null) {
                channel.setSound(sound, new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION_COMMUNICATION_REQUEST).build());
            }
            manager.createNotificationChannel(channel);
        }
        Intent intent = new Intent(context, TSLNotificationClickActivity.class);
        intent.putExtra(TSLNotificationClickActivity.EXTRA_PAYLOAD, payload);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_UPDATE_CURRENT puts the newest payload extra into an existing pending intent with
        // the same request code.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT
                | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
        // The notification id doubles as request code, so each id keeps its own pending intent and
        // payload; reusing an id replaces both.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent, flags);
        // A declared icon of 0 means the app has none, so a system icon is used instead.
        int icon = context.getApplicationInfo().icon;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(icon != 0 ? icon : android.R.drawable.stat_notify_chat)
                .setContentTitle(title)
                .setContentText(content)
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContentIntent(pendingIntent);
        if (sound != null) {
            builder.setSound(sound);
        } else {
            // DEFAULT_ALL turns on the default sound, vibration and lights; from API 26 on the
            // channel's settings govern these instead.
            builder.setDefaults(NotificationCompat.DEFAULT_ALL);
        }
        manager.notify(id, builder.build());
    }
}

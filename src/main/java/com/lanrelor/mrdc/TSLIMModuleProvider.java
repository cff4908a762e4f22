/*
 * Uses a content provider's onCreate as an app start-up hook. It registers the tsl-im and tsl-call
 * Weex modules and initialises the IM SDK, installing an offline push handler only in the main
 * process. It then sets up the call SDK with a 30-second timeout and automatic busy replies.
 * Incoming calls are first broadcast to TSLCallModule's JS status listeners and are shown as a
 * system notification only when none is registered. The data methods are inert: queries return
 * null, and delete and update report zero rows.
 */
package com.lanrelor.mrdc;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.common.WXException;
import com.taobao.weex.utils.WXLogUtils;
import com.tencent.TIMManager;
import com.tencent.TIMOfflinePushListener;
import com.tencent.TIMOfflinePushNotification;
import com.tencent.callsdk.ILVCallConfig;
import com.tencent.callsdk.ILVCallManager;
import com.tencent.callsdk.ILVIncomingListener;
import com.tencent.callsdk.ILVIncomingNotification;
import com.tencent.qalsdk.sdk.MsfSdkUtils;
import com.lanrelor.mrdc.im.TeslaImNotification;
import com.lanrelor.mrdc.im.event.MessageEvent;
import com.lanrelor.mrdc.im.utils.PushUtil;

import java.util.HashMap;

public class TSLIMModuleProvider extends ContentProvider {

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        return null;
    }

    @Override
    public boolean onCreate() {
        // Cast to Application because the SDK init calls and the notification fallback below take
        // it.
        Application context = (Application) getContext();
        try {
            WXSDKEngine.registerModule("tsl-im", TSLIMModule.class);
            WXSDKEngine.registerModule("tsl-call", TSLCallModule.class);
        } catch (WXException e) {
            e.printStackTrace();
        }
        TIMManager.getInstance().getVersion();
        //腾讯IM sdk初始化
        TIMModuleManager.getInstance().init(context);
        // Restricted to the main process; other processes of the app skip the push listener.
        if (MsfSdkUtils.isMainProcess(context)) {
            // 监听处理离线推送相关回调
            TIMManager.getInstance().setOfflinePushListener(new TIMOfflinePushListener() {
                @Override
                public void handleNotification(TIMOfflinePushNotification notification) {
                    WXLogUtils.e("IM->handleNotification", "收到离线推送消息:" + notification.getContent());
                    PushUtil.getInstance().doNotify(notification);
                }
            });
        }
        //腾讯IM sdk初始化
        TIMManager.getInstance().init(context);
        // Registers TSLIMModule's static observer with the MessageEvent singleton right after IM
        // initialisation.
        MessageEvent.getInstance().addObserver(TSLIMModule.observer);

        //初始化腾讯真心通sdk初始化
        ILVCallManager.getInstance().init(new ILVCallConfig().setTimeOut(30L).setAutoBusy(true));//初始化全局配置
        //设置监听
        ILVCallManager.getInstance().addIncomingListener(new ILVIncomingListener() {
            @Override
            public void onNewIncomingCall(int callId, int callType, ILVIncomingNotification notification) {
                WXLogUtils.e("LCZ", "onNewIncomingCall-->" + callId + "|" + callType + "|" + notification.toString());
                // Uses the STATUS key and CALL_NEW_COMEING value, plus callId, callType, remoteId
                // (the sponsor id) and callTips (the notification description). These are the same
                // field names that makeCall and newCall read.
                HashMap keepAliveData = new HashMap();
                keepAliveData.put(TSLCallModule.STATUS, TSLCallModule.CALL_NEW_COMEING);
                keepAliveData.put("callId", callId);
                keepAliveData.put("callType", callType);
                keepAliveData.put("remoteId", notification.getSponsorId());
                keepAliveData.put("callTips", notification.getNotifDesc());
                boolean delivered = TSLCallModule.onCallStatusListener(keepAliveData);
                // Falls back to a system notification only when no page has a status listener, for
                // example when every call-module page has been destroyed.
                if (!delivered) {
                    TeslaImNotification assistNotification = new TeslaImNotification(callId, callType, notification);
                    assistNotification.doNotify((Application) getContext());
                }
            }
        });
        // Returning true reports the provider as loaded.
        return true;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        return null;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }
}

/*
 * Exposes voice and video calling to Weex JavaScript. makeCall, newCall and YMZCall share one
 * path: fail through the callback if the IM user is not logged in, request camera, audio and
 * storage permissions, read the required fields from the JSON argument, then start TSLCallActivity
 * or TSLYMZCallActivity with those fields as intent extras and report success. In-call controls
 * either post EventBus events (accept, end, reject, invite, float window) or call the call and
 * live SDK singletons directly. Status listeners from every page share one static map keyed by
 * instance id. The static onCallStatusListener broadcasts to that map, and onActivityDestroy
 * removes the page's entry.
 */
package com.lanrelor.mrdc;

import android.Manifest;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.utils.WXLogUtils;
import com.tencent.callsdk.ILVCallManager;
import com.tencent.ilivesdk.ILiveSDK;
import com.tencent.ilivesdk.core.ILiveLoginManager;
import com.tencent.ilivesdk.core.impl.ILVBRoom;
import com.lanrelor.mrdc.call.TSLCallActivity;
import com.lanrelor.mrdc.call.TSLYMZCallActivity;
import com.lanrelor.mrdc.call.event.TSLCallAcceptCallEvent;
import com.lanrelor.mrdc.call.event.TSLCallEndCallEvent;
import com.lanrelor.mrdc.call.event.TSLCallInviteUserEvent;
import com.lanrelor.mrdc.call.event.TSLCallRejectCallEvent;
import com.lanrelor.mrdc.call.event.TSLCallShowInFloatWindowEvent;
import com.lanrelor.mrdc.teslacore.module.TSLModuleAdapterCallBack;
import com.lanrelor.mrdc.teslacore.util.TSLModuleUtil;
import com.lanrelor.mrdc.teslacore.util.TSLUriUtil;
import com.yanzhenjie.permission.PermissionListener;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class TSLCallModule extends WXModule {

    /**
     * Key of the status entry in maps passed to onCallStatusListener, with one of the CALL_
     * strings below as its value. For example, TSLIMModuleProvider sends CALL_NEW_COMEING for an
     * incoming call, together with callId, callType, remoteId and callTips.
     */
    public static String STATUS = "status";
    public static String TAG = "TSLCallModule";
    public static String CALL_START_SUCCESS = "CALL_START_SUCCESS";
    public static String CALL_START_ERROR = "CALL_START_ERROR";
    public static String CALL_ESTABLISH = "CALL_ESTABLISH";
    public static String CALL_END = "CALL_END";
    public static String CALL_EXCEPTION = "CALL_EXCEPTION";
    public static String CALL_NEW_COMEING = "CALL_NEW_COMEING";


    public static String TYPE_MEMBER_CHANGE_HAS_CAMERA_VIDEO = "TYPE_MEMBER_CHANGE_HAS_CAMERA_VIDEO"; // 成员音视频状态变化-成员有摄像头并开启视频采集
    public static String TYPE_MEMBER_CHANGE_NO_CAMERA_VIDEO = "TYPE_MEMBER_CHANGE_NO_CAMERA_VIDEO";//成员音视频状态变化-成员没有摄像头或未开启视频采集
    public static String TYPE_MEMBER_CHANGE_HAS_AUDIO = "TYPE_MEMBER_CHANGE_HAS_AUDIO"; //成员音视频状态变化-成员开启音频采集
    public static String TYPE_MEMBER_CHANGE_NO_AUDIO = "TYPE_MEMBER_CHANGE_NO_AUDIO";//成员音视频状态变化-成员关闭音频采集


    public static JSCallback onNewIncomingCall;

    /**
     * Registers cb under this page's Weex instance id, so each page keeps one listener. Calling
     * again from the same page replaces the earlier callback, and the entry stays until
     * onActivityDestroy removes it.
     */
    @JSMethod
    public void onCallStatusListener(JSCallback cb) {
        if (onCallStatusListeners != null) {
            onCallStatusListeners.put(mWXSDKInstance.getInstanceId(),cb);
        }
    }

    /**
     * Sends status to every registered listener with invokeAndKeepAlive, so each callback can fire
     * again for later events. Returns false when no listener is registered, so the caller can
     * choose a fallback; TSLIMModuleProvider then shows a system notification for the incoming
     * call.
     */
    public static boolean onCallStatusListener(HashMap status) {
        boolean delivered = false;
        if (onCallStatusListeners != null && onCallStatusListeners.size() > 0) {
            Collection<JSCallback> values = onCallStatusListeners.values();

            for (JSCallback cb : values) {
                    cb.invokeAndKeepAlive(status);
            }
            delivered = true;
        } else {
            WXLogUtils.e(TAG, "onCallStatusListener is null");
        }
        return delivered;
    }

    /**
     * Starts an outgoing call screen. remoteId, callType and url are required, callTips defaults
     * to an empty string, and option and roomId are optional, so ROOMID may be null in the intent.
     * callType must be an integer string such as "1"; otherwise Integer.parseInt throws inside the
     * permission callback before success is reported.
     */
    @JSMethod
    public void makeCall(final JSONObject jsonObject, JSCallback success, JSCallback failure, final JSCallback complete) {
        final TSLModuleAdapterCallBack tslModuleAdapterCallBack = new TSLModuleAdapterCallBack(success, failure, complete);
        // Checked before asking for permissions, so a logged-out user gets the error without any
        // permission prompt.
        if (!ILiveLoginManager.getInstance().isLogin()) {
            tslModuleAdapterCallBack.error("makeCall:fail im not login");
            return;
        }
        // The same list is requested by newCall and YMZCall.
        String[] permissions = {Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WAKE_LOCK,
                Manifest.permission.MODIFY_AUDIO_SETTINGS};
        TSLModuleUtil.requestPermission(mWXSDKInstance.getContext(), permissions, new PermissionListener() {
            @Override
            public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
                // initParam yields null for an absent field. Each required field is checked in
                // turn and the handler returns at the first null, so success is not reported for
                // incomplete input.
                String remoteId = TSLModuleUtil.initParam(jsonObject, "makeCall", "remoteId", tslModuleAdapterCallBack);
                if (remoteId == null) return;
                String callTips = jsonObject.getString("callTips");
                callTips=callTips==null?"":callTips;
                String strCallType = TSLModuleUtil.initParam(jsonObject, "makeCall", "callType", tslModuleAdapterCallBack);
                if (strCallType == null) return;
                String url = TSLModuleUtil.initParam(jsonObject, "makeCall", "url", tslModuleAdapterCallBack);
                if (url == null) return;
                JSONObject option = jsonObject.getJSONObject("option");
                String roomId = jsonObject.getString("roomId");
                Uri uri = Uri.parse(url);
                // The url passes through the page's URI rewriting as a bundle before use. The
                // rewritten uri then serves both as the intent data and, together with option, as
                // the input for jsonInitData.
                uri = mWXSDKInstance.rewriteUri(uri, "bundle");
                Intent intent = new Intent(mWXSDKInstance.getContext(), TSLCallActivity.class);
                intent.setData(uri);
                JSONObject jsonInitData = TSLUriUtil.getJsonInitDataInUri(uri, option);

                intent.putExtra("jsonInitData", jsonInitData.toJSONString());
                intent.putExtra("REMOTEID", remoteId);
                intent.putExtra("CALLTIPS", callTips);
                intent.putExtra("CALLTYPE", Integer.parseInt(strCallType));
                intent.putExtra("ROOMID", roomId);
                // Success is reported as soon as the activity start is requested, not when the
                // call connects.
                mWXSDKInstance.getContext().startActivity(intent);
                tslModuleAdapterCallBack.success("makeCall:ok");
            }

            @Override
            public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
                tslModuleAdapterCallBack.error("makeCall:fail no permission");
            }
        });

    }

    /**
     * Same flow as makeCall, but also requires callId. Both callId and callType must parse as int.
     */
    @JSMethod
    public void newCall(final JSONObject jsonObject, JSCallback success, JSCallback failure, final JSCallback complete) {
        final TSLModuleAdapterCallBack tslModuleAdapterCallBack = new TSLModuleAdapterCallBack(success, failure, complete);
        if (!ILiveLoginManager.getInstance().isLogin()) {
            tslModuleAdapterCallBack.error("newCall:fail im not login");
            return;
        }
        String[] permissions = {Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WAKE_LOCK,
                Manifest.permission.MODIFY_AUDIO_SETTINGS};
        TSLModuleUtil.requestPermission(mWXSDKInstance.getContext(), permissions, new PermissionListener() {
            @Override
            public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
                // callId is checked before remoteId, so when both are absent the failure concerns
                // callId. Unlike makeCall, no ROOMID extra is added in this flow.
                String callId = TSLModuleUtil.initParam(jsonObject, "newCall", "callId", tslModuleAdapterCallBack);
                if (callId == null) return;
                String remoteId = TSLModuleUtil.initParam(jsonObject, "newCall", "remoteId", tslModuleAdapterCallBack);
                if (remoteId == null) return;
                String callTips = jsonObject.getString("callTips");
                callTips = callTips == null ? "" : callTips;
                String strCallType = TSLModuleUtil.initParam(jsonObject, "newCall", "callType", tslModuleAdapterCallBack);
                if (strCallType == null) return;
                String url = TSLModuleUtil.initParam(jsonObject, "newCall", "url", tslModuleAdapterCallBack);
                if (url == null) return;
                JSONObject option = jsonObject.getJSONObject("option");

                Uri uri = Uri.parse(url);
                uri = mWXSDKInstance.rewriteUri(uri, "bundle");
                Intent intent = new Intent(mWXSDKInstance.getContext(), TSLCallActivity.class);
                intent.setData(uri);
                JSONObject jsonInitData = TSLUriUtil.getJsonInitDataInUri(uri, option);

                intent.putExtra("jsonInitData", jsonInitData.toJSONString());
                intent.putExtra("REMOTEID", remoteId);
                intent.putExtra("CALLTIPS", callTips);
                intent.putExtra("CALLTYPE", Integer.parseInt(strCallType));
                intent.putExtra("CALLID", Integer.parseInt(callId));
                mWXSDKInstance.getContext().startActivity(intent);
                tslModuleAdapterCallBack.success("newCall:ok");
            }

            @Override
            public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
                tslModuleAdapterCallBack.error("newCall:fail no permission");
            }
        });
    }

    /**
     * Shared by the sound-effect methods and onActivityDestroy; it is null until the first
     * startPlaySoundEffect.
     */
    private MediaPlayer mPlayer;

    /**
     * Plays the raw call sound on the music stream and restarts it from the completion listener,
     * so it loops until stopPlaySoundEffect. Any earlier player is released first, so repeated
     * calls leave only one player.
     */
    @JSMethod
    public void startPlaySoundEffect() {
        if (mPlayer != null) mPlayer.release();
        mPlayer = MediaPlayer.create(mWXSDKInstance.getContext(), R.raw.call);
        mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mPlayer.start();
            }
        });
        if (!mPlayer.isPlaying()) {
            mPlayer.start();
        }
    }

    @JSMethod
    public void stopPlaySoundEffect() {
        // Stops without releasing; the stopped player is released by the next startPlaySoundEffect
        // or by onActivityDestroy.
        if (mPlayer != null) {
            mPlayer.stop();
        }

    }

    /**
     * Accept, end and reject do not touch the call SDK here; each posts an event on the default
     * EventBus for its subscribers to act on.
     */
    @JSMethod
    public void acceptCall() {
        EventBus.getDefault().post(new TSLCallAcceptCallEvent());
    }

    @JSMethod
    public void endCall() {
        EventBus.getDefault().post(new TSLCallEndCallEvent());
    }

    /**
     * Posts the same end event as endCall, so cancelling and hanging up reach subscribers
     * identically.
     */
    @JSMethod
    public void cancelCall() {
        EventBus.getDefault().post(new TSLCallEndCallEvent());
    }

    @JSMethod
    public void rejectCall() {
        EventBus.getDefault().post(new TSLCallRejectCallEvent());
    }

    /**
     * true enables the current camera. false disables it and also closes the local user's video
     * view in the room, looked up by this user's login id.
     */
    @JSMethod
    public void turnOnOrOffCamera(boolean bool) {
        if (bool) {
            ILVCallManager.getInstance().enableCamera(ILVCallManager.getInstance().getCurCameraId(), true);
        } else {
            ILVCallManager.getInstance().enableCamera(ILVCallManager.getInstance().getCurCameraId(), false);
            ILVBRoom.getInstance().getRoomView().closeUserView(ILiveLoginManager.getInstance().getMyUserId(), 1, true);
        }
    }

    @JSMethod
    public void toggleMic(boolean status) {ILVCallManager.getInstance().enableMic(status);}

    /**
     * true selects camera index 0 and false selects index 1.
     */
    @JSMethod
    public void switchCamera(boolean bool) {
        if (bool) {
            ILVCallManager.getInstance().switchCamera(0);
        } else {
            ILVCallManager.getInstance().switchCamera(1);
        }
    }

    /**
     * true sets audio output mode 0 and false sets mode 1.
     */
    @JSMethod
    public void switchSpeaker(boolean bool) {
        if (bool) {
            ILiveSDK.getInstance().getAvAudioCtrl().setAudioOutputMode(0);
        } else {
            ILiveSDK.getInstance().getAvAudioCtrl().setAudioOutputMode(1);
        }
    }

    /**
     * Divides level by 100 and multiplies by 9: level 100 gives 9, level 50 gives 4.5, and level 0
     * gives 0.
     */
    @JSMethod
    public void setBeauty(float level) {
        ILiveSDK.getInstance().getVideoEngine().enableBeauty(9 * level / 100);
    }

    /**
     * The JSON string is forwarded unparsed inside the event.
     */
    @JSMethod
    public void inviteUser(String jsonStr) {
        EventBus.getDefault().post(new TSLCallInviteUserEvent(jsonStr));
    }

    /**
     * Stops and releases the ringtone and drops this page's status listener, so the static map no
     * longer delivers to a destroyed page.
     */
    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer.release();
        }
        if (onCallStatusListeners != null) {
            onCallStatusListeners.remove(mWXSDKInstance.getInstanceId());
        }
    }

    /**
     * Same flow as makeCall, but it starts TSLYMZCallActivity and also requires roomId and callId.
     * Both CALLID and CALLTYPE must parse as int, such as "7", or parseInt throws.
     */
    @JSMethod
    public void YMZCall(final JSONObject jsonObject, JSCallback success, JSCallback failure, final JSCallback complete) {
        final TSLModuleAdapterCallBack tslModuleAdapterCallBack = new TSLModuleAdapterCallBack(success, failure, complete);
        if (!ILiveLoginManager.getInstance().isLogin()) {
            tslModuleAdapterCallBack.error("YMZCall:fail im not login");
            return;
        }
        String[] permissions = {Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WAKE_LOCK,
                Manifest.permission.MODIFY_AUDIO_SETTINGS};
        TSLModuleUtil.requestPermission(mWXSDKInstance.getContext(), permissions, new PermissionListener() {
            @Override
            public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
                String remoteId = TSLModuleUtil.initParam(jsonObject, "YMZCall", "remoteId", tslModuleAdapterCallBack);
                if (remoteId == null) return;
                String callTips = jsonObject.getString("callTips");
                callTips = callTips == null ? "" : callTips;
                String strCallType = TSLModuleUtil.initParam(jsonObject, "YMZCall", "callType", tslModuleAdapterCallBack);
                if (strCallType == null) return;
                String url = TSLModuleUtil.initParam(jsonObject, "YMZCall", "url", tslModuleAdapterCallBack);
                if (url == null) return;
                JSONObject option = jsonObject.getJSONObject("option");
                // Here roomId goes through initParam, so an absent roomId stops the call, whereas
                // makeCall passes it through as possibly null.
                String roomId = TSLModuleUtil.initParam(jsonObject, "YMZCall", "roomId", tslModuleAdapterCallBack);
                if (roomId == null) return;
                String strCallID = TSLModuleUtil.initParam(jsonObject, "YMZCall", "callId", tslModuleAdapterCallBack);
                if (strCallID == null) return;
                Uri uri = Uri.parse(url);
                uri = mWXSDKInstance.rewriteUri(uri, "bundle");
                Intent intent = new Intent(mWXSDKInstance.getContext(), TSLYMZCallActivity.class);
                intent.setData(uri);
                JSONObject jsonInitData = TSLUriUtil.getJsonInitDataInUri(uri, option);

                intent.putExtra("jsonInitData", jsonInitData.toJSONString());
                intent.putExtra("REMOTEID", remoteId);
                intent.putExtra("CALLID", Integer.parseInt(strCallID));
                intent.putExtra("CALLTIPS", callTips);
                intent.putExtra("CALLTYPE", Integer.parseInt(strCallType));
                intent.putExtra("ROOMID", roomId);
                mWXSDKInstance.getContext().startActivity(intent);
                tslModuleAdapterCallBack.success("YMZCall:ok");
            }

            @Override
            public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
                tslModuleAdapterCallBack.error("YMZCall:fail no permission");
            }
        });
    }

    /**
     * Posts the float-window event; this module keeps no state about that mode.
     */
    @JSMethod
    public void showInFloatWindowMode() {
        EventBus.getDefault().post(new TSLCallShowInFloatWindowEvent());
    }


    /**
     * Static, so the static onCallStatusListener can reach listeners registered by any module
     * instance. This includes calls from TSLIMModuleProvider, which holds no module instance.
     */
    private static HashMap<String, JSCallback> onCallStatusListeners = new HashMap<>();//用于建立监听消息数据的
}

/*
 * Robolectric tests that drive the tsl-call module from a Weex page as the call pages do, after
 * logging in through tsl-im as alice. Tests ring or place calls through the call SDK, open the
 * screens from the intents the module starts, and check the status maps sent to the status
 * listener, the page's result callbacks, notifications, the floating-window service and SDK state.
 * setUp grants permissions, creates the IM provider, logs in and registers the listener. tearDown
 * destroys the page and every opened screen, then logs out.
 */
package com.lanrelor.mrdc.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lanrelor.mrdc.R;
import com.lanrelor.mrdc.TSLCallModule;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;
import com.tencent.TIMGroupDetailInfo;
import com.tencent.TIMGroupManager;
import com.tencent.TIMValueCallBack;
import com.tencent.callsdk.ILVCallManager;
import com.tencent.callsdk.ILVCallOption;
import com.tencent.ilivesdk.ILiveSDK;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * A page drives "tsl-call" through the Weex stand-in's module calls, logged in through "tsl-im".
 * Incoming calls come in through the app's start-up listener (TSLIMModuleProvider); the call
 * screens are the activities the module starts, launched with the intents it built.
 */
@RunWith(RobolectricTestRunner.class)
public class CallModuleTest {

    /**
     * The logged-in user; a call made to this id rings on this device, which is how the tests
     * produce incoming calls.
     */
    private static final String ME = "alice";
    /**
     * Page script url passed as url in every call request.
     */
    private static final String PAGE = "file:///tsl/call/index.js";

    private Application app;
    private ActivityController<Activity> hostScreen;
    private Activity host;
    private WXSDKInstance page;
    /**
     * Status maps sent to the status listener, oldest first; find searches them from the newest.
     */
    private final List<Map<String, Object>> statuses = new ArrayList<>();
    /**
     * Maps sent to the success and fail callbacks; tests pass one Recorder as both, so the errMsg
     * text tells which fired.
     */
    private final List<Map<String, Object>> results = new ArrayList<>();
    /**
     * Every controller opened through open, so tearDown can destroy screens a test left running.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    private final JSCallback statusListener = new Recorder(statuses);
    private final JSCallback result = new Recorder(results);

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Grants camera, storage, audio and wake-lock permissions up front so permission checks in
        // the module and call screens pass.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WAKE_LOCK, Manifest.permission.MODIFY_AUDIO_SETTINGS);
        // Robolectric creates manifest providers on first use; the app's start creates this one.
        app.getContentResolver().acquireContentProviderClient("com.lanrelor.drws_jsry.improvider").close();
        hostScreen = Robolectric.buildActivity(Activity.class).setup();
        host = hostScreen.get();
        page = new WXSDKInstance(host);
        // Logs in before listening; without a login, call requests fail with "im not login", as
        // the last test shows.
        page.callModuleMethod("tsl-im", "loginIM", json("identifier", ME, "sig", "sig"), null, null, null);
        // From here on, every status the module reports lands in statuses through the Recorder.
        page.callModuleMethod("tsl-call", "onCallStatusListener", statusListener);
    }

    @After
    public void tearDown() {
        // Some tests destroy the page themselves, so it is destroyed here only if still alive.
        if (!page.isDestroyed()) {
            page.onActivityDestroy();
        }
        // The host joins the list so the same loop destroys it unless a test already did.
        screens.add(hostScreen);
        for (ActivityController<?> screen : screens) {
            if (!screen.get().isDestroyed()) {
                // pause, stop, destroy follows the lifecycle order; already destroyed screens are
                // skipped so none is destroyed twice.
                screen.pause().stop().destroy();
            }
        }
        // Runs work posted by the destroy calls before logging out.
        idle();
        // Logs out through a fresh page on the application, since this test's page is destroyed by
        // now; the next setUp logs in again.
        new WXSDKInstance(app).callModuleMethod("tsl-im", "logoutIM");
    }

    @Test
    public void incomingCallReachesThePageOrANotification() {
        // ring calls ME from ME, so this device receives the call through the start-up listener.
        int callId = ring("call me");
        Map<String, Object> incoming = status(TSLCallModule.CALL_NEW_COMEING);
        assertEquals(callId, incoming.get("callId"));
        // callType 2 and remoteId ME come straight from the call ring placed.
        assertEquals(2, incoming.get("callType"));
        assertEquals(ME, incoming.get("remoteId"));
        assertEquals("call me", incoming.get("callTips"));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // While a page listens, the call goes to the page and no notification is posted.
        assertEquals(0, shadowOf(nm).getAllNotifications().size());

        // No page listens and no screen is open: the call shows as a notification.
        page.onActivityDestroy();
        hostScreen.pause().stop().destroy();
        statuses.clear();
        ring("again");
        // With no page and no screen, the listener hears nothing and exactly one notification is
        // posted, its text being the call tips.
        assertTrue(statuses.isEmpty());
        List<Notification> shown = shadowOf(nm).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("again", shadowOf(shown.get(0)).getContentText());
    }

    @Test
    public void makeCallOpensTheCallerScreenAndCancelEndsThatCall() {
        // callType is sent as the string "2" and must arrive as the int extra 2 in the started
        // intent.
        page.callModuleMethod("tsl-call", "makeCall",
                json("remoteId", "bob", "callType", "2", "callTips", "hi", "url", PAGE), result, result, null);
        // roomId is optional: the page hears success only.
        assertEquals(1, results.size());
        assertEquals("makeCall:ok", results.get(0).get("errMsg"));
        // Robolectric records the started intent instead of launching it, so the test opens the
        // screen itself with that intent.
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(TSLCallActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("bob", intent.getStringExtra(TSLCallConstant.REMOTEID));
        assertEquals(2, intent.getIntExtra(TSLCallConstant.CALLTYPE, 0));

        open(TSLCallActivity.class, intent);
        // CALL_START_SUCCESS is looked for only after the screen opens; the callId it carries is
        // the one cancelCall must end.
        int callId = (Integer) status(TSLCallModule.CALL_START_SUCCESS).get("callId");
        assertTrue(callId > 0);
        page.callModuleMethod("tsl-call", "cancelCall");
        // idle lets the SDK's posted end callbacks run before CALL_END is looked for.
        idle();
        assertEquals(callId, status(TSLCallModule.CALL_END).get("callId"));
    }

    @Test
    public void newCallOpensTheCalleeScreenToRejectOrAccept() {
        // The first call is rejected and the second accepted then ended; each status must carry
        // its own callId.
        int rejected = ring("first");
        answerScreen(rejected);
        page.callModuleMethod("tsl-call", "rejectCall");
        idle();
        assertEquals(rejected, status(TSLCallModule.CALL_END).get("callId"));
        // The first callee screen is closed before the second call so only one is open at a time.
        screens.get(0).pause().stop().destroy();

        int accepted = ring("second");
        answerScreen(accepted);
        page.callModuleMethod("tsl-call", "acceptCall");
        idle();
        assertEquals(accepted, status(TSLCallModule.CALL_ESTABLISH).get("callId"));
        page.callModuleMethod("tsl-call", "endCall");
        idle();
        assertEquals(accepted, status(TSLCallModule.CALL_END).get("callId"));
    }

    @Test
    public void inviteUserInvitesToTheRunningCall() {
        int callId = startCallerScreen();
        statuses.clear();
        // The invited user is the one logged in here, so the invitation rings on this device.
        page.callModuleMethod("tsl-call", "inviteUser", "carol," + ME);
        idle();
        // The invitation arrives as a new incoming status carrying the running call's id, not a
        // new one.
        assertEquals(callId, status(TSLCallModule.CALL_NEW_COMEING).get("callId"));
    }

    @Test
    public void floatingWindowAndBackKeepTheCall() throws Exception {
        int callId = startCallerScreen();
        Activity screen = screens.get(0).get();
        // With overlay drawing allowed, moving to the floating window finishes the call screen and
        // starts the window service.
        ShadowSettings.setCanDrawOverlays(true);
        page.callModuleMethod("tsl-call", "showInFloatWindowMode");
        assertTrue(screen.isFinishing());
        // The service intent is only recorded; the test builds the service from it and delivers
        // one start command (flags 0, start id 1).
        Intent cmd = shadowOf(screen).getNextStartedService();
        assertEquals(TSLCallService.class.getName(), cmd.getComponent().getClassName());

        ServiceController<TSLCallService> service = Robolectric.buildService(TSLCallService.class, cmd).create().startCommand(0, 1);
        // mView is the floating view; a non-null parent shows the service added it to a window.
        View window = field(service.get(), "mView");
        assertNotNull(window.getParent());
        // Tapping the window starts the call screen again with FROM_WINDOW set; reopened with that
        // intent, the screen must report CALL_ESTABLISH for the same callId.
        window.findViewById(R.id.float_window_view).performClick();
        Intent back = shadowOf(service.get()).getNextStartedActivity();
        assertTrue(back.getBooleanExtra(TSLCallConstant.FROM_WINDOW, false));
        service.destroy();

        statuses.clear();
        open(TSLCallActivity.class, back);
        // Advances the main looper by one second so delayed work on the reopened screen runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(callId, status(TSLCallModule.CALL_ESTABLISH).get("callId"));
        page.callModuleMethod("tsl-call", "endCall");
        idle();
        assertEquals(callId, status(TSLCallModule.CALL_END).get("callId"));
    }

    @Test
    public void audioWindowCountsFromZeroAndOpensOnAShakyTap() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // Kolkata is UTC+5:30: formatting 0 ms as a time of day there gives 05:30, so reading
        // "00:00" shows the timer is not shifted by the zone.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        int callId = ring("audio");
        ServiceController<TSLCallService> window = null;
        try {
            // callType "1" sets up the audio call screen; newCall starts it from the host, and the
            // test opens it from that intent.
            page.callModuleMethod("tsl-call", "newCall", json("callId", String.valueOf(callId), "remoteId", ME,
                    "callType", "1", "url", PAGE), null, null, null);
            Activity screen = open(TSLCallActivity.class, shadowOf(host).getNextStartedActivity());
            page.callModuleMethod("tsl-call", "acceptCall");
            idle();
            ShadowSettings.setCanDrawOverlays(true);
            page.callModuleMethod("tsl-call", "showInFloatWindowMode");
            window = Robolectric.buildService(TSLCallService.class, shadowOf(screen).getNextStartedService()).create().startCommand(0, 1);
            TSLCallService service = window.get();
            // Sends what=1 to the service's handler and idles so it is handled before the time
            // label is read.
            service.handler.sendEmptyMessage(1);
            idle();
            View view = field(service, "mView");
            assertEquals("00:00", ((TextView) view.findViewById(R.id.telRootViewTime)).getText().toString());

            // A down at (100,100) and an up 50 ms later at (102,101) moves only 2 and 1 pixels,
            // which must still count as a tap and reopen the call screen.
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 102, 101, 0));
            idle();
            Intent back = shadowOf(service).getNextStartedActivity();
            assertTrue(back != null && back.getBooleanExtra(TSLCallConstant.FROM_WINDOW, false));
        } finally {
            TimeZone.setDefault(zone);
            if (window != null) window.destroy();
            ILVCallManager.getInstance().endCall(callId);
        }
    }

    @Test
    public void ymzRejectClosesTheScreen() {
        int callId = ring("room");
        // roomId and callId are both passed since YMZCall fails without roomId, as the
        // missing-parameter test shows.
        page.callModuleMethod("tsl-call", "YMZCall", json("remoteId", ME, "callType", "2", "url", PAGE,
                "roomId", "52014", "callId", String.valueOf(callId)), null, null, null);
        Activity screen = open(TSLYMZCallActivity.class, shadowOf(host).getNextStartedActivity());
        page.callModuleMethod("tsl-call", "rejectCall");
        // isFinishing is checked without idling, so rejectCall must finish the room screen at
        // once.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void cameraMicSpeakerAndBeautyReachTheCallSdk() {
        startCallerScreen();
        ILVCallManager calls = ILVCallManager.getInstance();
        page.callModuleMethod("tsl-call", "turnOnOrOffCamera", false);
        assertFalse(calls.isCameraEnabled());
        page.callModuleMethod("tsl-call", "turnOnOrOffCamera", true);
        assertTrue(calls.isCameraEnabled());
        page.callModuleMethod("tsl-call", "toggleMic", false);
        assertFalse(calls.isMicEnabled());
        page.callModuleMethod("tsl-call", "toggleMic", true);
        page.callModuleMethod("tsl-call", "switchCamera", false);
        // switchCamera(false) must select camera id 1 and switchCamera(true) id 0.
        assertEquals(1, calls.getCurCameraId());
        page.callModuleMethod("tsl-call", "switchCamera", true);
        assertEquals(0, calls.getCurCameraId());
        page.callModuleMethod("tsl-call", "switchSpeaker", false);
        // switchSpeaker(false) must give audio output mode 1 and switchSpeaker(true) mode 0.
        assertEquals(1, ILiveSDK.getInstance().getAvAudioCtrl().getAudioOutputMode());
        page.callModuleMethod("tsl-call", "switchSpeaker", true);
        assertEquals(0, ILiveSDK.getInstance().getAvAudioCtrl().getAudioOutputMode());
        page.callModuleMethod("tsl-call", "setBeauty", 50);
        // setBeauty 50 must reach the video engine as 4.5; the test checks only this one point of
        // the mapping.
        assertEquals(4.5f, ILiveSDK.getInstance().getVideoEngine().getBeauty(), 0.0001f);
    }

    @Test
    public void ringtoneLoopsUntilStopped() throws Exception {
        // Registers a 2000 ms media entry for the ringtone resource so the shadow player can
        // prepare and play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.call),
                new ShadowMediaPlayer.MediaInfo(2000, 0));
        page.callModuleMethod("tsl-call", "startPlaySoundEffect");
        // The module's current player is read through reflection after each start.
        MediaPlayer first = field(page.getModule("tsl-call"), "mPlayer");
        assertTrue(first.isPlaying());
        // Started again (a second incoming call): the first ring must not go on for ever.
        page.callModuleMethod("tsl-call", "startPlaySoundEffect");
        MediaPlayer second = field(page.getModule("tsl-call"), "mPlayer");
        page.callModuleMethod("tsl-call", "stopPlaySoundEffect");
        // Both players must be stopped: the second by stopPlaySoundEffect, the first once it was
        // replaced; a released player counts as not playing.
        assertFalse(second.isPlaying());
        assertFalse(isPlaying(first));
    }

    @Test
    public void ymzCallCreatesTheRoomThenJoinsIt() {
        // The same request is sent twice; both times the status must carry callId 7 from the
        // request.
        JSONObject call = json("remoteId", "bob", "callType", "2", "url", PAGE, "roomId", "52013", "callId", "7");
        page.callModuleMethod("tsl-call", "YMZCall", call, result, result, null);
        assertEquals("YMZCall:ok", results.get(0).get("errMsg"));
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(TSLYMZCallActivity.class.getName(), intent.getComponent().getClassName());
        open(TSLYMZCallActivity.class, intent);
        assertEquals(7, status(TSLCallModule.CALL_START_SUCCESS).get("callId"));
        // groupExists asks the IM group manager whether room 52013 now exists.
        assertTrue(groupExists("52013"));
        screens.get(0).pause().stop().destroy();

        // The room exists now, so the next call joins it (creating it again would fail).
        statuses.clear();
        page.callModuleMethod("tsl-call", "YMZCall", call, result, result, null);
        open(TSLYMZCallActivity.class, shadowOf(host).getNextStartedActivity());
        assertEquals(7, status(TSLCallModule.CALL_START_SUCCESS).get("callId"));
        // statuses was cleared before the second request, so a CALL_EXCEPTION here could only come
        // from joining the existing room.
        assertNull(find(TSLCallModule.CALL_EXCEPTION));
    }

    @Test
    public void callsNeedLoginAndTheirRequiredParameters() {
        results.clear();
        page.callModuleMethod("tsl-call", "YMZCall",
                json("remoteId", "bob", "callType", "2", "url", PAGE, "callId", "7"), result, result, null);
        // The fail message names the method and the missing key; roomId is required by YMZCall
        // only.
        assertEquals("YMZCall:fail missing parameter roomId", results.get(0).get("errMsg"));
        page.callModuleMethod("tsl-call", "makeCall", json("callType", "2", "url", PAGE), result, result, null);
        assertEquals("makeCall:fail missing parameter remoteId", results.get(1).get("errMsg"));
        // A request that fails on its parameters starts no screen.
        assertNull(shadowOf(host).getNextStartedActivity());

        // After logout even a complete newCall request fails with "im not login" and starts
        // nothing.
        page.callModuleMethod("tsl-im", "logoutIM");
        page.callModuleMethod("tsl-call", "newCall",
                json("callId", "3", "remoteId", "bob", "callType", "2", "url", PAGE), result, result, null);
        assertEquals("newCall:fail im not login", results.get(2).get("errMsg"));
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    /** A call to the logged-in user rings on this device (as one from elsewhere would). */
    private int ring(String tips) {
        // The SDK returns the new call id; idle lets the incoming-call listener run before the id
        // is returned.
        int callId = ILVCallManager.getInstance().makeCall(ME, new ILVCallOption(ME).callTips(tips).setCallType(2), null);
        idle();
        return callId;
    }

    /** The page opens the callee screen for an incoming call. */
    private Activity answerScreen(int callId) {
        // results is cleared so the newCall outcome lands at index 0.
        results.clear();
        page.callModuleMethod("tsl-call", "newCall", json("callId", String.valueOf(callId), "remoteId", ME,
                "callType", "2", "url", PAGE), result, result, null);
        assertEquals("newCall:ok", results.get(0).get("errMsg"));
        Intent intent = shadowOf(host).getNextStartedActivity();
        // The callee screen intent carries the call id as an int extra, with 0 read back if it is
        // missing.
        assertEquals(callId, intent.getIntExtra(TSLCallConstant.CALLID, 0));
        return open(TSLCallActivity.class, intent);
    }

    private int startCallerScreen() {
        page.callModuleMethod("tsl-call", "makeCall", json("remoteId", "bob", "callType", "2", "url", PAGE), null, null, null);
        open(TSLCallActivity.class, shadowOf(host).getNextStartedActivity());
        return (Integer) status(TSLCallModule.CALL_START_SUCCESS).get("callId");
    }

    private <T extends Activity> T open(Class<T> cls, Intent intent) {
        // setup drives the activity from creation to visible; the controller is kept for tearDown,
        // and idle runs work posted during start-up.
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        screens.add(controller);
        idle();
        return controller.get();
    }

    private boolean groupExists(String id) {
        // A one-element array lets the callback set the flag; it is read right after the request,
        // so only a callback fired during getGroupPublicInfo counts, and onError leaves false.
        final boolean[] found = {false};
        TIMGroupManager.getInstance().getGroupPublicInfo(Collections.singletonList(id),
                new TIMValueCallBack<List<TIMGroupDetailInfo>>() {
                    public void onError(int code, String desc) { }
                    public void onSuccess(List<TIMGroupDetailInfo> infos) { found[0] = true; }
                });
        return found[0];
    }

    /**
     * MediaPlayer.isPlaying throws IllegalStateException on a released player, which is counted
     * here as not playing.
     */
    private static boolean isPlaying(MediaPlayer player) {
        try {
            return player.isPlaying();
        } catch (IllegalStateException released) {
            return false;
        }
    }

    private Map<String, Object> find(String status) {
        // Scans from the newest entry, so when a status repeats the latest map wins; null when
        // none matches.
        for (int i = statuses.size() - 1; i >= 0; i--) {
            if (status.equals(statuses.get(i).get(TSLCallModule.STATUS))) return statuses.get(i);
        }
        return null;
    }

    private Map<String, Object> status(String status) {
        // Like find, but fails the test with the full status list when the status was never
        // reported.
        Map<String, Object> found = find(status);
        assertNotNull(status + " not reported in " + statuses, found);
        return found;
    }

    private static JSONObject json(Object... kv) {
        JSONObject o = new JSONObject();
        // Keys and values alternate, so json("a", 1, "b", 2) gives {a:1, b:2}; the argument count
        // must be even.
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    private static void idle() {
        // Runs every task due on the main looper without advancing its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object target, String name) throws Exception {
        // Looks only at fields declared on the object's own class, not its superclasses; T is
        // chosen by the caller, so a wrong type fails with ClassCastException where the result is
        // assigned.
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(target);
    }

    /**
     * JSCallback that appends each payload, cast to a map, to its list; invoke and
     * invokeAndKeepAlive record alike, so either way the module calls it, nothing is lost.
     */
    private static class Recorder implements JSCallback {
        private final List<Map<String, Object>> into;

        Recorder(List<Map<String, Object>> into) {
            this.into = into;
        }

        @SuppressWarnings("unchecked")
        public void invoke(Object data) {
            into.add((Map<String, Object>) data);
        }

        public void invokeAndKeepAlive(Object data) {
            invoke(data);
        }
    }
}

/*
 * Exercises the "tsl-im" Weex module end to end through a WXSDKInstance and checks the data each
 * method hands to its JS callbacks. setUp attaches TSLIMModuleProvider to the application, creates
 * a new page, logs out any user an earlier test left behind, and mints a user id from
 * System.nanoTime. The helpers route every call through callModuleMethod and record callbacks with
 * Cb. Calls that answer later are driven by idling the Robolectric main looper, and
 * conversations() polls while the io-thread load finishes. Most methods need a login first, and
 * peer, group and friend ids are derived from the per-test id so they never meet state from
 * earlier tests.
 */
package com.lanrelor.mrdc.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.Uri;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.lanrelor.mrdc.TSLIMModuleProvider;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;
import com.tencent.TIMGroupManager;
import com.tencent.TIMManager;
import com.tencent.TIMUserStatusListener;
import com.tencent.TIMValueCallBack;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * A page calling the "tsl-im" module through the Weex engine, after TSLIMModuleProvider booted IM at
 * app start. User and group ids are fresh per test, since the IM state lives for the whole run.
 */
@RunWith(RobolectricTestRunner.class)
public class IMModuleTest {
    /**
     * The Weex instance that every module call goes through; it is recreated in setUp, so each
     * test starts on a new page.
     */
    private WXSDKInstance page;
    /**
     * This test's user id, unique through nanoTime; peers, friends and groups use prefixed
     * variants of it, such as "p" + me.
     */
    private String me;

    /** Records what the module hands to a JS callback. */
    static class Cb implements JSCallback {
        /**
         * Every payload in the order received, whether invoked once or kept alive, so tests can
         * count the calls or read the newest.
         */
        final List<Object> calls = new ArrayList<>();

        public void invoke(Object data) {
            calls.add(data);
        }

        /**
         * Keep-alive invocations, used by listeners such as onMessageRefresh and onUserOffLine,
         * are recorded the same way as one-shot ones.
         */
        public void invokeAndKeepAlive(Object data) {
            calls.add(data);
        }

        /**
         * Returns the newest payload cast to Map, and fails with "callback not called" when there
         * is none, so a missing callback reads clearly instead of as an index error.
         */
        Map last() {
            assertFalse("callback not called", calls.isEmpty());
            return (Map) calls.get(calls.size() - 1);
        }
    }

    @Before
    public void setUp() {
        // App start: Android attaches the manifest's provider with the application as its context.
        Application app = RuntimeEnvironment.getApplication();
        // resolveContentProvider finds the provider info by the authority declared in the
        // manifest, and attachInfo then runs the provider's start-up as Android would at app
        // start.
        new TSLIMModuleProvider().attachInfo(app, app.getPackageManager().resolveContentProvider("com.lanrelor.drws_jsry.improvider", 0));
        page = new WXSDKInstance(RuntimeEnvironment.getApplication());
        // Logging out first undoes any login left in the process-wide IM state, so every test
        // begins logged out.
        call("logoutIM");
        me = "u" + System.nanoTime();
    }

    private static JSONObject json(Object... kv) {
        JSONObject o = new JSONObject();
        // Arguments alternate key and value; json("a", 1, "b", 2) gives {"a":1,"b":2}, and an odd
        // count throws at kv[i + 1].
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    private Object call(String method, Object... args) {
        // Arguments are passed positionally, so their number and order must match the module
        // method's parameters; null fills callback slots a test does not need.
        return page.callModuleMethod("tsl-im", method, args);
    }

    /** Calls a method taking (param, success, failure, complete); returns the success data, or fails with the failure's. */
    private Map ok(String method, JSONObject param) {
        Cb success = new Cb(), failure = new Cb();
        // The complete callback is passed as null, so the module has to accept a missing one.
        call(method, param, success, failure, null);
        // Checking failure first puts its payload into the assertion message, which says more than
        // success.last()'s "callback not called".
        assertTrue(method + " failed: " + failure.calls, failure.calls.isEmpty());
        return success.last();
    }

    /**
     * Mirror of ok: asserts that success never fired and returns the newest failure payload,
     * usually to inspect its errMsg.
     */
    private Map fail(String method, JSONObject param) {
        Cb success = new Cb(), failure = new Cb();
        call(method, param, success, failure, null);
        assertTrue(success.calls.isEmpty());
        return failure.last();
    }

    private void login(String id) {
        // Any sig string is passed along with the id; setupAndSession shows that a login without a
        // sig fails.
        assertEquals("loginIM:ok", ok("loginIM", json("identifier", id, "sig", "sig-" + id)).get("errMsg"));
    }

    private Map send(JSONObject param) {
        Cb start = new Cb(), success = new Cb(), failure = new Cb();
        // sendMessage takes an extra start callback ahead of success and failure, giving five
        // callback-related arguments in all.
        call("sendMessage", param, start, success, failure, null);
        assertTrue("sendMessage failed: " + failure.calls, failure.calls.isEmpty());
        // The start and success payloads must describe the same message, matched by messageId.
        assertEquals(message(start.last()).messageId, message(success.last()).messageId);
        return success.last();
    }

    private static TeslaIMMessage message(Map data) {
        // Payloads carry the message object itself under "message", so it casts straight to
        // TeslaIMMessage.
        return (TeslaIMMessage) data.get("message");
    }

    /** asyncConversationList loads on an io thread and answers on the main looper. */
    private Map<String, TeslaImConveration> conversations() throws InterruptedException {
        Cb success = new Cb();
        call("asyncConversationList", success, null, null);
        // Polls up to 200 times at 10 ms, about two seconds, idling the main looper each round so
        // the posted answer is delivered; if nothing arrives, success.last() fails.
        for (int i = 0; i < 200 && success.calls.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Keyed by otherSideIdentify, which is the peer id for one-to-one chats and the group id
        // for groups; a repeated key keeps the later entry.
        Map<String, TeslaImConveration> byPeer = new java.util.HashMap<>();
        for (Object c : (Collection) success.last().get("conversationList")) {
            byPeer.put(((TeslaImConveration) c).otherSideIdentify, (TeslaImConveration) c);
        }
        return byPeer;
    }

    private static File file(String name, byte[] data) throws Exception {
        // Files go into the app's cache dir under names built from the test's id, so tests do not
        // overwrite each other's files.
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(data);
        }
        return f;
    }

    @Test
    public void setupAndSession() throws Exception {
        // timeOut and autoBusy are optional: no failure is reported and no crash happens without them.
        assertEquals("initIM:ok", ok("initIM", json("appid", 1400000001, "type", 1)).get("errMsg"));
        // Before any login the sync check returns an empty string, not null.
        assertEquals("", call("checkLoginStatusSync"));
        login(me);
        assertEquals(me, call("checkLoginStatusSync"));

        Cb offline = new Cb();
        call("onUserOffLine", offline);
        // Nobody else can log in as this user here, so the IM side's kick-out is played by hand.
        java.lang.reflect.Field status = TIMManager.class.getDeclaredField("userStatusListener");
        status.setAccessible(true);
        ((TIMUserStatusListener) status.get(TIMManager.getInstance())).onForceOffline();
        // The listener registered through onUserOffLine reports the event with type
        // "onForceOffline".
        assertEquals("onForceOffline", offline.last().get("type"));

        call("logoutIM");
        assertEquals("", call("checkLoginStatusSync"));
        // After logout, loginIM without a sig fails, and its errMsg names the missing sig.
        assertTrue(fail("loginIM", json("identifier", me)).get("errMsg").toString().contains("sig"));
    }

    @Test
    public void conversationsUnreadAndReadMarks() throws Exception {
        login(me);
        ok("setNickName", json("nickName", "Me"));
        String peer = "p" + me;
        // A message the user sends leaves that conversation read, so the peer's unread count below
        // stays "0".
        send(json("identify", peer, "messageType", "Text", "messageContent", "to peer"));
        // A message to one's own id arrives in this device's inbox, unread.
        send(json("identify", me, "messageType", "Text", "messageContent", "note to self"));
        // Idling delivers the arrival of the message to self, which is what makes it count as
        // unread.
        shadowOf(Looper.getMainLooper()).idle();

        Map<String, TeslaImConveration> list = conversations();
        assertEquals(2, list.size());
        // unreadNum is a string here, while getUnreadMessageNumSync returns a long, as the asserts
        // on 1L and 0L show.
        assertEquals("0", list.get(peer).unreadNum);
        TeslaImConveration self = list.get(me);
        assertEquals("1", self.unreadNum);
        assertEquals("note to self", self.lastMessageSummary);
        // The conversation with oneself takes its name from the nickname set above.
        assertEquals("Me", self.name);
        assertEquals(1L, call("getUnreadMessageNumSync", me));

        // setReadMesage, spelled as the module names it, marks the conversation read and drops the
        // count from 1L to 0L.
        ok("setReadMesage", json("identify", me));
        assertEquals(0L, call("getUnreadMessageNumSync", me));
        TeslaImConveration got = (TeslaImConveration) ok("getTeslaImConversation", json("identify", me)).get("conversation");
        assertEquals("0", got.unreadNum);
        assertEquals("C2C", got.type);

        ok("deleteConversation", json("identify", me));
        assertEquals(Collections.singleton(peer), conversations().keySet());
        // Deleting a conversation that is already gone fails with a bare
        // "deleteConversation:fail".
        assertEquals("deleteConversation:fail", fail("deleteConversation", json("identify", me)).get("errMsg"));
    }

    @Test
    public void sendTextImageSoundResendAndDelete() throws Exception {
        String peer = "p" + me;
        // Sent while logged out: the failure keeps the message so it can be resent by id.
        Cb start = new Cb(), success = new Cb(), failure = new Cb();
        // Not logged in yet, so start fires first and then failure, both with the same messageId.
        call("sendMessage", json("identify", peer, "messageType", "Text", "messageContent", "first"), start, success, failure, null);
        TeslaIMMessage failed = message(failure.last());
        assertEquals(failed.messageId, message(start.last()).messageId);
        assertEquals("SendFail", failed.messageStatus);
        login(me);
        // Passing only messageId resends the stored failed message without type or content, and
        // the message keeps its id.
        TeslaIMMessage resent = message(send(json("identify", peer, "messageId", failed.messageId)));
        assertEquals("SendSucc", resent.messageStatus);
        assertEquals(failed.messageId, resent.messageId);
        assertTrue(resent.isSelf);

        // Seven bytes written to a .png file; getImImageData must later return exactly these
        // bytes.
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        File img = file(me + ".png", png);
        TeslaIMMessage image = message(send(json("identify", peer, "messageType", "Image",
                "imagePath", Uri.fromFile(img).toString(), "isOri", true)));
        assertTrue(image.teslaImImageMessage.isOri);
        // One sent image yields three image entries; the first one's uuid is used later to fetch
        // the data.
        assertEquals(3, image.teslaImImageMessage.teslaIMImages.size());
        byte[] voice = {7, 7, 7};
        TeslaIMMessage sound = message(send(json("identify", peer, "messageType", "Sound",
                "soundPath", file(me + ".amr", voice).getPath(), "duration", 3)));
        assertEquals(3, sound.teslaImSoundMessage.duration);
        // dataSize matches the length of the three-byte voice file, while duration echoes the
        // parameter.
        assertEquals(3, sound.teslaImSoundMessage.dataSize);

        // The history comes newest first, and a second page starts after the given index.
        List page1 = (List) ok("getMessageList", json("identify", peer, "count", 2)).get("messages");
        // Three messages exist, in sending order first, image and sound; newest first, sound sits
        // at index 0 and image at index 1.
        assertEquals(Arrays.asList(sound.messageId, image.messageId),
                Arrays.asList(((TeslaIMMessage) page1.get(0)).messageId, ((TeslaIMMessage) page1.get(1)).messageId));
        // Starting after index 1 with count 2 leaves only index 2, the resent "first", so the page
        // holds one message.
        List page2 = (List) ok("getMessageList", json("identify", peer, "count", 2, "index", 1)).get("messages");
        assertEquals(1, page2.size());
        assertEquals("first", ((TeslaIMMessage) page2.get(0)).messageContent);

        String uuid = image.teslaImImageMessage.teslaIMImages.get(0).uuid;
        // localPath comes back as a URI string, so its path is parsed out before the bytes are
        // read and compared.
        String local = (String) ok("getImImageData", json("msgId", image.messageId, "uuid", uuid)).get("localPath");
        assertTrue(Arrays.equals(png, Files.readAllBytes(new File(Uri.parse(local).getPath()).toPath())));
        local = (String) ok("getImSoundData", json("msgId", sound.messageId, "uuid", sound.teslaImSoundMessage.uuid)).get("localPath");
        assertTrue(Arrays.equals(voice, Files.readAllBytes(new File(Uri.parse(local).getPath()).toPath())));

        ok("deleteMessage", json("identify", peer, "messageId", image.messageId));
        // Without count the whole remaining history comes back: the image is gone, leaving "first"
        // and the sound.
        List left = (List) ok("getMessageList", json("identify", peer)).get("messages");
        assertEquals(2, left.size());
        // A second delete of the same id fails with "message not found".
        assertEquals("deleteMessage:fail message not found",
                fail("deleteMessage", json("identify", peer, "messageId", image.messageId)).get("errMsg"));
    }

    @Test
    public void badMessagesFailWithoutSending() {
        login(me);
        String peer = "p" + me;
        // A missing image file is rejected before start fires, so no message is created; the
        // errMsg text comes from the module.
        assertEquals("sendMessage:fail 文件不存在，发送失败", fail4("sendMessage",
                json("identify", peer, "messageType", "Image", "imagePath", "/no/such.png")).get("errMsg"));
        // The sound has no duration and /x.amr does not exist either, yet the answer is the
        // duration error, so that check is what reports here.
        assertEquals("sendMessage:fail duration is 0", fail4("sendMessage",
                json("identify", peer, "messageType", "Sound", "soundPath", "/x.amr")).get("errMsg"));
    }

    /**
     * Like fail, but for sendMessage's four callbacks: asserts that neither start nor success
     * fired before returning the failure payload.
     */
    private Map fail4(String method, JSONObject param) {
        Cb start = new Cb(), success = new Cb(), failure = new Cb();
        call(method, param, start, success, failure, null);
        assertTrue(start.calls.isEmpty() && success.calls.isEmpty());
        return failure.last();
    }

    @Test
    public void newMessagesReachThePage() {
        login(me);
        Cb refresh = new Cb();
        // onMessageRefresh registers a kept-alive listener that fires for messages sent as well as
        // received.
        call("onMessageRefresh", refresh);
        send(json("identify", "p" + me, "messageType", "Text", "messageContent", "out"));
        send(json("identify", me, "messageType", "Text", "messageContent", "ping"));
        // The number of send-side events is read rather than fixed, and each must carry isSend
        // true.
        int sent = refresh.calls.size();
        for (Object c : refresh.calls) assertEquals(true, ((Map) c).get("isSend"));

        shadowOf(Looper.getMainLooper()).idle();
        // Only the message to one's own id arrives, unread.
        assertEquals(sent + 1, refresh.calls.size());
        // The newest event is the arrival: isSend false, from one's own id, and not yet read.
        Map arrived = refresh.last();
        assertEquals(false, arrived.get("isSend"));
        assertEquals("ping", message(arrived).messageContent);
        assertEquals(me, message(arrived).otherSideIdentify);
        assertFalse(message(arrived).isRead);
    }

    @Test
    public void profiles() {
        String other = "o" + me;
        // The other user sets a nickname first, so getUsersProfile has a profile to find after the
        // switch.
        login(other);
        ok("setNickName", json("nickName", "Olga"));
        // Logging in as another user switches accounts without an explicit logout.
        login(me);
        ok("setFaceUrl", json("faceUrl", "http://localhost/me.png"));
        ok("setNickName", json("nickName", "Mia"));
        Cb got = new Cb();
        // getSelfProfile takes only callbacks, no param object, and its payload holds the profile
        // fields directly.
        call("getSelfProfile", got, null, null);
        Map self = got.last();
        assertEquals("Mia", self.get("nickName"));
        assertEquals("http://localhost/me.png", self.get("faceUrl"));
        assertEquals("Olga", ok("getUsersProfile", json("id", other)).get("nickName"));
        // An unknown user fails with errMsg "getSelfProfile:failed", the same text the module
        // reports for the self profile.
        assertEquals("getSelfProfile:failed", fail("getUsersProfile", json("id", "nobody" + me)).get("errMsg"));
    }

    @Test
    public void groups() throws Exception {
        final String gid = "g" + me, friend = "f" + me;
        login(me);
        // The group is created through the IM SDK directly, not through the module: type "Public",
        // name "Hikers", id gid, with onError turning a failed creation into a test failure.
        TIMGroupManager.getInstance().createGroup("Public", null, "Hikers", gid, new TIMValueCallBack<String>() {
            public void onError(int code, String desc) {
                throw new AssertionError(desc);
            }

            public void onSuccess(String s) {
            }
        });
        Cb cb = new Cb();
        // Group methods take positional arguments and a single callback, and report success as the
        // string "true" or "false".
        call("inviteGroupMember", gid, Collections.singletonList(friend), cb);
        assertEquals("true", cb.last().get("success"));
        // Each membership change sets the group conversation's last summary to a tip naming the
        // members involved.
        assertEquals(friend + " joined the group", conversations().get(gid).lastMessageSummary);
        call("inviteGroupMember", gid, Arrays.asList("rex" + me, "sam" + me), cb);
        // Several invitees are joined by spaces in one tip.
        assertEquals("rex" + me + " sam" + me + " joined the group", conversations().get(gid).lastMessageSummary);
        call("setGroupFaceurl", gid, "http://localhost/g.png", cb);
        assertEquals("true", cb.last().get("success"));
        call("getGroupDetailInfo", gid, cb);
        Map data = (Map) cb.last().get("data");
        assertEquals("Hikers", data.get("groupname"));
        assertEquals(me, data.get("groupowner"));
        // Four members: the owner, friend, rex and sam; the count comes back as a Long.
        assertEquals(4L, data.get("membernum"));
        assertEquals("http://localhost/g.png", data.get("faceurl"));
        // The group's conversation names the group and tells the last change.
        TeslaImConveration conv = conversations().get(gid);
        assertEquals("Hikers", conv.name);
        // After the face URL change, the summary is the app's own string resource for a group info
        // change rather than a member tip.
        assertEquals(RuntimeEnvironment.getApplication().getString(com.lanrelor.mrdc.R.string.summary_group_info_change),
                conv.lastMessageSummary);

        call("deleteGroupMember", gid, Collections.singletonList(friend), cb);
        assertEquals("true", cb.last().get("success"));
        assertEquals(friend + " was removed from the group", conversations().get(gid).lastMessageSummary);
        // The friend, removed just before, logs in to apply again and then quit.
        login(friend);
        call("applyJoinGroup", gid, "let me in", cb);
        assertEquals("true", cb.last().get("success"));
        call("quitGroup", gid, cb);
        assertEquals("true", cb.last().get("success"));
        assertEquals(friend + " left the group", conversations().get(gid).lastMessageSummary);
        // A second quit fails because the friend is no longer a member.
        call("quitGroup", gid, cb);
        assertEquals("false", cb.last().get("success"));

        // An unknown group answers 10010, the code the call screen creates its room on.
        call("getGroupDetailInfo", "none" + me, cb);
        assertEquals("false", cb.last().get("success"));
        // The code is an Integer, compared with the int 10010 by boxing.
        assertEquals(10010, cb.last().get("code"));
    }

    @Test
    public void pushShowsWhenNoScreenIsOpen() {
        login(me);
        ok("setNickName", json("nickName", "Max"));
        // A message to one's own id arrives as incoming and is shown as a notification titled with
        // the sender's nickname.
        send(json("identify", me, "messageType", "Text", "messageContent", "remember the milk"));
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is read by id 0.
        Notification n = shadowOf(nm).getNotification(0);
        assertNotNull(n);
        assertEquals("Max", shadowOf(n).getContentTitle().toString());
        assertEquals("remember the milk", shadowOf(n).getContentText().toString());
        assertTrue(n.contentIntent != null);
        // Reading the conversation list clears the IM notifications.
        call("asyncConversationList", null, null, null);
        // The clearing happens within the call itself, so no looper idle is needed before the
        // check, and null callbacks are accepted.
        assertEquals(0, shadowOf(nm).size());
    }
}

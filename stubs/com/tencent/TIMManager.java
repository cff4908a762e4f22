// Stand-in for the Tencent IM SDK's TIMManager: the logged-in user, this device's conversations
// (kept in memory per user), the listeners for arriving messages, user status and push. There is no
// server: this device is the only inbox, so a C2C message sent to the logged-in user's own id
// arrives here as a new message.
package com.tencent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class TIMManager {
    static final int ERR_INVALID = 6017;
    static final int ERR_NOT_LOGGED_IN = 6014;
    private static final TIMManager instance = new TIMManager();
    private Context context;
    private String loginUser = "";
    private boolean reportDisabled;
    /** Per user: conversation key -> its messages, oldest first; least recently active first. */
    private final Map<String, LinkedHashMap<String, List<TIMMessage>>> stores = new HashMap<>();
    private final List<TIMMessageListener> messageListeners = new CopyOnWriteArrayList<>();
    private TIMUserStatusListener userStatusListener;
    private TIMOfflinePushListener offlinePushListener;

    public static TIMManager getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context;
    }

    public String getVersion() {
        return "stand-in";
    }

    /** Nothing is reported by this stand-in; the switches are only remembered. */
    public void disableBeaconReport() {
        reportDisabled = true;
    }

    public void disableAutoReport() {
        reportDisabled = true;
    }

    /** No server checks the signature here; any non-empty id and sig log in. */
    public void login(String identifier, String userSig, TIMCallBack cb) {
        if (TextUtils.isEmpty(identifier) || TextUtils.isEmpty(userSig)) {
            if (cb != null) cb.onError(ERR_INVALID, "identifier or userSig is empty");
            return;
        }
        synchronized (this) {
            loginUser = identifier;
        }
        TIMFriendshipManager.getInstance().self();
        if (cb != null) cb.onSuccess();
    }

    public void logout(TIMCallBack cb) {
        synchronized (this) {
            loginUser = "";
        }
        if (cb != null) cb.onSuccess();
    }

    public synchronized String getLoginUser() {
        return loginUser;
    }

    public void setUserStatusListener(TIMUserStatusListener listener) {
        userStatusListener = listener;
    }

    public void setOfflinePushListener(TIMOfflinePushListener listener) {
        offlinePushListener = listener;
    }

    public void addMessageListener(TIMMessageListener listener) {
        if (!messageListeners.contains(listener)) messageListeners.add(listener);
    }

    /** Logged in, the conversation is created in the user's list when it is new. */
    public synchronized TIMConversation getConversation(TIMConversationType type, String peer) {
        TIMConversation conversation = new TIMConversation(type, peer);
        messages(conversation, true);
        return conversation;
    }

    public synchronized long getConversationCount() {
        return store().size();
    }

    /** Most recently active first. */
    public synchronized List<TIMConversation> getConversionList() {
        List<TIMConversation> list = new ArrayList<>();
        for (String key : store().keySet()) {
            int cut = key.indexOf(':');
            list.add(new TIMConversation(TIMConversationType.valueOf(key.substring(0, cut)), key.substring(cut + 1)));
        }
        Collections.reverse(list);
        return list;
    }

    public synchronized boolean deleteConversationAndLocalMsgs(TIMConversationType type, String peer) {
        return store().remove(type.name() + ":" + peer) != null;
    }

    private LinkedHashMap<String, List<TIMMessage>> store() {
        if (loginUser.isEmpty()) return new LinkedHashMap<>();
        LinkedHashMap<String, List<TIMMessage>> store = stores.get(loginUser);
        if (store == null) {
            store = new LinkedHashMap<>();
            stores.put(loginUser, store);
        }
        return store;
    }

    /** The logged-in user's messages of a conversation, oldest first; null when there are none. */
    synchronized List<TIMMessage> messages(TIMConversation c, boolean create) {
        if (loginUser.isEmpty()) return null;
        String key = c.getType().name() + ":" + c.getPeer();
        List<TIMMessage> list = store().get(key);
        if (list == null && create) {
            list = new ArrayList<>();
            store().put(key, list);
        }
        return list;
    }

    /** Appends a message to its conversation and makes that conversation the most recent. */
    synchronized void store(TIMMessage msg) {
        List<TIMMessage> list = messages(msg.conversation, true);
        if (list == null) return;
        list.remove(msg);
        list.add(msg);
        String key = msg.conversation.getType().name() + ":" + msg.conversation.getPeer();
        store().put(key, store().remove(key));
    }

    /** Tells the listeners, on the main thread, of a message that arrived in this device's inbox. */
    void deliver(final TIMMessage msg) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                List<TIMMessage> msgs = Collections.singletonList(msg);
                for (TIMMessageListener listener : messageListeners) {
                    if (listener.onNewMessages(msgs)) break;
                }
                TIMOfflinePushListener push = offlinePushListener;
                if (push != null) push.handleNotification(new TIMOfflinePushNotification(msg));
            }
        });
    }

    static void copyFile(String from, String to, TIMCallBack cb) {
        if (from == null || !new File(from).isFile()) {
            cb.onError(ERR_INVALID, "file not found: " + from);
            return;
        }
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        } catch (IOException e) {
            cb.onError(ERR_INVALID, e.getMessage());
            return;
        }
        cb.onSuccess();
    }
}

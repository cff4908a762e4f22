// Stand-in for the Tencent IM SDK's TIMConversation: a handle on one conversation (type + peer) of
// the logged-in user, whose messages TIMManager keeps on this device.
package com.tencent;

import java.util.ArrayList;
import java.util.List;

public class TIMConversation {
    private final TIMConversationType type;
    private final String peer;

    TIMConversation(TIMConversationType type, String peer) {
        this.type = type;
        this.peer = peer == null ? "" : peer;
    }

    public TIMConversationType getType() {
        return type;
    }

    public String getPeer() {
        return peer;
    }

    public String getIdentifer() {
        return TIMManager.getInstance().getLoginUser();
    }

    public long getUnreadMessageNum() {
        synchronized (TIMManager.getInstance()) {
            List<TIMMessage> list = TIMManager.getInstance().messages(this, false);
            long n = 0;
            if (list != null) {
                for (TIMMessage m : list) if (!m.read) n++;
            }
            return n;
        }
    }

    public void setReadMessage() {
        synchronized (TIMManager.getInstance()) {
            List<TIMMessage> list = TIMManager.getInstance().messages(this, false);
            if (list != null) {
                for (TIMMessage m : list) m.read = true;
            }
        }
    }

    /** The newest count messages, newest first. */
    public List<TIMMessage> getLastMsgs(long count) {
        return older(null, count);
    }

    /** count messages older than lastMsg (or the newest when it is null), newest first. */
    public void getMessage(int count, TIMMessage lastMsg, TIMValueCallBack<List<TIMMessage>> cb) {
        if (TIMManager.getInstance().getLoginUser().isEmpty()) {
            cb.onError(TIMManager.ERR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        // This stub returns only messages stored on this device. The Tencent IM SDK can also fetch
        // older messages from its server.
        cb.onSuccess(older(lastMsg, count));
    }

    private List<TIMMessage> older(TIMMessage lastMsg, long count) {
        List<TIMMessage> result = new ArrayList<>();
        synchronized (TIMManager.getInstance()) {
            List<TIMMessage> list = TIMManager.getInstance().messages(this, false);
            if (list == null) return result;
            int from = lastMsg == null ? list.size() : list.indexOf(lastMsg);
            for (int i = from - 1; i >= 0 && result.size() < count; i--) result.add(list.get(i));
        }
        return result;
    }

    boolean removeMessage(TIMMessage msg) {
        synchronized (TIMManager.getInstance()) {
            List<TIMMessage> list = TIMManager.getInstance().messages(this, false);
            return list != null && list.remove(msg);
        }
    }

    /**
     * Sends from the logged-in user: the message joins this conversation with status SendSucc. A
     * C2C message to the user's own id then arrives as a new message, unread.
     */
    public void sendMessage(TIMMessage msg, TIMValueCallBack<TIMMessage> cb) {
        TIMManager manager = TIMManager.getInstance();
        String me = manager.getLoginUser();
        int code = 0;
        String desc = null;
        if (me.isEmpty()) {
            code = TIMManager.ERR_NOT_LOGGED_IN;
            desc = "not logged in";
        } else if (msg.getElementCount() == 0 || type == TIMConversationType.System || peer.isEmpty()) {
            code = TIMManager.ERR_INVALID;
            desc = "invalid message or conversation";
        } else if (type == TIMConversationType.Group) {
            code = TIMGroupManager.getInstance().checkMember(peer, me);
            desc = code == 0 ? null : "cannot send to group " + peer;
        }
        for (int i = 0; code == 0 && i < msg.getElementCount(); i++) {
            TIMElem e = msg.getElement(i);
            boolean ok = !(e instanceof TIMImageElem) || ((TIMImageElem) e).upload();
            ok = ok && (!(e instanceof TIMSoundElem) || ((TIMSoundElem) e).upload());
            if (!ok) {
                code = TIMManager.ERR_INVALID;
                desc = "file not found";
            }
        }
        if (code != 0) {
            msg.status = TIMMessageStatus.SendFail;
            cb.onError(code, desc);
            return;
        }
        // Nothing goes over the network in this stub. The message is only stored here, and a
        // message to oneself is delivered back locally. The Tencent IM SDK instead sends it
        // through its server to the peer's devices.
        boolean toSelf = type == TIMConversationType.C2C && peer.equals(me);
        msg.conversation = this;
        msg.sender = me;
        msg.timestamp = System.currentTimeMillis() / 1000L;
        msg.status = TIMMessageStatus.SendSucc;
        msg.read = !toSelf;
        manager.store(msg);
        if (type == TIMConversationType.Group) {
            TIMGroupManager.getInstance().touch(peer, msg.timestamp);
        }
        cb.onSuccess(msg);
        if (toSelf) {
            manager.deliver(msg);
        }
    }
}

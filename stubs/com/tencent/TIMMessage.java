// Stand-in for the Tencent IM SDK's TIMMessage: a message of elements, kept in its conversation
// on this device once sent or received.
package com.tencent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public class TIMMessage {
    private static final AtomicLong SEQ = new AtomicLong(System.currentTimeMillis());
    private final List<TIMElem> elems = new ArrayList<>();
    private final long uniqueId = SEQ.incrementAndGet();
    TIMConversation conversation = new TIMConversation(TIMConversationType.Invalid, "");
    String sender = "";
    long timestamp;
    TIMMessageStatus status = TIMMessageStatus.Sending;
    boolean read = true;

    /** Returns 0 when added, 1 for a null element. */
    public int addElement(TIMElem elem) {
        if (elem == null) return 1;
        elems.add(elem);
        return 0;
    }

    public TIMElem getElement(int i) {
        return elems.get(i);
    }

    public long getElementCount() {
        return elems.size();
    }

    List<TIMElem> elements() {
        return elems;
    }

    public String getMsgId() {
        return String.valueOf(uniqueId);
    }

    public long getMsgUniqueId() {
        return uniqueId;
    }

    public TIMConversation getConversation() {
        return conversation;
    }

    public String getSender() {
        return sender;
    }

    public TIMUserProfile getSenderProfile() {
        return TIMFriendshipManager.getInstance().knownProfile(sender);
    }

    public boolean isSelf() {
        return !sender.isEmpty() && sender.equals(TIMManager.getInstance().getLoginUser());
    }

    public boolean isRead() {
        return read;
    }

    public long timestamp() {
        return timestamp;
    }

    public TIMMessageStatus status() {
        return status;
    }

    /** Deletes the message from its conversation on this device. */
    public boolean remove() {
        if (conversation == null || !conversation.removeMessage(this)) return false;
        status = TIMMessageStatus.HasDeleted;
        return true;
    }

    @Override
    public String toString() {
        return "TIMMessage{id=" + getMsgId() + ", sender=" + sender + ", status=" + status + ", elems=" + elems.size() + "}";
    }
}

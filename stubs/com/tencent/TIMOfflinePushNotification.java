// Stand-in for the Tencent IM SDK's TIMOfflinePushNotification: the push made for a message that
// arrived in this device's inbox (title: sender's nickname or id; content: the message's text, or
// its kind in brackets; ext: a custom element's ext).
package com.tencent;

public class TIMOfflinePushNotification {
    private final String title;
    private final String content;
    private final TIMConversationType conversationType;
    private final String conversationId;
    private final String senderIdentifier;
    private final String senderNickName;
    private final String groupName;
    private byte[] ext = new byte[0];

    TIMOfflinePushNotification(TIMMessage msg) {
        TIMUserProfile profile = msg.getSenderProfile();
        senderIdentifier = msg.getSender();
        senderNickName = profile == null ? "" : profile.getNickName();
        title = senderNickName.isEmpty() ? senderIdentifier : senderNickName;
        conversationType = msg.getConversation().getType();
        conversationId = msg.getConversation().getPeer();
        groupName = conversationType == TIMConversationType.Group ? conversationId : "";
        StringBuilder text = new StringBuilder();
        for (TIMElem e : msg.elements()) {
            if (e instanceof TIMTextElem) text.append(((TIMTextElem) e).getText());
            else if (text.length() == 0) text.append('[').append(e.getType().name()).append(']');
            if (e instanceof TIMCustomElem) ext = ((TIMCustomElem) e).getExt();
        }
        content = text.toString();
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public TIMConversationType getConversationType() {
        return conversationType;
    }

    public String getConversationId() {
        return conversationId;
    }

    public String getSenderIdentifier() {
        return senderIdentifier;
    }

    public String getSenderNickName() {
        return senderNickName;
    }

    public String getGroupName() {
        return groupName;
    }

    public byte[] getExt() {
        return ext;
    }
}

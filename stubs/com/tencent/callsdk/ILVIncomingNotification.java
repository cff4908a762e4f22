// Stand-in for the Tencent call SDK's ILVIncomingNotification: who rings (sponsor), the call's
// tips, the sending user and the caller's custom info. This stand-in does not connect anywhere.
package com.tencent.callsdk;

import java.util.ArrayList;
import java.util.List;

public class ILVIncomingNotification {
    private final String sponsorId;
    private final String sender;
    private final String notifDesc;
    private final String userInfo;
    private final List<String> members;

    public ILVIncomingNotification(String sponsorId, String sender, String notifDesc, String userInfo, List<String> members) {
        this.sponsorId = sponsorId;
        this.sender = sender;
        this.notifDesc = notifDesc;
        this.userInfo = userInfo;
        this.members = new ArrayList<>(members);
    }

    public String getSponsorId() {
        return sponsorId;
    }

    public String getSender() {
        return sender;
    }

    public String getNotifDesc() {
        return notifDesc;
    }

    public String getUserInfo() {
        return userInfo;
    }

    @Override
    public String toString() {
        return "ILVIncomingNotification{sponsor=" + sponsorId + ", sender=" + sender + ", desc=" + notifDesc
                + ", userInfo=" + userInfo + ", members=" + members + "}";
    }
}

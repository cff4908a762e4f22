// Stand-in for the Tencent IM SDK's TIMGroupMemberInfo: a member of a group and their name card.
package com.tencent;

public class TIMGroupMemberInfo {
    private final String user;
    private String nameCard = "";

    TIMGroupMemberInfo(String user) {
        this.user = user;
    }

    public String getUser() {
        return user;
    }

    public String getNameCard() {
        return nameCard;
    }
}

// Stand-in for the Tencent IM SDK's TIMGroupDetailInfo: a group kept in memory by TIMGroupManager,
// with its members. Times are in seconds.
package com.tencent;

import java.util.LinkedHashMap;
import java.util.Map;

public class TIMGroupDetailInfo {
    static final long MAX_MEMBERS = 2000;
    final String groupId;
    final String groupType;
    final String groupName;
    final String groupOwner;
    final long createTime;
    String faceUrl = "";
    long lastInfoTime;
    long lastMsgTime;
    final Map<String, TIMGroupMemberInfo> members = new LinkedHashMap<>();

    TIMGroupDetailInfo(String groupId, String groupType, String groupName, String groupOwner, long now) {
        this.groupId = groupId;
        this.groupType = groupType;
        this.groupName = groupName;
        this.groupOwner = groupOwner;
        this.createTime = now;
        this.lastInfoTime = now;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupType() {
        return groupType;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getGroupOwner() {
        return groupOwner;
    }

    public String getFaceUrl() {
        return faceUrl;
    }

    /**
     * This stub always returns an empty introduction. The Tencent IM SDK gives the one the group
     * has.
     */
    public String getGroupIntroduction() {
        return "";
    }

    /**
     * This stub always returns an empty notification. The Tencent IM SDK gives the one the group
     * has.
     */
    public String getGroupNotification() {
        return "";
    }

    public long getCreateTime() {
        return createTime;
    }

    public long getLastInfoTime() {
        return lastInfoTime;
    }

    public long getLastMsgTime() {
        return lastMsgTime;
    }

    public long getMemberNum() {
        return members.size();
    }

    /**
     * This stub uses a fixed limit of 2000. The Tencent IM SDK reports the limit its server holds
     * for the group.
     */
    public long getMaxMemberNum() {
        return MAX_MEMBERS;
    }
}

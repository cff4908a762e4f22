// Stand-in for the Tencent iLive SDK's ILiveRoomOption: how to enter a room (host, role, group type,
// room id, member status listener). This stand-in does not connect anywhere.
package com.tencent.ilivesdk.core;

import com.tencent.ilivesdk.ILiveMemStatusLisenter;

public class ILiveRoomOption {
    private final String hostId;
    private String controlRole;
    private String groupType;
    private int roomId;
    private ILiveMemStatusLisenter memStatusLisenter;

    public ILiveRoomOption(String hostId) {
        this.hostId = hostId;
    }

    public ILiveRoomOption controlRole(String role) {
        this.controlRole = role;
        return this;
    }

    public ILiveRoomOption groupType(String type) {
        this.groupType = type;
        return this;
    }

    public String getGroupType() {
        return groupType;
    }

    public ILiveRoomOption setRoomId(int roomId) {
        this.roomId = roomId;
        return this;
    }

    public ILiveRoomOption setRoomMemberStatusLisenter(ILiveMemStatusLisenter lisenter) {
        this.memStatusLisenter = lisenter;
        return this;
    }

    public ILiveMemStatusLisenter getRoomMemberStatusLisenter() {
        return memStatusLisenter;
    }
}

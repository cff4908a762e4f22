// Stand-in for the Tencent call SDK's ILVCallOption: the room options plus the call's tips, type and
// member listener. This stand-in does not connect anywhere.
package com.tencent.callsdk;

import com.tencent.ilivesdk.ILiveMemStatusLisenter;
import com.tencent.ilivesdk.core.ILiveRoomOption;

public class ILVCallOption extends ILiveRoomOption {
    private String callTips = "";
    private int callType = ILVCallConstants.CALL_TYPE_VIDEO;
    private ILVBCallMemberListener memberListener;

    public ILVCallOption(String hostId) {
        super(hostId);
    }

    public ILVCallOption callTips(String tips) {
        this.callTips = tips == null ? "" : tips;
        return this;
    }

    public String getCallTips() {
        return callTips;
    }

    public ILVCallOption setCallType(int callType) {
        this.callType = callType;
        return this;
    }

    public int getCallType() {
        return callType;
    }

    public ILVCallOption setMemberListener(ILVBCallMemberListener listener) {
        this.memberListener = listener;
        return this;
    }

    public ILVBCallMemberListener getMemberListener() {
        return memberListener;
    }

    @Override
    public ILVCallOption controlRole(String role) {
        super.controlRole(role);
        return this;
    }

    @Override
    public ILVCallOption groupType(String type) {
        super.groupType(type);
        return this;
    }

    @Override
    public ILVCallOption setRoomId(int roomId) {
        super.setRoomId(roomId);
        return this;
    }

    @Override
    public ILVCallOption setRoomMemberStatusLisenter(ILiveMemStatusLisenter lisenter) {
        super.setRoomMemberStatusLisenter(lisenter);
        return this;
    }
}

// Stand-in for the Tencent iLive SDK's ILiveCustomMessage: custom bytes plus a description, sent to
// a room's group by ILiveRoomManager.sendGroupMessage. It does not connect anywhere.
package com.tencent.ilivesdk.data.msg;

public class ILiveCustomMessage {
    private final byte[] data;
    private final String desc;

    public ILiveCustomMessage(byte[] data, String desc) {
        this.data = data;
        this.desc = desc;
    }

    public byte[] getData() {
        return data;
    }
}

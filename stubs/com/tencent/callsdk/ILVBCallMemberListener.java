// Stand-in for the Tencent call SDK's ILVBCallMemberListener: told when a member of the call turns
// its camera or microphone on or off. This stand-in does not connect anywhere.
package com.tencent.callsdk;

public interface ILVBCallMemberListener {
    void onCameraEvent(String id, boolean bEnable);

    void onMicEvent(String id, boolean bEnable);
}

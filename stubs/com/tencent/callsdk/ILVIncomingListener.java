// Stand-in for the Tencent call SDK's ILVIncomingListener: told of a call that rings on this
// device (call id, call type, notification). This stand-in does not connect anywhere.
package com.tencent.callsdk;

public interface ILVIncomingListener {
    void onNewIncomingCall(int callId, int callType, ILVIncomingNotification notification);
}

// Stand-in for the Tencent call SDK's ILVCallListener: told when a call is established, ends or
// fails. This stand-in does not connect anywhere; see ILVCallManager.
package com.tencent.callsdk;

public interface ILVCallListener {
    void onCallEstablish(int callId);

    void onCallEnd(int callId, int endResult, String endInfo);

    void onException(int iExceptionId, int errCode, String errMsg);
}

// Stand-in for the Tencent iLive SDK's ILiveCallBack: the result of an asynchronous iLive or call
// operation. This stand-in does not connect anywhere; see ILVCallManager and ILiveRoomManager.
package com.tencent.ilivesdk;

public interface ILiveCallBack {
    void onSuccess(Object data);

    void onError(String module, int errCode, String errMsg);
}

// Stand-in for the Tencent call SDK's constants: the video call type and the end results reported to
// ILVCallListener.onCallEnd by this stand-in. It does not connect anywhere.
package com.tencent.callsdk;

public class ILVCallConstants {
    public static final int CALL_TYPE_VIDEO = 2;

    /** A member hung up. */
    public static final int ERR_CALL_HANGUP = 1;
    /** The callee rejected the call. */
    public static final int ERR_CALL_REFUSE = 2;
    /** Nobody answered within the configured timeout. */
    public static final int ERR_CALL_RESPONSE_TIMEOUT = 3;
    /** The callee was busy with another call (auto-busy). */
    public static final int ERR_CALL_BUSY = 4;
    /** The call SDK was torn down while the call ran. */
    public static final int ERR_CALL_LOCAL_CANCEL = 5;
}

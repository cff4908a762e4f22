// Stand-in for the Tencent iLive SDK's constants: the module names and error codes that this
// stand-in's callbacks report. It does not connect anywhere.
package com.tencent.ilivesdk;

public class ILiveConstants {
    public static final String Module_ILiveSDK = "ILiveSDK";
    public static final String Module_IMSDK = "IMSDK";
    public static final String Module_ILVCall = "ILVCallSDK";

    /** Not logged in. */
    public static final int ERR_NOT_LOGIN = 8006;
    /** The call id names no running call. */
    public static final int ERR_CALL_NOT_EXIST = 8007;
    /** Bad argument (empty id, empty list...). */
    public static final int INVALID_INTF_PARAMETER = 8004;
    /** The room does not exist. */
    public static final int ERR_ROOM_NOT_EXIST = 8009;
    /** Already in a room. */
    public static final int ERR_ALREADY_IN_ROOM = 8011;
}

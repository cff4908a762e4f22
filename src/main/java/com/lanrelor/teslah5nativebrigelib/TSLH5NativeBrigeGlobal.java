/*
 * Shared names: the interface name the bridge is registered under and the JSON keys that carry
 * callback names and messages.
 */
package com.lanrelor.teslah5nativebrigelib;

public class TSLH5NativeBrigeGlobal {

    /**
     * Also reserved: the manager refuses it as a namespace.
     */
    public static final String USER_AGENT = "tesla_h5nativebrige";

    /**
     * Keys in a call's argument JSON whose values name global page functions; the bridge strips
     * them before the target method sees the arguments.
     */
    public static final String CALLBACK_FAIL = "fail";
    public static final String CALLBACK_SUCCESS = "success";
    public static final String CALLBACK_COMPLETE = "complete";
    public static final String ERRMSG = "errMsg";
}

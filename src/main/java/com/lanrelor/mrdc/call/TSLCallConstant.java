/*
 * Holds the intent extra keys and command codes shared by the call activity and the
 * floating-window service. Of the two command codes, only CMD_SHOW_IN_FLOATWINDOW makes the
 * service do any work.
 */
package com.lanrelor.mrdc.call;

public class TSLCallConstant {

    public static final String FROM_WINDOW = "FROM_WINDOW";

    public static final String CMD = "CMD";
    public static final int CMD_SHOW_IN_FLOATWINDOW = 2184;
    public static final int CMD_SHOW_IN_FULLSCREEN = 2185;

    public static final String CALLTYPE = "CALLTYPE";
    public static final String CALLTIPS = "CALLTIPS";
    public static final String CALLID = "CALLID";
    public static final String REMOTEID = "REMOTEID";
    public static final String ROOMID = "ROOMID";
    public static final String ISCALLPART = "ISCALLPART";
    public static final String URI = "URI";
}

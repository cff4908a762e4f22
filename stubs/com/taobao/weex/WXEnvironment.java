// Stand-in for the Weex SDK's WXEnvironment: the engine's global settings. The debug-server fields
// are kept only; the stand-in has no debugger to connect.
package com.taobao.weex;

import com.taobao.weex.utils.LogLevel;

public class WXEnvironment {
    public static LogLevel sLogLevel = LogLevel.DEBUG;
    public static String sRemoteDebugProxyUrl = "";
    public static boolean sDebugServerConnectable = false;
    public static boolean sDynamicMode = false;
}

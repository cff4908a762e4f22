// Stand-in for the Weex SDK's WXSoInstallMgrSdk: tells whether the device's CPU is one the engine's
// native library is built for (arm or x86). No native library is loaded by the stand-in.
package com.taobao.weex.utils;

import android.os.Build;

public class WXSoInstallMgrSdk {

    public static boolean isCPUSupport() {
        String[] abis = Build.SUPPORTED_ABIS;
        if (abis == null || abis.length == 0) {
            abis = new String[]{Build.CPU_ABI};
        }
        for (String abi : abis) {
            if (abi != null && (abi.startsWith("arm") || abi.startsWith("x86"))) {
                return true;
            }
        }
        return false;
    }
}

// Stand-in for the Tencent QAL SDK's MsfSdkUtils: tells whether the calling process is the app's
// main process (the one named after the package). It does not connect anywhere.
package com.tencent.qalsdk.sdk;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import com.tencent.qalsdk.service.QalService;

import java.util.List;

public class MsfSdkUtils {

    public static boolean isMainProcess(Context context) {
        Context app = context.getApplicationContext() == null ? context : context.getApplicationContext();
        QalService.context = app;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return true;
        }
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return true;
        }
        int pid = Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            if (info.pid == pid) {
                return context.getPackageName().equals(info.processName);
            }
        }
        // The own process is not listed: treat it as the main one.
        return true;
    }
}

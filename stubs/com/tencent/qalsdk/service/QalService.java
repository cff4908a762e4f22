// Stand-in for the Tencent QAL SDK's QalService: only its static application context, which the
// SDK sets when it starts (here MsfSdkUtils.isMainProcess at app start and ILiveSDK.initSdk).
// It does not connect anywhere.
package com.tencent.qalsdk.service;

import android.content.Context;

public class QalService {
    public static Context context;
}

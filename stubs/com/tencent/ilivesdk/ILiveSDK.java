// Stand-in for the Tencent iLive SDK's ILiveSDK entry point. There is no audio/video engine here:
// initSdk keeps the app id and account type, the audio control and the video engine only remember
// the output mode and the beauty level they are given. It does not connect anywhere.
package com.tencent.ilivesdk;

import android.content.Context;

import com.tencent.qalsdk.service.QalService;

public class ILiveSDK {

    private static final ILiveSDK instance = new ILiveSDK();

    private Context appContext;
    private int appId;
    private int accountType;
    private final AudioCtrl audioCtrl = new AudioCtrl();
    private final VideoEngine videoEngine = new VideoEngine();

    public static ILiveSDK getInstance() {
        return instance;
    }

    public void initSdk(Context context, int appId, int accountType) {
        this.appContext = context.getApplicationContext();
        this.appId = appId;
        this.accountType = accountType;
        QalService.context = appContext;
    }

    public AudioCtrl getAvAudioCtrl() {
        return audioCtrl;
    }

    public VideoEngine getVideoEngine() {
        return videoEngine;
    }

    /** Audio output: 0 speaker, 1 earpiece. Only remembered. */
    public static class AudioCtrl {
        public static final int OUTPUT_MODE_SPEAKER = 0;
        public static final int OUTPUT_MODE_HEADSET = 1;
        private int outputMode = OUTPUT_MODE_SPEAKER;

        public boolean setAudioOutputMode(int mode) {
            if (mode != OUTPUT_MODE_SPEAKER && mode != OUTPUT_MODE_HEADSET) {
                return false;
            }
            outputMode = mode;
            return true;
        }

        public int getAudioOutputMode() {
            return outputMode;
        }
    }

    /** Beauty filter level (0 = off). Only remembered. */
    public static class VideoEngine {
        private float beauty;

        public int enableBeauty(float value) {
            beauty = value;
            return 0;
        }

        public float getBeauty() {
            return beauty;
        }
    }
}

package com.lanrelor.mrdc;

import com.lanrelor.mrdc.teslacore.TeslaManager;

import java.io.File;

/**
 * Directories where IM images and voice files fetched for messages are kept, named by uuid.
 */
public class TSLIMCacheUtil {

    public static String getImageFilePath() {
        return dir("im/image");
    }

    public static String getSoundFilePath() {
        return dir("im/sound");
    }

    /**
     * The directory under the app's cache, created if needed, ending in "/".
     */
    private static String dir(String name) {
        File dir = new File(TeslaManager.getContext().getCacheDir(), name);
        dir.mkdirs();
        return dir.getAbsolutePath() + "/";
    }
}

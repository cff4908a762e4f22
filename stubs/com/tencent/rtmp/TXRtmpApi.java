// Stand-in for the player SDK's TXRtmpApi: only the switch that tells the player to feed a
// recorder with the stream of a url. The stand-in keeps the switch per url; the player's side
// reads it with isVideoRecord.
package com.tencent.rtmp;

import java.util.HashSet;
import java.util.Set;

public class TXRtmpApi {

    private static final Set<String> recording = new HashSet<String>();

    public static synchronized void setVideoRecord(String url, boolean enable) {
        if (enable) {
            recording.add(url);
        } else {
            recording.remove(url);
        }
    }

    public static synchronized boolean isVideoRecord(String url) {
        return recording.contains(url);
    }
}

/*
 * Runnable that, when run, adds one track's MediaFormat to the owning recorder's muxer. Any
 * exception is printed and logged with the track number rather than thrown.
 */
package com.tencent.rtmp.ugc.a;

import android.media.MediaFormat;

import com.tencent.rtmp.TXLog;

final class OutputFormatTask implements Runnable {
    final BaseRecorder owner;
    final int track;
    final MediaFormat format;

    OutputFormatTask(BaseRecorder owner, int track, MediaFormat format) {
        this.owner = owner;
        this.track = track;
        this.format = format;
    }

    @Override
    public final void run() {
        try {
            // The muxer is read at run time, so if the owner has none when the task runs, nothing
            // is added.
            if (owner.muxer != null) {
                owner.muxer.addTrack(track, format);
            }
        } catch (Exception e) {
            e.printStackTrace();
            TXLog.e("TXUGCRecord", "record: add track " + track + " error");
        }
    }
}

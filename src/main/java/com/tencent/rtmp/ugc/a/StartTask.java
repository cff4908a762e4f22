/*
 * Runs on the recorder thread after the base start task. It starts audio, then stream capture, and
 * clears the timestamps and the stopping flag, so the next recording waits for a new key frame and
 * its progress restarts from zero.
 */
package com.tencent.rtmp.ugc.a;

final class StartTask implements Runnable {
    final PlayRecorder owner;

    StartTask(PlayRecorder owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.audioCapture.start();
        owner.streamCapture.start();

        owner.recordStartTs = 0;
        owner.lastVideoTs = 0;
        owner.lastVideoPts = 0;
        owner.lastAudioPts = 0;
        owner.stopping = false;
    }
}

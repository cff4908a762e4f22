/*
 * Runnable that stops the owner's audio capture, then its stream capture, and only after both
 * calls finish with the report flag.
 */
package com.tencent.rtmp.ugc.a;

final class PlayStopTask implements Runnable {
    final PlayRecorder owner;
    final boolean reportResult;

    PlayStopTask(PlayRecorder owner, boolean reportResult) {
        this.owner = owner;
        this.reportResult = reportResult;
    }

    @Override
    public final void run() {
        owner.audioCapture.stop();
        owner.streamCapture.stop();
        owner.finish(reportResult);
    }
}

/*
 * Runnable that prepares the owner's record paths, then starts its muxer, in that order.
 */
package com.tencent.rtmp.ugc.a;

final class RecordStartTask implements Runnable {
    final BaseRecorder owner;

    RecordStartTask(BaseRecorder owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.createRecordPaths();
        owner.startMuxer();
    }
}

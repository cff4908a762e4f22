/*
 * Runnable that defers feeding one input chunk, with its type code and decode timestamp, to the
 * owner's stream capture until it runs.
 */
package com.tencent.rtmp.ugc.a;

final class PushStreamTask implements Runnable {
    final PlayRecorder owner;
    final byte[] input;
    final int inputType;
    final long dts;

    PushStreamTask(PlayRecorder owner, byte[] input, int inputType, long dts) {
        this.owner = owner;
        this.input = input;
        this.inputType = inputType;
        this.dts = dts;
    }

    @Override
    public final void run() {
        owner.streamCapture.feedData(input, inputType, dts);
    }
}

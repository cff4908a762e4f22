package com.tencent.rtmp.ugc.a;

final class PlayStopTask implements Runnable {
    final PlayRecorder owner;
    final boolean async;

    PlayStopTask(PlayRecorder owner, boolean async) {
        this.owner = owner;
        this.async = async;
    }

    @Override
    public final void run() {
        owner.audioCapture.stop();
        owner.streamCapture.stop();
        owner.finish(async);
    }
}

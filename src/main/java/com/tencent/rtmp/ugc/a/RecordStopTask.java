package com.tencent.rtmp.ugc.a;

final class RecordStopTask implements Runnable {
    final BaseRecorder owner;
    final boolean async;

    RecordStopTask(BaseRecorder owner, boolean async) {
        this.owner = owner;
        this.async = async;
    }

    @Override
    public final void run() {
        owner.finish(async);
    }
}

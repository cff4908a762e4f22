/*
 * Runnable that replaces the owner's callback with the given listener, on whichever thread runs
 * the task.
 */
package com.tencent.rtmp.ugc.a;

final class SetListenerTask implements Runnable {
    final BaseRecorder owner;
    final BaseRecorder.RecordListener listener;

    SetListenerTask(BaseRecorder owner, BaseRecorder.RecordListener listener) {
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public final void run() {
        owner.callback = listener;
    }
}

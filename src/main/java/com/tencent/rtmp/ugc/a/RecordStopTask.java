/*
 * Runnable that calls the owner's finish with the report flag it was built with, stopping no
 * capture first.
 */
package com.tencent.rtmp.ugc.a;

final class RecordStopTask implements Runnable {
    final BaseRecorder owner;
    final boolean reportResult;

    RecordStopTask(BaseRecorder owner, boolean reportResult) {
        this.owner = owner;
        this.reportResult = reportResult;
    }

    @Override
    public final void run() {
        owner.finish(reportResult);
    }
}

// Stand-in for the Tencent call SDK's ILVCallConfig: the global call settings, the ring timeout in
// seconds and auto-busy (a call that rings while another is running is rejected as busy). This
// stand-in does not connect anywhere.
package com.tencent.callsdk;

public class ILVCallConfig {
    private long timeOut = 30L;
    private boolean autoBusy;

    public ILVCallConfig setTimeOut(long seconds) {
        this.timeOut = seconds;
        return this;
    }

    public long getTimeOut() {
        return timeOut;
    }

    public ILVCallConfig setAutoBusy(boolean autoBusy) {
        this.autoBusy = autoBusy;
        return this;
    }

    public boolean isAutoBusy() {
        return autoBusy;
    }
}

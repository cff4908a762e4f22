/*
 * Carries one chunk of stream data to StreamCapture for handling in posting order. Unless the
 * capture is stopped, video data (track 0) arriving while capturing is first used to try to build
 * the format. Any data is forwarded once a format is configured, so chunks before that are
 * dropped.
 */
package com.tencent.rtmp.ugc.a;

final class FrameTask implements Runnable {
    final StreamCapture capture;
    final int trackIndex;
    final byte[] data;
    final long dts;

    FrameTask(StreamCapture capture, int trackIndex, byte[] data, long dts) {
        this.capture = capture;
        this.trackIndex = trackIndex;
        this.data = data;
        this.dts = dts;
    }

    @Override
    public final void run() {

        if(!capture.stopped){

            // 初始化
            if(capture.capturing && trackIndex == 0) {
                capture.configureFormat(data);
            }

            // 送入数据
            if(capture.configured) {
                capture.sendFrame(data, trackIndex, dts);
            }
        }
    }
}

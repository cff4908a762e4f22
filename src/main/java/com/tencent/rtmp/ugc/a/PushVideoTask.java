/*
 * Runnable that, when run, passes a decoded frame's width and height on to the owner's stream
 * capture.
 */
package com.tencent.rtmp.ugc.a;

/**
 * 播放器解码后的画面：录制写入的是原始H.264流(StreamCapture)，这里只用画面的宽高，
 * 在视频格式生成之前更新录制的视频尺寸。
 */
final class PushVideoTask implements Runnable {
    final PlayRecorder owner;
    final byte[] frame;
    final int width;
    final int height;
    final long timestamp;

    PushVideoTask(PlayRecorder owner, byte[] frame, int width, int height, long timestamp) {
        this.owner = owner;
        this.frame = frame;
        this.width = width;
        this.height = height;
        this.timestamp = timestamp;
    }

    @Override
    public final void run() {
        StreamCapture capture = owner.streamCapture;
        // The size is taken only if a capture exists, is not yet configured, and both sides are
        // positive, so a 0x0 frame changes nothing.
        if (capture != null && !capture.configured && width > 0 && height > 0) {
            capture.width = width;
            capture.height = height;
        }
    }
}

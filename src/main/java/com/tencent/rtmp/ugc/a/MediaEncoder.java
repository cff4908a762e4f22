/*
 * Base for encoders that pass their output to a Sink. Subclasses call onOutputFormat, onFrame and
 * post, and each call is forwarded only while the Sink is still reachable. start and stop set two
 * volatile flags that subclasses check on whichever thread feeds them.
 */
package com.tencent.rtmp.ugc.a;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaFormat;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;

/** 采集/编码器基类：编码结果交给 Sink（录制器）处理 */
public abstract class MediaEncoder {

    /** 接收编码输出的一方，track 0 为视频，1 为音频 */
    public interface Sink {
        void post(Runnable runnable);
        void onOutputFormat(int track, MediaFormat format);
        void onFrame(int track, ByteBuffer frame, MediaCodec.BufferInfo bufferInfo);
    }

    protected final Context context;
    /**
     * Held weakly, so once the Sink is collected all output is silently dropped.
     */
    protected WeakReference<Sink> sinkRef;
    /**
     * volatile so that a stop on one thread is seen by the thread feeding data.
     */
    protected volatile boolean started = false;
    protected volatile boolean stopped = false;

    public MediaEncoder(Context context, Sink sink) {
        this.context = context;
        this.sinkRef = new WeakReference<Sink>(sink);
    }

    public void start() {
        started = true;
        stopped = false;
    }

    public void stop() {
        stopped = true;
        started = false;
    }

    protected void onFrame(int track, ByteBuffer buffer, MediaCodec.BufferInfo bufferInfo) {
        Sink sink = sink();
        if (sink != null) {
            sink.onFrame(track, buffer, bufferInfo);
        }
    }

    protected void onOutputFormat(int track, MediaFormat format) {
        Sink sink = sink();
        if (sink != null) {
            sink.onOutputFormat(track, format);
        }
    }

    protected void post(Runnable runnable) {
        Sink sink = sink();
        if (sink != null) {
            sink.post(runnable);
        }
    }

    /**
     * Returns null both when no reference was set and when the Sink has been collected.
     */
    private Sink sink() {
        return sinkRef != null ? sinkRef.get() : null;
    }
}

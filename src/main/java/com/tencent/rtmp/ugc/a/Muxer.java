/*
 * Writes video (track 0) and audio (track 1) into an MP4 with MediaMuxer. The muxer starts only
 * after start has been called and both formats have arrived through addTrack. Samples that come
 * after start but before then are copied into pending and written in order once muxing begins;
 * samples before start are dropped. release stops the muxer if it was running and releases it,
 * after which the instance is unusable.
 */
package com.tencent.rtmp.ugc.a;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import com.tencent.rtmp.TXLog;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

/** 用系统MediaMuxer把视频(0)和音频(1)两个轨道写入MP4；两个格式都到齐后才开始写，之前的数据先缓存 */
final class Muxer {

    /** 一帧数据（拷贝一份，编码器的输出缓冲交还后仍可写入） */
    static final class Sample {
        final int track;
        final ByteBuffer data;
        final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();

        Sample(int track, ByteBuffer buffer, MediaCodec.BufferInfo bufferInfo) {
            this.track = track;
            // duplicate leaves the encoder buffer's position and limit untouched; only the range
            // from offset for size bytes is copied, so the copy's info uses offset 0.
            ByteBuffer src = buffer.duplicate();
            src.limit(bufferInfo.offset + bufferInfo.size);
            src.position(bufferInfo.offset);
            data = ByteBuffer.allocate(bufferInfo.size);
            data.put(src);
            data.flip();
            info.set(0, bufferInfo.size, bufferInfo.presentationTimeUs, bufferInfo.flags);
        }
    }

    private final MediaMuxer mediaMuxer;
    private final MediaFormat[] formats = new MediaFormat[2];
    /**
     * MediaMuxer's own indices for tracks 0 and 1, filled in when muxing starts.
     */
    private final int[] trackIndex = {-1, -1};
    private final ArrayList<Sample> pending = new ArrayList<Sample>();
    private boolean startRequested = false;
    private boolean muxing = false;

    Muxer(String path) throws IOException {
        mediaMuxer = new MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
    }

    /** 设置轨道格式（track 0 视频，1 音频） */
    void addTrack(int track, MediaFormat format) {
        // Formats are ignored once muxing, since MediaMuxer accepts no tracks after it starts.
        if (track < 0 || track > 1 || format == null || muxing) {
            return;
        }
        formats[track] = format;
        startIfReady();
    }

    void start() {
        startRequested = true;
        startIfReady();
    }

    void writeSample(Sample sample) {
        if (sample.track < 0 || sample.track > 1) {
            return;
        }
        // Before start is requested, samples are dropped rather than buffered.
        if (muxing) {
            write(sample);
        } else if (startRequested) {
            pending.add(sample);
        }
    }

    void release() {
        try {
            if (muxing) {
                mediaMuxer.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
            TXLog.e("TXUGCRecord", "record: stop muxer error");
        }
        try {
            mediaMuxer.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Clearing the flags makes later writeSample calls drop their samples.
        muxing = false;
        startRequested = false;
        pending.clear();
    }

    private void startIfReady() {
        if (!startRequested || muxing || formats[0] == null || formats[1] == null) {
            return;
        }
        // Both tracks are added before mediaMuxer.start, as MediaMuxer requires.
        trackIndex[0] = mediaMuxer.addTrack(formats[0]);
        trackIndex[1] = mediaMuxer.addTrack(formats[1]);
        mediaMuxer.start();
        muxing = true;
        for (Sample sample : pending) {
            write(sample);
        }
        pending.clear();
    }

    private void write(Sample sample) {
        // Empty samples and codec-config samples are skipped, since the config data is in the
        // track format.
        if (sample.info.size <= 0 || (sample.info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
            return;
        }
        try {
            // A failed write is logged, and later samples are still attempted.
            mediaMuxer.writeSampleData(trackIndex[sample.track], sample.data, sample.info);
        } catch (Exception e) {
            e.printStackTrace();
            TXLog.e("TXUGCRecord", "record: write sample error");
        }
    }
}

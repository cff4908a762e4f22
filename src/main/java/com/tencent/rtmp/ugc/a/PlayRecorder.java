/*
 * Records a played stream by feeding its captured frames into the BaseRecorder muxer. start queues
 * the base start task and then StartTask on the recorder thread. stop marks stopping and queues
 * PlayStopTask one second later; until then onFrame trims each track so neither runs past the
 * other's last timestamp. The recording clock starts at the first video key frame, and progress is
 * reported relative to it.
 */
package com.tencent.rtmp.ugc.a;

import android.content.Context;
import android.media.MediaCodec;

import com.tencent.rtmp.TXLog;

import java.nio.ByteBuffer;

public final class PlayRecorder extends BaseRecorder {

    StreamCapture                streamCapture     = null;
    AudioCapture                 audioCapture      = null;

    long    recordStartTs = 0, lastVideoPts = 0, lastAudioPts = 0;
    boolean stopping = false;

    public PlayRecorder(Context context, String streamUrl, int videoWidth, int videoHeight){
        super(context);

        // 创建音视频编码器
        context = context.getApplicationContext();
        streamCapture = new StreamCapture(context, this, streamUrl, videoWidth, videoHeight);
        audioCapture = new AudioCapture(context, this);
    }

    @Override
    public final void start() {
        TXLog.w("TXUGCPlayRecord", "record: start record play");
        super.start();
        postTask(new StartTask(this));
    }

    @Override
    public final void stop(boolean reportResult){
        TXLog.w("TXUGCPlayRecord", "record: stop record play");
        // Set at once on the caller's thread, not queued, so trimming in onFrame begins before the
        // delayed stop task runs.
        stopping = true;
        try {
            if(handler != null){
                handler.postDelayed(new PlayStopTask(this, reportResult), 1000);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /* 从SDK内部抓流获得音视频数据 */
    @Override
    public final void onFrame(final int track, final ByteBuffer frame, final MediaCodec.BufferInfo bufferInfo){

        // 停止后丢弃时间戳超过另一轨道最后一帧的数据
        if(stopping){
            // Example: if audio last arrived at 5000000 us, a video frame at 5040000 us is dropped
            // after stopping, while one at 4980000 us is still written.
            if((track == 0 && bufferInfo.presentationTimeUs > lastAudioPts)
                || (track == 1 && bufferInfo.presentationTimeUs > lastVideoPts)){
                return;
            }
        }

        // 第一帧关键帧时间戳开始计时
        if(recordStartTs == 0 && track == 0){
            // flags must equal SYNC_FRAME exactly; video before the first key frame is dropped,
            // but audio is not gated here and is still written.
            if(bufferInfo.flags != MediaCodec.BUFFER_FLAG_SYNC_FRAME) return;
            recordStartTs = bufferInfo.presentationTimeUs;
            TXLog.w("TXUGCPlayRecord", "record: data[" + track + "] ts " + bufferInfo.presentationTimeUs + " set start ts " + recordStartTs);
        }

        // 记录
        if(track == 0){
            lastVideoPts = bufferInfo.presentationTimeUs;
        }
        if(track == 1){
            lastAudioPts = bufferInfo.presentationTimeUs;
        }

        // 写入muxer
        if(muxer != null){
            Muxer.Sample data = new Muxer.Sample(track, frame, bufferInfo);
            muxer.writeSample(data);
        }

        // 播放进度（每0.2秒抛出一次）
        if(recordStartTs > 0 && callback != null && track == 0 && bufferInfo.presentationTimeUs >= lastVideoTs + 200*1000){
            lastVideoTs = bufferInfo.presentationTimeUs;
            // Progress is elapsed time since the first key frame in ms: start 2000000 us and frame
            // 2600000 us give 600.
            callback.onProgress((lastVideoTs - recordStartTs) / 1000);
        }
    }

    /* 数据喂入 */
    public final void pushVideo(final byte[] frame, final int width, final int height, final long timestamp){
        // 入队
        postTask(new PushVideoTask(this, frame, width, height, timestamp));
    }

    public final void pushAudio(byte[] pcm, int sampleRate, int channelCount, final long timestamp){
        postTask(new PushAudioTask(this, pcm, sampleRate, channelCount, timestamp));
    }

    /**
     * Stream, video and audio pushes all go through postTask, so their tasks run in the order
     * pushed.
     */
    public final void pushStream(final byte[] input, final int inputType, final long dts){
        postTask(new PushStreamTask(this, input, inputType, dts));
    }
}

/*
 * Turns raw stream data pulled from the player into encoder-style output for a Sink. start enables
 * recording of the stream URL and sets capturing, so the first video data reaching FrameTask is
 * parsed by configureFormat for two parameter sets. Once both are found, the AVC format is
 * announced on track 0, capturing ends, and configured lets sendFrame wrap each later chunk in a
 * BufferInfo for the sink. stop clears both flags, so a restart parses the format again.
 */
package com.tencent.rtmp.ugc.a;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaFormat;

import com.tencent.rtmp.TXLog;
import com.tencent.rtmp.TXRtmpApi;

import java.nio.ByteBuffer;

public final class StreamCapture extends MediaEncoder {

    boolean         capturing   = false;
    boolean         configured  = false;
    int width = 0;
    int height = 0;
    private String streamUrl = "";
    private long startTimeMs = 0;
    private int  frameRate = 15;
    private long lastSentTs = 0, lastRecvTs = 0;

    public StreamCapture(Context context, Sink sink, String url, int videoWidth, int videoHeight) {
        super(context, sink);
        streamUrl = url;
        width = videoWidth;
        height = videoHeight;
    }

    @Override
    public final void start(){
        super.start();

        // set listener first
        capturing = true;
        TXRtmpApi.setVideoRecord(streamUrl, true);
        TXLog.w("TXPlayStreamCapture", "record:capture stream start sucess");
    }

    @Override
    public final void stop(){
        try{
            // stop encoder first
            super.stop();
            TXRtmpApi.setVideoRecord(streamUrl, false);
            // Clearing both flags forces configureFormat to run again on the next start before
            // frames pass.
            capturing = false;
            configured = false;
            TXLog.w("TXPlayStreamCapture", "record:capture stream stop sucess");
        } catch (Exception e){
            e.printStackTrace();
            TXLog.e("TXPlayStreamCapture", "record:capture stream stop error");
        }
    }

    public final void feedData(byte[] data, int track, long dts) {
        // Frames are not handled here; each becomes a FrameTask queued through post, in the order
        // fed.
        post(new FrameTask(this, track, data, dts));
    }

    /*============================= 内部函数 ==========================*/
    /** 从关键帧中解析SPS/PPS生成视频格式 **/
    void configureFormat(byte[] data){
        MediaFormat codecInfo = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
        // Trace: 20 bytes with start codes at 0 (four bytes), 10 (four bytes) and 16 (three
        // bytes). The scan from 4 finds 10 and stores bytes 3 to 9 as csd-0, jumps to 14 and sets
        // naluStart to 14. It then finds 16 and stores bytes 14 and 15 as csd-1.
        int checkIndex = 4;
        int startCode = 0;
        int naluStart = 3;
        boolean hasSPS = false;
        boolean hasPPS = false;
        // checkIndex + 3 stays below the length so the four-byte test stays in bounds; a start
        // code in the last three bytes is never seen.
        while(checkIndex + 3 < data.length){
            if (data[checkIndex] == 0 && data[checkIndex + 1] == 0 && data[checkIndex + 2] == 1) {
                startCode = 3;
            }
            if (data[checkIndex] == 0 && data[checkIndex + 1] == 0 && data[checkIndex + 2] == 0 && data[checkIndex + 3] == 1) {
                startCode = 4;
            }

            if(startCode > 0){
                if (hasSPS) {
                    ByteBuffer csdBuffer = ByteBuffer.allocate(checkIndex - naluStart);
                    csdBuffer.put(data, naluStart, checkIndex - naluStart).flip();
                    codecInfo.setByteBuffer("csd-1", csdBuffer);
                    hasPPS = true;
                    break;
                }
                ByteBuffer csdBuffer = ByteBuffer.allocate(checkIndex - naluStart);
                csdBuffer.put(data, naluStart, checkIndex - naluStart).flip();
                codecInfo.setByteBuffer("csd-0", csdBuffer);
                checkIndex += startCode;
                startCode = 0;
                naluStart = checkIndex;
                hasSPS = true;
            }
            checkIndex++;
        }

        // 获取到了配置
        if(hasSPS && hasPPS){
            onOutputFormat(0, codecInfo);
            capturing = false;
            configured = true;
        }
    }

    /** 送入数据 **/
    void sendFrame(byte[] data, int track, long dts){
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        info.offset      = 0;
        info.size        = data.length;
        if(track == 0){
            // Every track-0 chunk is flagged as a key frame, which meets the check PlayRecorder
            // makes before it starts timing.
            info.flags   = MediaCodec.BUFFER_FLAG_SYNC_FRAME;
        } else {
            info.flags   = 0;
        }
        // dts is scaled by 1000 into presentationTimeUs, so 40 becomes 40000.
        info.presentationTimeUs = 1000 * dts;
        onFrame(0, ByteBuffer.wrap(data), info);
    }

    @Override
    protected final void onFrame(int track, ByteBuffer buffer, MediaCodec.BufferInfo bufferInfo){
        // Frames are dropped unless the encoder has started and the sink is still reachable; sink
        // exceptions are printed, not propagated.
        if(started && sinkRef != null){
            try {
                Sink sink = sinkRef.get();
                if(sink != null){
                    sink.onFrame(track, buffer, bufferInfo);
                }
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}

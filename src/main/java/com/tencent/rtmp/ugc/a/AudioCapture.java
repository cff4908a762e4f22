/*
 * Encodes 16-bit PCM to AAC-LC with a platform MediaCodec and passes the output to the Sink as
 * track 1 through onOutputFormat and onFrame. The encoder is created on the first pushPCM, using
 * that call's sample rate and channel count. pushPCM spreads each buffer over input buffers and
 * drains output after each one. stop queues an end-of-stream marker, drains until the encoder
 * reports it, and then stops and releases the encoder. An encoding error releases the encoder, and
 * the next pushPCM creates a new one.
 */
package com.tencent.rtmp.ugc.a;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import com.tencent.rtmp.TXLog;

import java.nio.ByteBuffer;

/** 把送入的16位PCM用系统MediaCodec编码为AAC，输出为音频轨道(1) */
public final class AudioCapture extends MediaEncoder {

    static final int TRACK = 1;
    private static final String MIME = MediaFormat.MIMETYPE_AUDIO_AAC;
    private static final int  BIT_RATE = 64000;
    /**
     * A wait of 10 ms for each buffer request.
     */
    private static final long TIMEOUT_US = 10 * 1000;
    /**
     * pushPCM drops the rest of a buffer after 100 failed input requests (about 1 s); drain(true)
     * gives up after 100 empty polls.
     */
    private static final int  MAX_TRIES = 100;

    private MediaCodec encoder = null;
    private final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
    /**
     * Set only when the encoder is created; later rate and channel arguments are not used while
     * that encoder lives.
     */
    private int  sampleRate = 0;
    private int  frameBytes = 0;
    /**
     * Timestamp just after the last queued sample, which stop uses for the end-of-stream buffer.
     */
    private long nextPtsUs = 0;

    public AudioCapture(Context context, Sink sink) {
        super(context, sink);
    }

    @Override
    public final void stop() {
        if (encoder != null) {
            try {
                // 送入结束标记并取出剩余数据
                int index = encoder.dequeueInputBuffer(TIMEOUT_US);
                if (index >= 0) {
                    encoder.queueInputBuffer(index, 0, 0, nextPtsUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    drain(true);
                }
                encoder.stop();
            } catch (Exception e) {
                e.printStackTrace();
                TXLog.e("TXAudioCapture", "record: audio encoder stop error");
            }
            releaseEncoder();
        }
        super.stop();
    }

    /** 送入PCM数据，timestamp单位为毫秒 */
    final void pushPCM(byte[] pcm, int rate, int channelCount, long timestamp) {
        if (!started || stopped || pcm == null || rate <= 0 || channelCount <= 0) {
            return;
        }
        try {
            if (encoder == null) {
                createEncoder(rate, channelCount);
            }
            int offset = 0;
            int tries = 0;
            while (offset < pcm.length) {
                int index = encoder.dequeueInputBuffer(TIMEOUT_US);
                if (index < 0) {
                    drain(false);
                    if (++tries > MAX_TRIES) {
                        TXLog.w("TXAudioCapture", "record: no audio input buffer, drop pcm");
                        break;
                    }
                    continue;
                }
                ByteBuffer input = encoder.getInputBuffer(index);
                input.clear();
                // Each chunk is limited by the space left in the input buffer.
                int size = Math.min(pcm.length - offset, input.remaining());
                if (size < pcm.length - offset) {
                    // Trims a partial frame from any chunk that is not the last. With stereo
                    // (4-byte frames) and 16385 bytes of space, 16384 go in. If less than one
                    // frame fits, size becomes 0 and the loop stops below.
                    size -= size % frameBytes;          // 每块只放整帧采样
                }
                input.put(pcm, offset, size);
                // Adds the chunk's offset in frames to the caller's millisecond timestamp. At
                // 44100 Hz stereo, offset 8192 is 2048 frames, which is 2048000000/44100 = 46439
                // µs, so timestamp 1000 gives 1046439 µs.
                long ptsUs = timestamp * 1000 + (offset / frameBytes) * 1000000L / sampleRate;
                encoder.queueInputBuffer(index, 0, size, ptsUs, 0);
                offset += size;
                nextPtsUs = timestamp * 1000 + (offset / frameBytes) * 1000000L / sampleRate;
                // Output is pulled without waiting after each chunk, so frames reach the Sink as
                // they appear.
                drain(false);
                if (size == 0) {
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            TXLog.e("TXAudioCapture", "record: audio encode error");
            releaseEncoder();
        }
    }

    private void createEncoder(int rate, int channelCount) throws Exception {
        MediaFormat format = MediaFormat.createAudioFormat(MIME, rate, channelCount);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_BIT_RATE, BIT_RATE);
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 16 * 1024);
        encoder = MediaCodec.createEncoderByType(MIME);
        encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        encoder.start();
        sampleRate = rate;
        // 16-bit samples take 2 bytes per channel, so one frame is 2 × channelCount bytes.
        frameBytes = 2 * channelCount;
    }

    /** 取出编码输出：格式变化交给Sink添加轨道，数据交给Sink写入 */
    private void drain(boolean endOfStream) {
        int tries = 0;
        while (true) {
            // Polls without waiting during normal encoding; at end of stream each poll waits up to
            // 10 ms.
            int index = encoder.dequeueOutputBuffer(info, endOfStream ? TIMEOUT_US : 0);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!endOfStream || ++tries > MAX_TRIES) {
                    break;
                }
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                onOutputFormat(TRACK, encoder.getOutputFormat());
            } else if (index >= 0) {
                ByteBuffer output = encoder.getOutputBuffer(index);
                // Empty buffers and codec-config buffers are not forwarded, since the config data
                // travels in the output format.
                if (output != null && info.size > 0 && (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0) {
                    onFrame(TRACK, output, info);
                }
                // Every dequeued buffer is returned, including skipped ones, so the encoder does
                // not run out of output buffers.
                encoder.releaseOutputBuffer(index, false);
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    break;
                }
            }
        }
    }

    /**
     * The field is nulled even if release throws, so pushPCM will build a fresh encoder.
     */
    private void releaseEncoder() {
        try {
            if (encoder != null) {
                encoder.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        encoder = null;
    }
}

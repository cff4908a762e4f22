/*
 * Runnable that, when run, hands one PCM buffer with its sample rate, channel count and timestamp
 * to the owner's audio capture. The array is stored as given.
 */
package com.tencent.rtmp.ugc.a;

final class PushAudioTask implements Runnable {
    final PlayRecorder owner;
    final byte[] pcm;
    final int sampleRate;
    final int channelCount;
    final long timestamp;

    PushAudioTask(PlayRecorder owner, byte[] pcm, int sampleRate, int channelCount, long timestamp) {
        this.owner = owner;
        this.pcm = pcm;
        this.sampleRate = sampleRate;
        this.channelCount = channelCount;
        this.timestamp = timestamp;
    }

    @Override
    public final void run() {
        owner.audioCapture.pushPCM(pcm, sampleRate, channelCount, timestamp);
    }
}

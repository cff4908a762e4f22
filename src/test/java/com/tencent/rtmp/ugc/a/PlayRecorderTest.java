package com.tencent.rtmp.ugc.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;

import com.tencent.rtmp.TXRtmpApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The test plays the player's part: it switches the recorder on, pushes the stream's H.264
 * frames (type 0 = key frame) and decoded PCM, and stops it. Under Robolectric the platform's
 * MediaCodec copies input to output and MediaMuxer writes the samples as they are, so the
 * pushed bytes can be found in the MP4.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayRecorderTest {

    private static final String URL = "rtmp://localhost/live/room1";

    /** Key frame as Annex-B: SPS (7), PPS (8) and an IDR slice (5) marked with {@code mark}. */
    private static byte[] keyFrame(int mark) {
        return new byte[] {0, 0, 1, 0x67, 0x42, 0x00, 0x1e, (byte) 0x95,
                0, 0, 0, 1, 0x68, (byte) 0xce, 0x38, (byte) 0x80,
                0, 0, 0, 1, 0x65, (byte) 0x88, (byte) 0x84, (byte) mark, 0x21, 0x13};
    }

    private static byte[] pFrame(int mark) {
        return new byte[] {0, 0, 0, 1, 0x41, (byte) 0x9a, (byte) mark, 0x11, 0x37};
    }

    /** 16-bit mono PCM; 8000 Hz gives 20 ms per 320 bytes. */
    private static byte[] pcm(int mark, int bytes) {
        byte[] pcm = new byte[bytes];
        Arrays.fill(pcm, (byte) mark);
        return pcm;
    }

    private static final class Events implements BaseRecorder.RecordListener {
        final List<Long> progress = new ArrayList<Long>();
        final List<String> finished = new ArrayList<String>();
        @Override public void onProgress(long timeMs) {
            progress.add(timeMs);
        }
        @Override public void onFinished(int retCode, String recordUrl, String recordThumb) {
            finished.add(retCode + "|" + recordUrl + "|" + recordThumb + "|after " + progress.size());
        }
    }

    private static PlayRecorder recorder(Events events) {
        PlayRecorder recorder = new PlayRecorder(RuntimeEnvironment.getApplication(), URL, 320, 240);
        recorder.setListener(events);
        return recorder;
    }

    /** Runs the recorder thread's due tasks; {@code ms} more of clock first (stop waits 1 s). */
    private static void run(PlayRecorder recorder, long ms) {
        shadowOf(recorder.handler.getLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static boolean contains(byte[] file, byte[] part) {
        for (int i = 0; i + part.length <= file.length; i++) {
            if (Arrays.equals(Arrays.copyOfRange(file, i, i + part.length), part)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void recordsPushedFramesAndPcmIntoMp4WithCover() throws Exception {
        Events events = new Events();
        PlayRecorder recorder = recorder(events);
        recorder.start();
        run(recorder, 0);
        assertTrue(TXRtmpApi.isVideoRecord(URL));
        // the platform's frame grab of the finished MP4 (the shadow's getFrameAtTime() reads 1 us)
        ShadowMediaMetadataRetriever.addFrame(recorder.videoPath, 1,
                Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888));

        recorder.pushStream(keyFrame(2), 0, 1000);
        recorder.pushAudio(pcm(3, 1600), 8000, 1, 1000);   // 100 ms: more than one codec buffer
        recorder.pushStream(pFrame(4), 1, 1100);
        recorder.pushStream(pFrame(5), 1, 1200);
        recorder.pushAudio(pcm(6, 1600), 8000, 1, 1100);
        run(recorder, 0);
        recorder.stop(true);
        run(recorder, 1000);

        assertEquals(Arrays.asList(0L, 200L), events.progress);
        String mp4 = recorder.videoPath, jpg = recorder.thumbPath;
        assertEquals(Arrays.asList("0|" + mp4 + "|" + jpg + "|after 2"), events.finished);
        assertTrue(mp4.endsWith(".mp4") && jpg.endsWith(".jpg"));
        assertTrue(new File(jpg).length() > 0);
        byte[] file = Files.readAllBytes(new File(mp4).toPath());
        for (byte[] sample : new byte[][] {keyFrame(2), pFrame(4), pFrame(5), pcm(3, 1600), pcm(6, 1600)}) {
            assertTrue(contains(file, sample));
        }
        assertFalse(TXRtmpApi.isVideoRecord(URL));
    }

    @Test
    public void framesBeforeFirstKeyFrameWithSpsPpsAreDropped() throws Exception {
        Events events = new Events();
        PlayRecorder recorder = recorder(events);
        recorder.start();
        run(recorder, 0);

        byte[] idrOnly = {0, 0, 0, 1, 0x65, (byte) 0x88, 0x02, 0x42, 0x42};
        recorder.pushStream(pFrame(1), 1, 900);
        recorder.pushStream(idrOnly, 0, 950);              // key frame without SPS/PPS: no format
        recorder.pushStream(keyFrame(3), 0, 1000);
        recorder.pushStream(pFrame(4), 1, 1200);
        recorder.pushAudio(pcm(5, 320), 8000, 1, 1000);
        run(recorder, 0);
        recorder.stop(true);
        run(recorder, 1000);

        // progress is counted from the key frame at 1000 ms
        assertEquals(Arrays.asList(0L, 200L), events.progress);
        byte[] file = Files.readAllBytes(new File(recorder.videoPath).toPath());
        assertTrue(contains(file, keyFrame(3)) && contains(file, pFrame(4)));
        assertFalse(contains(file, pFrame(1)));
        assertFalse(contains(file, idrOnly));
    }

    @Test
    public void stopKeepsTracksAlignedAndSyncStopReportsNothing() throws Exception {
        Events events = new Events();
        PlayRecorder recorder = recorder(events);
        recorder.start();
        run(recorder, 0);
        recorder.pushStream(keyFrame(1), 0, 1000);
        recorder.pushAudio(pcm(2, 1600), 8000, 1, 1000);   // codec buffers at 1000..1096 ms
        run(recorder, 0);

        recorder.stop(false);
        // in the second before the recorder stops, a track may not run past the other's last frame
        recorder.pushStream(pFrame(5), 1, 1050);           // not later than the last audio: kept
        run(recorder, 0);
        recorder.pushStream(pFrame(6), 1, 1150);           // later than the last audio
        recorder.pushAudio(pcm(7, 320), 8000, 1, 1120);    // later than the last video (1050)
        run(recorder, 1000);

        assertEquals(0, events.finished.size());
        byte[] file = Files.readAllBytes(new File(recorder.videoPath).toPath());
        assertTrue(contains(file, pcm(2, 1600)) && contains(file, pFrame(5)));
        assertFalse(contains(file, pFrame(6)));
        assertFalse(contains(file, pcm(7, 320)));
        assertFalse(TXRtmpApi.isVideoRecord(URL));
    }

    @Test
    public void pushesAndStopWithoutStartRecordNothing() {
        Events events = new Events();
        PlayRecorder recorder = recorder(events);
        recorder.pushStream(keyFrame(1), 0, 1000);
        recorder.pushAudio(pcm(2, 320), 8000, 1, 1000);
        recorder.stop(true);
        run(recorder, 1000);

        assertEquals(0, events.progress.size());
        assertEquals(0, events.finished.size());
        assertEquals(null, recorder.videoPath);
        assertFalse(TXRtmpApi.isVideoRecord(URL));
    }
}

/*
 * Records encoded audio and video into a file, moving its work onto one background HandlerThread
 * so queued tasks run one at a time in posting order. Encoders report through the
 * MediaEncoder.Sink methods: format changes and plain runnables are posted to that thread, while
 * onFrame writes samples to the Muxer on the caller's thread and throttles progress callbacks.
 * createRecordPaths must run before startMuxer and finish, since both read the paths it sets.
 * finish releases the muxer, renders a JPEG thumbnail from the written video and reports the
 * outcome to the listener.
 */
package com.tencent.rtmp.ugc.a;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;

import com.tencent.rtmp.TXLog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BaseRecorder implements MediaEncoder.Sink {
    protected Muxer     muxer    = null;
    private HandlerThread thread  = null;
    protected Handler  handler  = null;
    protected Context  context;
    /**
     * Presentation time in microseconds of the last progress report.
     */
    protected long lastVideoTs = 0;               // video数据回传进度
    String videoPath = null;
    String thumbPath = null;
    protected RecordListener callback;
    /**
     * Only the application context is kept; the thread started here lives until finalize.
     */
    public BaseRecorder(Context context){
        this.context = context.getApplicationContext();
        // 创建线程
        thread = new HandlerThread("UGCRecordThread");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    /* 开始录制 */
    public void start(){
        postTask(new RecordStartTask(this));
    }

    /* 结束录制 */
    public void stop(final boolean reportResult){
        postTask(new RecordStopTask(this, reportResult));
    }

    /* 录制进度回调 */
    public static interface RecordListener {
        void onProgress(long timeMs);
        /**
         * retCode is 0 when finish finds both the video and the thumbnail on disk and -1
         * otherwise.
         */
        void onFinished(int retCode, String recordUrl, String recordThumb);
    }

    public static final class OverlayConfig {

        public int posX = -1;                   // 左上角x坐标
        public int posY = -1;                   // 左上角y坐标
        public int width       = 0;             // 绘制宽度
        public int height       = 0;            // 绘制高度
        public int rotation       = 0;          // 角度
        public int zOrder       = 0;            // z轴层次

        public Bitmap image       = null;       // 水印图片
        public int startFrame       = 0;        // 开始帧
        public int endFrame       = 0;          // 结束帧

        public Bitmap maskImage     = null;         // 蒙板图像
        public float  scale     = 0.5f;
        public boolean visible  = true;
        public boolean flipped  = false;
        public boolean enabled  = true;
    }

    /*======================= 内部接口 ==========================*/
    /*--------------------第一层-------------------*/
    public final void setListener(final RecordListener listener){
        postTask(new SetListenerTask(this, listener));
    }

    /*--------------------第二层-------------------*/
    @Override
    public final void post(final Runnable runnable){
        postTask(runnable);
    }

    @Override
    public final void onOutputFormat(final int track, final MediaFormat format){
        postTask(new OutputFormatTask(this, track, format));
    }

    @Override
    public void onFrame(final int track, final ByteBuffer frame, final MediaCodec.BufferInfo bufferInfo){

        // 写入muxer
        if(muxer != null){
            Muxer.Sample data = new Muxer.Sample(track, frame, bufferInfo);
            muxer.writeSample(data);
        }

        // 播放进度（每0.2秒抛出一次）
        if(callback != null && track == 0 && bufferInfo.presentationTimeUs >= lastVideoTs + 200*1000){
            lastVideoTs = bufferInfo.presentationTimeUs;
            callback.onProgress(bufferInfo.presentationTimeUs / 1000);
        }
    }

    /*--------------------内部函数-------------------*/
    @TargetApi(18)
    @Override
    protected void finalize() throws Throwable {
        try{
            if(thread != null){
                // quitSafely needs API 18, hence the TargetApi annotation; it lets tasks already
                // queued run before the looper stops.
                thread.quitSafely();
            }
        } catch (Exception e){
            e.printStackTrace();
        } finally {
            super.finalize();
        }
    }

    /**
     * With no handler the runnable is dropped, and exceptions from post are printed, not rethrown.
     */
    protected final void postTask(final Runnable runnable) {
        try{
            if(handler != null){
                handler.post(runnable);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    protected final void finish(boolean reportResult){

        // 停止muxer
        if(muxer != null){
            muxer.release();
            muxer = null;
        }

        // 生成缩略图
        try{
            File videoFile = new File(videoPath);
            if(!videoFile.exists()){
                TXLog.w("TXUGCRecord", "record: video file is not exists when record finish");
            } else {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                Bitmap thumbImage;
                try {
                    retriever.setDataSource(videoPath);
                    thumbImage = retriever.getFrameAtTime();
                } finally {
                    retriever.release();
                }

                // 删除旧的缩略图
                File  thumbFile = new File(thumbPath);
                if(thumbFile.exists()){
                    thumbFile.delete();
                }

                FileOutputStream fos = new FileOutputStream(thumbFile);
                try {
                    thumbImage.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    fos.flush();
                } finally {
                    fos.close();
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }

        // 标记完成
        if (reportResult && callback!=null) {
            try {
                File video = new File(videoPath);
                File image = new File(thumbPath);
                // A missing thumbnail also reports -1 even when the video exists.
                if(!video.exists() || !image.exists()){
                    callback.onFinished(-1, videoPath, thumbPath);
                } else {
                    callback.onFinished(0, videoPath, thumbPath);
                }
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    // 按当前时间生成录制文件和缩略图路径
    void createRecordPaths(){
        try{
            String seconds = String.valueOf(System.currentTimeMillis() / 1000);
            // The time is cut to whole seconds and back: 12345678 ms gives 12345, then 12345000.
            // Recordings started within the same second get the same names.
            String timeStr = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date(Long.valueOf(seconds + "000").longValue()));
            String dir;
            // The app's internal files dir is used only when external storage is both unmounted
            // and removable; otherwise the external Movies dir is used.
            if(!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && Environment.isExternalStorageRemovable()){
                dir = context.getFilesDir().getPath();
            } else {
                dir = context.getExternalFilesDir(Environment.DIRECTORY_MOVIES).getPath();
            }
            String videoName = String.format("TXUGC_%s.mp4", timeStr);
            videoPath = new File(dir, videoName).getAbsolutePath();
            String thumbName = String.format("TXUGC_%s.jpg", timeStr);
            thumbPath = new File(dir, thumbName).getAbsolutePath();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    // 启动muxer
    void startMuxer(){
        try{
            // An existing muxer is reused; resetting lastVideoTs restarts the progress throttle
            // for the new recording.
            if(muxer == null){
                muxer = new Muxer(videoPath);
            }
            muxer.start();
            lastVideoTs = 0;
        } catch (Exception e){
            e.printStackTrace();
            TXLog.e("TXUGCRecord", "record: start muxier error");
        }
    }
}

/*
 * Records microphone audio as AAC in an MPEG-4 container into a file under the cache's record
 * directory, named by the current time in milliseconds. startRecord and stopRecord each go through
 * the same permission request and share the recorder, file path, start time and recording flag
 * held in fields. stopRecord therefore relies on an earlier successful startRecord on the same
 * instance. The recorder is configured in the order MediaRecorder requires: source, output format,
 * output file, encoder, then prepare and start. stopRecord rejects recordings of one second or
 * less and reports the duration in whole seconds.
 */
package com.lanrelor.mrdc.teslacore.module.adapter.iml;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.media.MediaRecorder;

import com.lanrelor.mrdc.teslacore.module.adapter.TSLRecorderAdapterInterface;
import com.lanrelor.mrdc.teslacore.util.TSLFileUtil;
import com.lanrelor.mrdc.teslacore.util.TSLObserver;
import com.lanrelor.mrdc.teslacore.util.TSLRxjavaUtil;
import com.lanrelor.teslah5nativebrigelib.TSLCallAdapterInterface;

import java.io.File;
import java.util.HashMap;

public class TSLRecorderAdapterIml extends TSLAdapterIml implements TSLRecorderAdapterInterface {

    /**
     * Set by a successful startRecord; released and cleared by stopRecord or by a failed prepare
     * or start.
     */
    private MediaRecorder mRecorder = null;       // 音频录制器的实例
    private String filePath;                      // 音频文件的路径
    /**
     * startTime is taken just before prepare; timeInterval is computed in stopRecord from that
     * value.
     */
    private long timeInterval, startTime;
    /**
     * Becomes true only after start succeeds, and lets a second startRecord release the recorder
     * that is still running.
     */
    private boolean isRecording;

    @Override
    public void startRecord(Context context, TSLCallAdapterInterface tslCallAdapterInterface) {
        TSLRxjavaUtil.requestPermissionByFirstStep((Activity) context, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO)
                .subscribe(new TSLObserver<Boolean>() {
                    @Override
                    public void onNext(Boolean aBoolean) {
                        //存放录音文件夹路径
                        File file = new File(TSLFileUtil.getCacheRootPath() + "record" + File.separator);
                        if (!file.exists()) {
                            file.mkdirs();
                        }
                        // The file name is the current time in milliseconds, with no extension.
                        filePath = file.getAbsolutePath() + File.separator + System.currentTimeMillis();
                        // A running recorder is released before it is replaced; its file is left
                        // on disk.
                        if (isRecording) {
                            mRecorder.release();
                            mRecorder = null;
                        }
                        // 初始化
                        mRecorder = new MediaRecorder();
                        // 3.设置录音声音源为麦克风
                        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                        // 4.设置录音的文件编码方式
                        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                        // 5.设置录音文件路径
                        mRecorder.setOutputFile(filePath);
                        // 6.设置录音的声音编码方式
                        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                        // 开始计时长
                        startTime = System.currentTimeMillis();

                        // 以上准备好了，开始录音
                        try {
                            // 7.准备录音
                            mRecorder.prepare();
                            // 8.开始录音
                            mRecorder.start();
                            // Set only after start succeeded, so a failed attempt does not set the
                            // flag.
                            isRecording = true;

                            HashMap<String, Object> returnMap = new HashMap<>();
                            // The same path is returned again by stopRecord when recording ends.
                            returnMap.put("tempFilePath", filePath);
                            returnMap.put("errMsg", "startRecord:ok");
                            tslCallAdapterInterface.success(returnMap);
                        } catch (Exception e) {
                            // The half-built recorder is released and cleared, so a following
                            // stopRecord reports mRecorder==null.
                            mRecorder.release();
                            mRecorder = null;
                            tslCallAdapterInterface.error("startRecord:fail " + e.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        tslCallAdapterInterface.error("startRecord:fail " + e.getMessage());
                    }
                });
    }

    @Override
    public void stopRecord(Context context, TSLCallAdapterInterface tslCallAdapterInterface) {
        // Stopping goes through the same permission request before the recorder is touched.
        TSLRxjavaUtil.requestPermissionByFirstStep((Activity) context, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO)
                .subscribe(new TSLObserver<Boolean>() {
                    @Override
                    public void onNext(Boolean aBoolean) {
                        // 结束计时长
                        timeInterval = System.currentTimeMillis() - startTime;

                        if (mRecorder != null) {
                            try {
                                // For example, stopping after 2500 ms passes the check and reports
                                // duration 2; stopping after 1000 ms or less skips stop() and
                                // returns no file path.
                                if (timeInterval > 1000) {
                                    // 停止录音
                                    mRecorder.stop();

                                    HashMap<String, Object> returnMap = new HashMap<>();
                                    returnMap.put("tempFilePath", filePath);
                                    // Long division truncates, so 1999 ms is reported as 1.
                                    returnMap.put("duration", timeInterval / 1000);
                                    returnMap.put("errMsg", "stopRecord:ok");
                                    tslCallAdapterInterface.success(returnMap);
                                } else {
                                    tslCallAdapterInterface.error("stopRecord:fail duration < 1s");
                                }
                                // 释放实例
                                // 释放底层资源
                                mRecorder.release();
                                // The recorder is released on both the short and the normal path,
                                // so a repeated stopRecord finds it null.
                                mRecorder = null;
                                isRecording = false;
                            } catch (Exception e) {
                                // stop() can throw a RuntimeException, for example when no audio
                                // data was captured; the recorder is still released.
                                mRecorder.release();
                                mRecorder = null;
                                isRecording = false;
                                tslCallAdapterInterface.error("stopRecord:fail " + e.getMessage());
                            }
                        } else {
                            // Reached when stopRecord comes without a successful start, or after
                            // an earlier stop.
                            tslCallAdapterInterface.error("stopRecord:fail mRecorder==null");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        tslCallAdapterInterface.error("stopRecord:fail " + e.getMessage());
                    }
                });

    }

}

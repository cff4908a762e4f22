/*
 * Records voice clips with MediaRecorder and plays audio files with MediaPlayer through one
 * eagerly created shared instance. Recording state lives in isRecording and filePath: startRecord
 * builds a fresh recorder and sets both, and stopRecord reads them and then clears the recorder.
 * Playback reuses one player, which stopVoice replaces after stopping it. The end of each clip is
 * reported through the registered PlayerEvent.
 */
package com.lanrelor.mrdc.teslacore.util;

import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.text.TextUtils;
import android.util.Log;

import com.lanrelor.mrdc.teslacore.module.adapter.TSLMediaAdapterInterface;

import java.io.IOException;

/**
 * 媒体特性(音/视频)工具类
 */
public class TSLMediaUtil implements TSLMediaAdapterInterface {
    private static TSLMediaUtil instance = new TSLMediaUtil();
    private static final String TAG = "MediaUtil";
    /**
     * True only between a successful start and the next stop or toggle, and it guards the call to
     * mRecorder.stop().
     */
    private  boolean isRecording;
    /**
     * Output path of the latest recording, which stopRecord returns.
     */
    private  String filePath = "";
    private  MediaPlayer player;
    private PlayerEvent mPlayerEvent;

    private  MediaRecorder mRecorder = null;

    private TSLMediaUtil() {
        if(mRecorder == null){
            mRecorder = new MediaRecorder();
        }
        if (player == null){
            player = new MediaPlayer();
        }
    }

    public static TSLMediaUtil getInstance(){
        return instance;
    }

    public  MediaPlayer getPlayer(){
        return player;
    }

    public MediaRecorder getRecorder(){
        return  mRecorder;
    }

    public void stop(){
        if(player != null&& player.isPlaying()){
            player.stop();
        }
    }

    /**
     * audio recorder
     * @param  fileName 语音片段临时保存文件名
     * @return boolean true:开始录音，false:未开始录音
     */
    @Override
    public boolean startRecord(String fileName){
        boolean started = false;
        // An empty name becomes tsl-<current millis>-voc and is saved under
        // TSLFileUtil.getFileRootPath().
        if (TextUtils.isEmpty(fileName)){
            fileName = "tsl-"+System.currentTimeMillis()+"-voc";
        }
        // A call made while recording acts as a toggle. The recorder is released without stop(),
        // the flag is cleared and false is returned, so a later stopRecord returns an empty
        // string.
        if(isRecording){
            mRecorder.release();
            mRecorder = null;
            isRecording = false;
        }else {
            // Releases the recorder left from the constructor before building a new one.
            if (mRecorder != null) {
                mRecorder.release();
            }
            mRecorder = new MediaRecorder();
            // MediaRecorder needs this order: source, then output format, then output file and
            // encoder, then prepare and start; any other order throws IllegalStateException.
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
            filePath = TSLFileUtil.getFileRootPath()+"/"+fileName;
            mRecorder.setOutputFile(filePath);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            try {
                mRecorder.prepare();
                mRecorder.start();
                isRecording = true;
                started = true;
            } catch (Exception e) {
                // On failure the recorder is released, isRecording stays false and the method
                // returns false.
                Log.e(TAG, "prepare() failed");
                mRecorder.release();
                mRecorder = null;
            }
        }
        return started;
    }

    @Override
    public String stopRecord() {
        String recordFile = "";
        // Returns an empty string when no recording is active.
        if (isRecording){
            mRecorder.stop();
            mRecorder.release();
            mRecorder = null;
            isRecording = false;
            recordFile = filePath;
        }
        return recordFile;
    }

    /**
     * 播放本地音频文件
     */
    @Override
    public boolean playVoice(final String  filePath){
        boolean isOk;
        try {
            // reset returns the player to its idle state, so a new data source can be set even
            // after earlier playback.
            player.reset();
            player.setDataSource(filePath);
            player.prepare();
            player.start();

            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer mp) {
                    if (mPlayerEvent != null) {
                        mPlayerEvent.onPlayEnd(filePath);
                    }
                }
            });

            player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // Returning false makes MediaPlayer call the completion listener, so a
                    // playback error also triggers onPlayEnd.
                    return false;
                }
            });

            isOk = true;
        } catch (IOException e) {
            Log.e(TAG, "play error:" + e);
            isOk = false;
        }

        return isOk;
    }

    /**
     * 暂停播放音频
     */
    @Override
    public void pauseVoice() {
        if (player != null && player.isPlaying()){
            player.pause();
        }
    }

    /**
     * 停止音频播放
     */
    @Override
    public void stopVoice() {
        // Acts only while playing, so a paused clip keeps its player and position.
        if (player != null && player.isPlaying()){
            player.stop();
            player.release();
            // A fresh player keeps the shared instance able to play again.
            player = new MediaPlayer();
        }
    }

    /**
     * 设置音频播放监听器
     */
    @Override
    public void onVoicePlayEvent(PlayerEvent mPlayerEvent) {
        this.mPlayerEvent = mPlayerEvent;
    }

    /**
     * 设置从何处开始播放
     * @param msec
     */
    @Override
    public void seekTo(int msec) {
        // Valid only once playVoice has prepared a clip on the current player.
        player.seekTo(msec);
    }

    /**
     * 获取播放进度
     */
    @Override
    public int getCurrentPosition() {
        return player.getCurrentPosition();
    }

    /**
     * 播放音频事件回调
     */
    public interface PlayerEvent{
        void onPlayEnd(String filePath); //音频播放结束后回调
    }
}

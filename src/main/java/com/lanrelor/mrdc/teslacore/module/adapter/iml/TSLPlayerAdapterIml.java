/*
 * Plays a local audio file on one MediaPlayer held by the adapter, after requesting storage and
 * recording permissions. playVoice creates the player on first use, resets it for every file and
 * remembers the path, so the completion listener can post a TSLPlayerVoiceCompleteEvent for that
 * path on the default EventBus. pauseVoice and stopVoice act on the same player and do nothing
 * before the first successful playVoice.
 */
package com.lanrelor.mrdc.teslacore.module.adapter.iml;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.utils.WXLogUtils;
import com.lanrelor.mrdc.teslacore.event.TSLPlayerVoiceCompleteEvent;
import com.lanrelor.mrdc.teslacore.module.adapter.TSLPlayerAdapterInterface;
import com.lanrelor.mrdc.teslacore.util.TSLModuleUtil;
import com.lanrelor.mrdc.teslacore.util.TSLObserver;
import com.lanrelor.mrdc.teslacore.util.TSLRxjavaUtil;
import com.lanrelor.teslah5nativebrigelib.TSLCallAdapterInterface;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.greenrobot.eventbus.EventBus;

public class TSLPlayerAdapterIml extends TSLAdapterIml implements TSLPlayerAdapterInterface {

    /**
     * Null until the first playVoice reaches this point, then reused for every later file.
     */
    private MediaPlayer player;
    /**
     * Read by the completion listener, so starting another file before the first ends changes the
     * path the event reports.
     */
    private String playingPath;

    @Override
    public void playVoice(Context context, JSONObject jsonObject, TSLCallAdapterInterface tslCallAdapterInterface) {
        TSLRxjavaUtil.requestPermissionByFirstStep((Activity)context, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO)
                .subscribe(new TSLObserver<Boolean>() {
                    @Override
                    public void onNext(Boolean aBoolean) {


                        // Parameters are read only after the permission step, so a missing
                        // filePath is reported after that step completes.
                        final String filePath = TSLModuleUtil.initParam(jsonObject, "play", "filePath", tslCallAdapterInterface);
                        if (filePath == null) return;

                        File file = new File(filePath);
                        if (!file.exists()) {
                            tslCallAdapterInterface.error("play:fail file " + filePath + " is not exist");
                            return;
                        }
                        // The completion listener is attached once, when the player is created.
                        if(player == null){
                            player = new MediaPlayer();
                            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mediaPlayer) {
                                    // Stopping on completion leaves the player stopped; the reset
                                    // in the next playVoice makes it usable again.
                                    mediaPlayer.stop();
                                    EventBus.getDefault().post(new TSLPlayerVoiceCompleteEvent(playingPath));
                                }
                            });
                        }

                        playingPath = filePath;
                        try {
                            // Reset is needed because an earlier call may have left the player
                            // playing, paused or stopped.
                            player.reset();

                            // The stream is closed as soon as setDataSource returns, which
                            // MediaPlayer allows for a file descriptor source.
                            try (FileInputStream fs = new FileInputStream(filePath)) {
                                player.setDataSource(fs.getFD());
                            }
                            // prepare() is synchronous and blocks the calling thread until the
                            // file is ready.
                            player.prepare();
                            player.start();

                            tslCallAdapterInterface.success("playVoice:ok");
                        } catch (IOException e) {
                            WXLogUtils.e("TSLPlayerModule","play error:" + e);
                            tslCallAdapterInterface.error("play:fail " + e.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        tslCallAdapterInterface.error("play:fail " + e.getMessage());

                    }
                });
    }

    @Override
    public void pauseVoice() {
        // pause() is called only while playing, so a stopped or idle player is left alone.
        if (player != null && player.isPlaying()) {
            player.pause();
        }
    }

    @Override
    public void stopVoice() {
        if (player != null) {
            // stop() is called whenever a player exists, whatever its current state.
            player.stop();
        }
    }
}

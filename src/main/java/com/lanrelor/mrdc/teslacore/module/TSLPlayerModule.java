/*
 * Bridges voice playback for Weex scripts: play, pause and stop go to the player adapter from
 * TSLModuleAdapterManager, while completion arrives as a TSLPlayerVoiceCompleteEvent on the
 * default EventBus. onVoicePlayEnd stores the script's callback and subscribes this module, and
 * onEvent forwards each event to that callback until the page is destroyed.
 */
package com.lanrelor.mrdc.teslacore.module;

import android.media.MediaPlayer;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.lanrelor.mrdc.teslacore.event.TSLPlayerVoiceCompleteEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 播放器封装
 */
public class TSLPlayerModule extends WXModule {
  private MediaPlayer player;

  /**
   * Only the most recent callback from onVoicePlayEnd is kept; each call replaces the previous
   * one.
   */
  private JSCallback playEnd;

  @JSMethod
  public void playVoice(JSONObject obj, JSCallback success, JSCallback error, JSCallback complete) {
    TSLModuleAdapterCallBack callBack = new TSLModuleAdapterCallBack(success, error, complete);
    TSLModuleAdapterManager.getInstance()
        .getTslPlayerAdapterInterface()
        .playVoice(mWXSDKInstance.getContext(), obj, callBack);

  }

  @JSMethod
  public void pauseVoice() {
    TSLModuleAdapterManager.getInstance().getTslPlayerAdapterInterface().pauseVoice();
  }

  @JSMethod
  public void stopVoice() {
    TSLModuleAdapterManager.getInstance().getTslPlayerAdapterInterface().stopVoice();
  }

  @JSMethod
  public void onVoicePlayEnd(JSCallback callback) {
    // EventBus throws if the same subscriber is registered twice, so repeated calls check first.
    if (!EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().register(this);
    }
    playEnd = callback;

  }

  @Override
  public void onActivityDestroy() {
    super.onActivityDestroy();
    // A closed page stops hearing completion events.
    if (EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().unregister(this);
    }
  }

  @Subscribe
  public void onEvent(TSLPlayerVoiceCompleteEvent voiceCompleteEvent) {
    if (playEnd != null) {
      JSONObject obj = new JSONObject();
      obj.put("filePath", voiceCompleteEvent.filePath);
      // invokeAndKeepAlive keeps the callback usable, so one script handler receives a {filePath}
      // object for every finished voice.
      playEnd.invokeAndKeepAlive(obj);
    }
  }
}

/*
 * Declares voice playback where only the start call takes a Context, JSON options and a callback;
 * pause and stop take no arguments.
 */
package com.lanrelor.mrdc.teslacore.module.adapter;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.lanrelor.teslah5nativebrigelib.TSLCallAdapterInterface;

public interface TSLPlayerAdapterInterface {
    void playVoice(Context context, JSONObject playJsobject, TSLCallAdapterInterface tslCallAdapterInterface);

    void pauseVoice();

    void stopVoice();
}

/*
 * Declares voice playback and recording without a Context. The start calls return booleans,
 * stopRecord returns a String, and playback position is an int that seekTo takes.
 */
package com.lanrelor.mrdc.teslacore.module.adapter;

import com.lanrelor.mrdc.teslacore.util.TSLMediaUtil;

public interface TSLMediaAdapterInterface {

    void stopVoice();

    void onVoicePlayEvent(TSLMediaUtil.PlayerEvent playerEvent);

    boolean playVoice(String playFilePath);

    boolean startRecord(String fileName);

    String stopRecord();

    void pauseVoice();

    int getCurrentPosition();

    void seekTo(int position);
}

/*
 * Copies a sound element's path, duration, uuid and data size into public fields at construction.
 */
package com.lanrelor.mrdc.im;

import com.tencent.TIMSoundElem;

public class TeslaImSoundMessage {
    public long duration;
    public long dataSize;
    public String path;
    public String uuid;
    public TeslaImSoundMessage(TIMSoundElem timSoundElem){
        path = timSoundElem.getPath();
        duration =timSoundElem.getDuration();
        uuid = timSoundElem.getUuid();
        dataSize = timSoundElem.getDataSize();
    }
}

// Stand-in for the Tencent IM SDK's TIMSoundElem: a voice part of a message. It gets its uuid and
// size when sent; getSoundToFile copies the local original.
package com.tencent;

import java.io.File;
import java.util.UUID;

public class TIMSoundElem extends TIMElem {
    private String path = "";
    private long duration;
    private String uuid = "";
    private long dataSize;

    public void setPath(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getDuration() {
        return duration;
    }

    public String getUuid() {
        return uuid;
    }

    public long getDataSize() {
        return dataSize;
    }

    /** Called on send; returns false when the local file is missing. */
    boolean upload() {
        File f = new File(path);
        if (!f.isFile()) return false;
        if (uuid.isEmpty()) uuid = UUID.randomUUID().toString();
        dataSize = f.length();
        return true;
    }

    public void getSoundToFile(String path, TIMCallBack cb) {
        TIMManager.copyFile(this.path, path, cb);
    }

    @Override
    public TIMElemType getType() {
        return TIMElemType.Sound;
    }
}

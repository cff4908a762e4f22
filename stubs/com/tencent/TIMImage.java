// Stand-in for the Tencent IM SDK's TIMImage: one size of a sent image. There is no server, so
// getImage copies the local original the image was sent from.
package com.tencent;

import java.util.UUID;

public class TIMImage {
    private final TIMImageType type;
    private final String uuid = UUID.randomUUID().toString();
    private final String source;
    private final long width;
    private final long height;
    private final long size;

    TIMImage(TIMImageType type, String source, long width, long height, long size) {
        this.type = type;
        this.source = source;
        this.width = width;
        this.height = height;
        this.size = size;
    }

    public TIMImageType getType() {
        return type;
    }

    public String getUuid() {
        return uuid;
    }

    public long getWidth() {
        return width;
    }

    public long getHeight() {
        return height;
    }

    public long getSize() {
        return size;
    }

    public void getImage(String path, TIMCallBack cb) {
        TIMManager.copyFile(source, path, cb);
    }
}

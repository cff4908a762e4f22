/*
 * Copies a TIMImage's width, height, size, uuid and type enum name into plain public fields at
 * construction.
 */
package com.lanrelor.mrdc.im;

import com.tencent.TIMImage;

public class TeslaIMImage{
    public long width;
    public long height;
    public long size;
    public String type;
    public String uuid;

    public TeslaIMImage(TIMImage timImage){
        width=timImage.getWidth();
        height=timImage.getHeight();
        size=timImage.getSize();
        type=timImage.getType().name();
        uuid=timImage.getUuid();
    }
}

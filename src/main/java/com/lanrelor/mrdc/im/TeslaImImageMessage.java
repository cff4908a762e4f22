/*
 * Wraps an image element. Its local path becomes a file URI string, and each listed TIMImage
 * becomes a TeslaIMImage, kept in order.
 */
package com.lanrelor.mrdc.im;

import android.net.Uri;

import com.tencent.TIMImage;
import com.tencent.TIMImageElem;

import java.io.File;
import java.util.ArrayList;

public class TeslaImImageMessage {
    public String path;
    public  ArrayList<TeslaIMImage> teslaIMImages=new ArrayList<TeslaIMImage>();
    public boolean isOri;
    public TeslaImImageMessage(TIMImageElem timImageElem){
        Uri uri = Uri.fromFile(new File(timImageElem.getPath()));
        path=uri.toString();
        // Level 0 sets isOri; any other level leaves it false.
        isOri=timImageElem.getLevel()==0;
        ArrayList<TIMImage> timImages=timImageElem.getImageList();
        for(TIMImage timImage:timImages){
            TeslaIMImage teslaIMImage=new TeslaIMImage(timImage);
            teslaIMImages.add(teslaIMImage);
        }
    }
}

// Stand-in for the Tencent IM SDK's TIMImageElem: an image part of a message. When the message
// is sent, the image list is made from the local file (Thumb and Large, plus Original at level 0).
package com.tencent;

import android.graphics.BitmapFactory;

import java.io.File;
import java.util.ArrayList;

public class TIMImageElem extends TIMElem {
    private String path = "";
    private int level = 1;
    private final ArrayList<TIMImage> imageList = new ArrayList<>();

    public void setPath(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getLevel() {
        return level;
    }

    public ArrayList<TIMImage> getImageList() {
        return imageList;
    }

    /** Called on send; returns false when the local file is missing. */
    boolean upload() {
        File f = new File(path);
        if (!f.isFile()) return false;
        if (imageList.isEmpty()) {
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, o);
            imageList.add(new TIMImage(TIMImageType.Thumb, path, o.outWidth, o.outHeight, f.length()));
            imageList.add(new TIMImage(TIMImageType.Large, path, o.outWidth, o.outHeight, f.length()));
            if (level == 0) {
                imageList.add(new TIMImage(TIMImageType.Original, path, o.outWidth, o.outHeight, f.length()));
            }
        }
        return true;
    }

    @Override
    public TIMElemType getType() {
        return TIMElemType.Image;
    }
}

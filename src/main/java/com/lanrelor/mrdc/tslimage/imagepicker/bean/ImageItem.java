package com.lanrelor.mrdc.tslimage.imagepicker.bean;

import java.io.Serializable;

/**
 * One image of a folder (see ImageFolder). Two items are the same image when their paths match.
 */
public class ImageItem implements Serializable {
    public String name;       //图片的名字
    public String path;       //图片的路径
    public long size;         //图片的大小
    public String mimeType;   //图片的类型
    public long addTime;      //图片的创建时间

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ImageItem)) {
            return false;
        }
        ImageItem other = (ImageItem) o;
        return path == null ? other.path == null : path.equalsIgnoreCase(other.path);
    }

    @Override
    public int hashCode() {
        return path == null ? 0 : path.toLowerCase().hashCode();
    }
}

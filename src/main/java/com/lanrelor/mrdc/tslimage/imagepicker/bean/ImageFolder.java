/*
 * Serializable record of one image-picker folder, holding its name, path, cover image and images.
 * Two folders are equal when both path and name match ignoring case. For an object of another type
 * the cast failure is printed and equality falls back to Object identity.
 */
package com.lanrelor.mrdc.tslimage.imagepicker.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class ImageFolder implements Serializable {
    public String name;                         //当前文件夹的名字
    public String path;                         //当前文件夹的路径
    public ImageItem cover;                     //当前文件夹需要要显示的缩略图
    public ArrayList<ImageItem> images;         //当前文件夹下所有图片的集合

    @Override
    public boolean equals(Object o) {
        try {
            ImageFolder other = (ImageFolder) o;
            if(this.path.equalsIgnoreCase(other.path) && this.name.equalsIgnoreCase(other.name)){
                return true;
            }else{
                return false;
            }
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        return super.equals(o);
    }
}

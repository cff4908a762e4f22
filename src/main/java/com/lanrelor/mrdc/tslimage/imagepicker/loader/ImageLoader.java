/*
 * Pluggable image-loading contract: an implementation draws a path into an ImageView at a given
 * width and height and can clear its memory cache; it extends Serializable.
 */
package com.lanrelor.mrdc.tslimage.imagepicker.loader;

import android.app.Activity;
import android.widget.ImageView;

import java.io.Serializable;

/**
 * 自定义实现该接口，即可实现自己的图片加载框架
 */
public interface ImageLoader extends Serializable {
    void displayImage(Activity activity, String path,
                             ImageView imageView, int width,int height);

    void clearMemoryCache();
}

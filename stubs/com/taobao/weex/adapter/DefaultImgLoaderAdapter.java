// Stand-in for the image loader an app gives the Weex SDK: decodes a local file (a plain path or a
// file:// url) into the ImageView on the calling thread and tells the strategy's listener. Remote
// (http/https) images are not fetched: the listener hears that the load failed.
package com.taobao.weex.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import com.taobao.weex.common.WXImageStrategy;
import com.taobao.weex.dom.WXImageQuality;
import com.taobao.weex.utils.ImageDrawable;

import java.io.File;

public class DefaultImgLoaderAdapter implements IWXImgLoaderAdapter {

    @Override
    public void setImage(String url, ImageView view, WXImageQuality quality, WXImageStrategy strategy) {
        boolean ok = false;
        if (view != null) {
            Bitmap bitmap = decodeLocal(url);
            if (bitmap == null && strategy != null) {
                Bitmap placeHolder = decodeLocal(strategy.placeHolder);
                if (placeHolder != null) {
                    view.setImageDrawable(new ImageDrawable(view.getResources(), placeHolder));
                }
            }
            if (bitmap != null) {
                view.setImageDrawable(new ImageDrawable(view.getResources(), bitmap));
                ok = true;
            }
        }
        if (strategy != null && strategy.getImageListener() != null) {
            strategy.getImageListener().onImageFinish(url, view, ok, null);
        }
    }

    private static Bitmap decodeLocal(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        Uri uri = Uri.parse(url);
        String path;
        if (uri.getScheme() == null) {
            path = url;
        } else if ("file".equals(uri.getScheme())) {
            path = uri.getPath();
        } else {
            return null;
        }
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        return BitmapFactory.decodeFile(path);
    }
}

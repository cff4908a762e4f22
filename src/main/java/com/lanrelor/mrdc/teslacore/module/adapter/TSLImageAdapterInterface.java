package com.lanrelor.mrdc.teslacore.module.adapter;

import android.content.Context;

import com.lanrelor.teslah5nativebrigelib.TSLCallAdapterInterface;

import java.util.List;

public interface TSLImageAdapterInterface {
    /**
     * sizeType is a single int, while each other option is a list of strings.
     */
    void chooseImage(Context context, int sizeType, List<String> callBackType, List<String> sourceType, List<String> callBackPath, TSLCallAdapterInterface tslCallAdapterInterface);

    void getImageInfo(Context context, String jsonObject, TSLCallAdapterInterface tslCallAdapterInterface);

    /**
     * There is no callback here, so nothing about the preview reaches the caller.
     */
    void previewImage(Context context, String urls, List<String> str);

    void saveImageToPhotosAlbum(Context context, String src, TSLCallAdapterInterface tslCallAdapterInterface);
}

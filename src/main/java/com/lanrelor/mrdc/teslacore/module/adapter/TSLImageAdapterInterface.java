package com.lanrelor.mrdc.teslacore.module.adapter;

import android.content.Context;

import com.lanrelor.teslah5nativebrigelib.TSLCallAdapterInterface;

import java.util.List;

public interface TSLImageAdapterInterface {
    /**
     * count is the most images to choose; each other option is a list of strings.
     */
    void chooseImage(Context context, int count, List<String> filePaths, List<String> sizeType, List<String> sourceType, TSLCallAdapterInterface tslCallAdapterInterface);

    void getImageInfo(Context context, String jsonObject, TSLCallAdapterInterface tslCallAdapterInterface);

    /**
     * There is no callback here, so nothing about the preview reaches the caller.
     */
    void previewImage(Context context, String current, List<String> urls);

    void saveImageToPhotosAlbum(Context context, String src, TSLCallAdapterInterface tslCallAdapterInterface);
}

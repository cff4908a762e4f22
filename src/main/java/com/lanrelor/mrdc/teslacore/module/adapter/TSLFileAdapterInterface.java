/*
 * Declares file operations that each take a Context, a fastjson JSONObject of parameters and a
 * bridge callback. None returns a value, so each result reaches the caller only through the
 * callback.
 */
package com.lanrelor.mrdc.teslacore.module.adapter;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.lanrelor.teslah5nativebrigelib.TSLCallAdapterInterface;

public interface TSLFileAdapterInterface {
    void saveFile(Context context, JSONObject jsonObject, TSLCallAdapterInterface tslCallAdapterInterface);

    void getFileInfo(Context context, JSONObject jsonObject, TSLCallAdapterInterface tslCallAdapterInterface);

    void getSavedFileList(Context context, JSONObject jsonObject, TSLCallAdapterInterface tslCallAdapterInterface);

    void getSavedFileInfo(Context context, JSONObject jsonObject, TSLCallAdapterInterface tslCallAdapterInterface);

    void removeSavedFile(Context context, JSONObject jsonObject, TSLCallAdapterInterface tslCallAdapterInterface);

    /**
     * Opens a document described by the JSON parameters; as with the other methods here, its
     * outcome comes back only through the callback.
     */
    void openDocument(Context context, JSONObject jsonObject, TSLCallAdapterInterface tslCallAdapterInterface);
}

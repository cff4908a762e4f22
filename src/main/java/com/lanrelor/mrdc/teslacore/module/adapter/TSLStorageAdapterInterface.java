/*
 * Declares key-value storage in which each operation has an asynchronous form that reports through
 * a bridge callback and a Sync form that returns its result directly. Parameters arrive as a
 * fastjson JSONObject.
 */
package com.lanrelor.mrdc.teslacore.module.adapter;

import com.alibaba.fastjson.JSONObject;
import com.lanrelor.teslah5nativebrigelib.TSLCallAdapterInterface;

import java.util.HashMap;

public interface TSLStorageAdapterInterface {


    void setStorage(JSONObject jo, TSLCallAdapterInterface tslCallAdapterInterface);

    boolean setStorageSync(JSONObject jo);

    void getStorage(JSONObject jo, TSLCallAdapterInterface tslCallAdapterInterface);

    Object getStorageSync(JSONObject jo);

    void containsStorage(JSONObject jo, TSLCallAdapterInterface tslCallAdapterInterface);

    boolean containsStorageSync(JSONObject jo);

    void removeStorage(JSONObject jo, TSLCallAdapterInterface tslCallAdapterInterface);

    boolean removeStorageSync(JSONObject jo);

    void clearStorage(TSLCallAdapterInterface tslCallAdapterInterface);

    boolean clearStorageSync();

    void getStorageInfo(TSLCallAdapterInterface tslCallAdapterInterface);

    /**
     * Returns a raw HashMap, so callers get no compile-time type checking on the info keys or
     * values.
     */
    HashMap getStorageInfoSync();
}

/*
 * Maps local key-value storage calls onto SharedPreferencesUtil. Most operations come in two
 * forms: an asynchronous one that replies through invokeResult, and a synchronous one that returns
 * directly. Asynchronous forms check parameters with initParam and pass the callback; synchronous
 * forms pass null and return false when a required parameter is missing. Storage info replies list
 * the stored keys and report both size fields as 0.
 */
package com.lanrelor.mrdc.teslacore.module.adapter.iml;

import com.alibaba.fastjson.JSONObject;
import com.lanrelor.mrdc.teslacore.bean.TSLOperationResult;
import com.lanrelor.mrdc.teslacore.module.adapter.TSLStorageAdapterInterface;
import com.lanrelor.mrdc.teslacore.util.SharedPreferencesUtil;
import com.lanrelor.teslah5nativebrigelib.TSLCallAdapterInterface;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 本地存储
 */
public class TSLStorageAdapterIml extends TSLAdapterIml implements TSLStorageAdapterInterface {

    /**
     * The data may be any JSON value; whether it is stored is decided by
     * SharedPreferencesUtil.put.
     */
    @Override
    public void setStorage(final JSONObject jsonObject, final TSLCallAdapterInterface tslModuleAdapterCallBack) {
        // 检查参数 无配置成功，中断执行
        final String key = initParam(jsonObject, "setStorage", "key", tslModuleAdapterCallBack);
        if (key == null) return;
        Object data = initParam(jsonObject, "setStorage", "data", tslModuleAdapterCallBack);
        if (data == null) return;

        // The boolean returned by put sets both the success flag and the errMsg suffix.
        boolean result = SharedPreferencesUtil.put(key, data);
        HashMap<String, Object> returnMap = new HashMap<>();
        if (result) {
            returnMap.put("errMsg", "setStorage:ok");
        } else {
            returnMap.put("errMsg", "setStorage:fail");
        }
        invokeResult(new TSLOperationResult(result, returnMap), tslModuleAdapterCallBack);

    }


    @Override
    public boolean setStorageSync(final JSONObject jsonObject) {
        // With a null callback, a missing parameter shows up only as the false return value.
        final String key = initParam(jsonObject, "setStorageSync", "key", null);
        if (key == null) return false;
        Object data = initParam(jsonObject, "setStorageSync", "data", null);
        if (data == null) return false;
        return SharedPreferencesUtil.put(key, data);
    }

    @Override
    public void getStorage(final JSONObject jsonObject, final TSLCallAdapterInterface tslModuleAdapterCallBack) {
        // 检查参数 无配置成功，中断执行
        final String key = initParam(jsonObject, "getStorage", "key", tslModuleAdapterCallBack);
        if (key == null) return;

        // Once a key is given the reply is always ok; for an absent key, data holds whatever get
        // returns.
        Object data = SharedPreferencesUtil.get(key);
        HashMap<String, Object> returnMap = new HashMap<>();
        returnMap.put("errMsg", "getStorage:ok");
        returnMap.put("key", key);
        returnMap.put("data", data);
        invokeResult(new TSLOperationResult(true, returnMap), tslModuleAdapterCallBack);

    }


    @Override
    public Object getStorageSync(final JSONObject jsonObject) {
        final String key = initParam(jsonObject, "getStorageSync", "key", null);
        // A missing key parameter returns Boolean false rather than null, which looks the same as
        // a stored false value.
        if (key == null) return false;
        return SharedPreferencesUtil.get(key);
    }

    @Override
    public void getStorageInfo(final TSLCallAdapterInterface tslModuleAdapterCallBack) {
        ArrayList<String> keys = SharedPreferencesUtil.getKeys();
        HashMap<String, Object> returnMap = new HashMap<>();
        returnMap.put("errMsg", "getStorageInfo:ok");
        returnMap.put("keys", keys);
        // currentSize and limitSize are fixed at 0, not measured.
        returnMap.put("currentSize", 0);
        returnMap.put("limitSize", 0);
        invokeResult(new TSLOperationResult(true, returnMap), tslModuleAdapterCallBack);

    }


    @Override
    public HashMap getStorageInfoSync() {
        // Builds the same map as getStorageInfo, but under the "getStorageInfoSync:ok" message.
        ArrayList<String> keys = SharedPreferencesUtil.getKeys();
        HashMap<String, Object> returnMap = new HashMap<>();
        returnMap.put("errMsg", "getStorageInfoSync:ok");
        returnMap.put("keys", keys);
        returnMap.put("currentSize", 0);
        returnMap.put("limitSize", 0);
        return returnMap;
    }

    @Override
    public void containsStorage(final JSONObject jsonObject, final TSLCallAdapterInterface tslModuleAdapterCallBack) {
        // 检查参数 无配置成功，中断执行
        final String key = initParam(jsonObject, "containsStorage", "key", tslModuleAdapterCallBack);
        if (key == null) return;
        // The call itself always reports ok; whether the key exists is carried in "contains".
        boolean result = SharedPreferencesUtil.contain(key);
        HashMap<String, Object> returnMap = new HashMap<>();
        returnMap.put("errMsg", "containsStorage:ok");
        returnMap.put("key", key);
        returnMap.put("contains", result);
        invokeResult(new TSLOperationResult(true, returnMap), tslModuleAdapterCallBack);

    }


    @Override
    public boolean containsStorageSync(final JSONObject jsonObject) {
        // 检查参数 无配置成功，中断执行
        final String key = initParam(jsonObject, "containsStorageSync", "key", null);
        if (key == null) return false;
        return SharedPreferencesUtil.contain(key);
    }

    @Override
    public void removeStorage(final JSONObject jsonObject, final TSLCallAdapterInterface tslModuleAdapterCallBack) {
        // 检查参数 无配置成功，中断执行
        final String key = initParam(jsonObject, "removeStorage", "key", tslModuleAdapterCallBack);
        if (key == null) return;
        boolean result = SharedPreferencesUtil.remove(key);
        HashMap<String, Object> returnMap = new HashMap<>();
        // The key is returned as its own field only on success; on failure it appears in the
        // message.
        if (result) {
            returnMap.put("errMsg", "removeStorage:ok");
            returnMap.put("key", key);
        } else {
            returnMap.put("errMsg", "removeStorage:fail key=" + key);
        }

        invokeResult(new TSLOperationResult(result, returnMap), tslModuleAdapterCallBack);

    }


    @Override
    public boolean removeStorageSync(final JSONObject jsonObject) {
        // 检查参数 无配置成功，中断执行
        final String key = initParam(jsonObject, "removeStorage", "key", null);
        if (key == null) return false;
        return SharedPreferencesUtil.remove(key);
    }

    @Override
    public void clearStorage(final TSLCallAdapterInterface tslModuleAdapterCallBack) {
        // Clearing replies with the "removeStorage" prefix in errMsg, and success follows the
        // result of removeAll.
        boolean result = SharedPreferencesUtil.removeAll();
        HashMap<String, Object> returnMap = new HashMap<>();
        if (result) {
            returnMap.put("errMsg", "removeStorage:ok");
        } else {
            returnMap.put("errMsg", "removeStorage:fail");
        }

        invokeResult(new TSLOperationResult(result, returnMap), tslModuleAdapterCallBack);

    }


    @Override
    public boolean clearStorageSync() {
        // Returns the result of removeAll directly, with no parameters to check.
        return SharedPreferencesUtil.removeAll();
    }

}

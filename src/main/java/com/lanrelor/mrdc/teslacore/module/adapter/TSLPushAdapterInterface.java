/*
 * Declares push services bound to a Weex instance. Registration, token, account, tag and local
 * notification calls take fastjson options and answer through TSLModuleAdapterCallBack. The two
 * Sync methods skip the callback and return the token and the SDK type directly.
 */
package com.lanrelor.mrdc.teslacore.module.adapter;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKInstance;
import com.lanrelor.mrdc.teslacore.module.TSLModuleAdapterCallBack;

public interface TSLPushAdapterInterface {
    void register(WXSDKInstance instance, JSONObject jsobject, TSLModuleAdapterCallBack jsCallback);

    void unregister(WXSDKInstance instance, JSONObject jsobject, TSLModuleAdapterCallBack jsCallback);

    void getToken(WXSDKInstance instance, JSONObject jsobject, TSLModuleAdapterCallBack jsCallback);

    String getTokenSync(WXSDKInstance instance);

    /**
     * Returns the push SDK kind as an int; what each value stands for is decided wherever this
     * interface is implemented.
     */
    int getPushSdkTypeSync(WXSDKInstance instance);

    void bindAccount(WXSDKInstance instance, JSONObject jsobject, TSLModuleAdapterCallBack jsCallback);

    void deleteAccount(WXSDKInstance instance, JSONObject jsobject, TSLModuleAdapterCallBack jsCallback);

    void setTag(WXSDKInstance instance, JSONObject jsobject, TSLModuleAdapterCallBack jsCallback);

    void deleteTag(WXSDKInstance instance, JSONObject jsobject, TSLModuleAdapterCallBack jsCallback);

    void showLocalNotification(WXSDKInstance instance, JSONObject jsobject, TSLModuleAdapterCallBack jsCallback);
}

/*
 * Declares package state queries and updates for a Weex instance, taking fastjson options and
 * answering through TSLModuleAdapterCallBack instead of the bridge callback.
 */
package com.lanrelor.mrdc.teslacore.module.adapter;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKInstance;
import com.lanrelor.mrdc.teslacore.module.TSLModuleAdapterCallBack;

public interface TSLPackageManagerInterface {
    void getPackageState(WXSDKInstance instance, JSONObject jsObject, TSLModuleAdapterCallBack tslModuleAdapterCallBack);

    void updatePackage(WXSDKInstance instance, JSONObject jsObject, TSLModuleAdapterCallBack tslModuleAdapterCallBack);
}

/*
 * Gives Weex scripts two package operations, querying state and updating. Each one wraps the
 * script's three callbacks in a TSLModuleAdapterCallBack and delegates, with the page's Weex
 * instance, to the package manager adapter from TSLModuleAdapterManager.
 */
package com.lanrelor.mrdc.teslacore.module;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

public class TSLPackageManagerModule extends WXModule {
  public TSLPackageManagerModule() {
  }

  @JSMethod
  public void getPackageState(JSONObject obj, JSCallback success, JSCallback error, JSCallback complete) {
    TSLModuleAdapterCallBack callBack = new TSLModuleAdapterCallBack(success, error, complete);
    TSLModuleAdapterManager.getInstance().getTslPackageManagerAdapter().getPackageState(mWXSDKInstance, obj, callBack);
  }

  /**
   * The adapter decides which of the callbacks fire and with what data.
   */
  @JSMethod
  public void updatePackage(JSONObject obj, JSCallback success, JSCallback error, JSCallback complete) {
    TSLModuleAdapterCallBack callBack = new TSLModuleAdapterCallBack(success, error, complete);
    TSLModuleAdapterManager.getInstance().getTslPackageManagerAdapter().updatePackage(mWXSDKInstance, obj, callBack);
  }
}

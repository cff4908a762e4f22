/*
 * Exposes key-value storage to Weex scripts as pairs of calls that both reach the storage adapter
 * from TSLModuleAdapterManager. The plain versions run on the UI thread, which is the JSMethod
 * default, and report through a TSLModuleAdapterCallBack wrapping the script's three callbacks.
 * The Sync versions are marked uiThread = false, run on the Weex script thread and return the
 * adapter's value directly. No Weex instance or context is passed to the adapter, so every page
 * calls it the same way.
 */
package com.lanrelor.mrdc.teslacore.module;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import java.util.HashMap;

public class TSLStorageModule extends WXModule {

  /**
   * This module reads no key from obj and passes it to the adapter unchanged.
   */
  @JSMethod
  public void setStorage(JSONObject obj, JSCallback success, JSCallback error, JSCallback complete) {
    TSLModuleAdapterCallBack callBack = new TSLModuleAdapterCallBack(success, error, complete);

    TSLModuleAdapterManager.getInstance()
        .getTSLStorageAdapter()
        .setStorage(obj, callBack);
  }

  /**
   * This is a blocking call: the script waits for the adapter's write result before its next
   * statement.
   */
  @JSMethod(uiThread = false)
  public boolean setStorageSync(JSONObject obj) {
    return TSLModuleAdapterManager.getInstance().getTSLStorageAdapter().setStorageSync(obj);
  }

  @JSMethod
  public void getStorage(JSONObject obj, JSCallback success, JSCallback error, JSCallback complete) {
    TSLModuleAdapterCallBack callBack = new TSLModuleAdapterCallBack(success, error, complete);
    TSLModuleAdapterManager.getInstance()
        .getTSLStorageAdapter()
        .getStorage(obj, callBack);
  }

  /**
   * Declared as Object, so the adapter's value goes back to the script with whatever type it has.
   */
  @JSMethod(uiThread = false)
  public Object getStorageSync(JSONObject obj) {
    return TSLModuleAdapterManager.getInstance().getTSLStorageAdapter().getStorageSync(obj);
  }

  @JSMethod
  public void getStorageInfo(JSCallback success, JSCallback error, JSCallback complete) {
    TSLModuleAdapterCallBack callBack = new TSLModuleAdapterCallBack(success, error, complete);
    TSLModuleAdapterManager.getInstance()
        .getTSLStorageAdapter()
        .getStorageInfo(callBack);
  }

  @JSMethod(uiThread = false)
  public HashMap getStorageInfoSync() {
    return TSLModuleAdapterManager.getInstance().getTSLStorageAdapter().getStorageInfoSync();
  }

  @JSMethod
  public void containsStorage(JSONObject obj, JSCallback success, JSCallback error, JSCallback complete) {
    TSLModuleAdapterCallBack callBack = new TSLModuleAdapterCallBack(success, error, complete);
    TSLModuleAdapterManager.getInstance()
        .getTSLStorageAdapter()
        .containsStorage(obj, callBack);
  }

  @JSMethod(uiThread = false)
  public boolean containsStorageSync(JSONObject obj) {
    return TSLModuleAdapterManager.getInstance().getTSLStorageAdapter().containsStorageSync(obj);
  }

  @JSMethod
  public void removeStorage(JSONObject obj, JSCallback success, JSCallback error, JSCallback complete) {
    TSLModuleAdapterCallBack callBack = new TSLModuleAdapterCallBack(success, error, complete);
    TSLModuleAdapterManager.getInstance()
        .getTSLStorageAdapter()
        .removeStorage(obj, callBack);
  }

  @JSMethod(uiThread = false)
  public boolean removeStorageSync(JSONObject obj) {
    return TSLModuleAdapterManager.getInstance().getTSLStorageAdapter().removeStorageSync(obj);
  }

  /**
   * Neither clear method takes a request object; the adapter receives only the callback here, and
   * nothing at all in clearStorageSync.
   */
  @JSMethod
  public void clearStorage(JSCallback success, JSCallback error, JSCallback complete) {
    TSLModuleAdapterCallBack callBack = new TSLModuleAdapterCallBack(success, error, complete);
    TSLModuleAdapterManager.getInstance()
        .getTSLStorageAdapter()
        .clearStorage(callBack);
  }

  @JSMethod(uiThread = false)
  public boolean clearStorageSync() {
    return TSLModuleAdapterManager.getInstance().getTSLStorageAdapter().clearStorageSync();
  }
}

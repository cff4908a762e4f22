/*
 * Exposes push-notification operations to Weex scripts. Each call is forwarded to the push adapter
 * from TSLModuleAdapterManager together with the page's Weex instance. Asynchronous methods pack
 * the three script callbacks into a TSLModuleAdapterCallBack, while the Sync methods return the
 * adapter's value to the script directly.
 */
package com.lanrelor.mrdc.teslacore.module;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

/**
 * 推送模块
 */
public class TSLPushModule extends WXModule {

  @JSMethod
  public void register(JSCallback success, JSCallback error, JSCallback complete) {
    // The script passes no arguments here, so an empty request object is sent to keep the same
    // adapter call shape as bindAccount and setTag.
    JSONObject obj = new JSONObject();
    TSLModuleAdapterCallBack callBack = new TSLModuleAdapterCallBack(success, error, complete);
    TSLModuleAdapterManager.getInstance()
        .getTslPushAdapterInterface()
        .register(mWXSDKInstance, obj, callBack);
  }

  @JSMethod
  public void unregister(JSCallback success, JSCallback error, JSCallback complete) {
    // Empty request, as in register, because the script supplies no options.
    JSONObject obj = new JSONObject();
    TSLModuleAdapterCallBack callBack = new TSLModuleAdapterCallBack(success, error, complete);
    TSLModuleAdapterManager.getInstance()
        .getTslPushAdapterInterface()
        .unregister(mWXSDKInstance, obj, callBack);
  }

  /**
   * This method, like deleteAccount, setTag and deleteTag, passes the script's object to the
   * adapter unchanged; this module reads no field from it.
   */
  @JSMethod
  public void bindAccount(JSONObject obj, JSCallback success, JSCallback error, JSCallback complete) {
    TSLModuleAdapterCallBack callBack = new TSLModuleAdapterCallBack(success, error, complete);
    TSLModuleAdapterManager.getInstance()
        .getTslPushAdapterInterface()
        .bindAccount(mWXSDKInstance, obj, callBack);
  }

  @JSMethod
  public void deleteAccount(JSONObject obj, JSCallback success, JSCallback error, JSCallback complete) {
    TSLModuleAdapterCallBack callBack = new TSLModuleAdapterCallBack(success, error, complete);
    TSLModuleAdapterManager.getInstance()
        .getTslPushAdapterInterface()
        .deleteAccount(mWXSDKInstance, obj, callBack);
  }

  @JSMethod
  public void setTag(JSONObject obj, JSCallback success, JSCallback error, JSCallback complete) {
    TSLModuleAdapterCallBack callBack = new TSLModuleAdapterCallBack(success, error, complete);
    TSLModuleAdapterManager.getInstance()
        .getTslPushAdapterInterface()
        .setTag(mWXSDKInstance, obj, callBack);
  }

  @JSMethod
  public void deleteTag(JSONObject obj, JSCallback success, JSCallback error, JSCallback complete) {
    TSLModuleAdapterCallBack callBack = new TSLModuleAdapterCallBack(success, error, complete);
    TSLModuleAdapterManager.getInstance()
        .getTslPushAdapterInterface()
        .deleteTag(mWXSDKInstance, obj, callBack);
  }

  @JSMethod
  public void getToken(JSCallback success, JSCallback error, JSCallback complete) {
    // Empty request again; unlike getTokenSync, any result reaches the script only through the
    // wrapped callbacks.
    JSONObject obj = new JSONObject();
    TSLModuleAdapterCallBack callBack = new TSLModuleAdapterCallBack(success, error, complete);
    TSLModuleAdapterManager.getInstance()
        .getTslPushAdapterInterface()
        .getToken(mWXSDKInstance, obj, callBack);
  }

  /**
   * uiThread = false runs this on the Weex script thread, so the adapter's String is returned to
   * the script synchronously.
   */
  @JSMethod(uiThread = false)
  public String getTokenSync() {
    return TSLModuleAdapterManager.getInstance().getTslPushAdapterInterface().getTokenSync(mWXSDKInstance);
  }

  @JSMethod
  public void showLocalNotification(JSONObject obj, JSCallback success, JSCallback error, JSCallback complete) {
    TSLModuleAdapterCallBack callBack = new TSLModuleAdapterCallBack(success, error, complete);
    TSLModuleAdapterManager.getInstance()
        .getTslPushAdapterInterface()
        .showLocalNotification(mWXSDKInstance, obj, callBack);
  }

  /**
   * The adapter's int is returned as is; this module gives the number no meaning of its own.
   */
  @JSMethod(uiThread = false)
  public int getPushSdkTypeSync() {
    return TSLModuleAdapterManager.getInstance().getTslPushAdapterInterface().getPushSdkTypeSync(mWXSDKInstance);
  }
}

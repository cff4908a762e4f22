/*
 * Exposes QR code scanning to Weex scripts through the QR adapter from TSLModuleAdapterManager.
 * Each call hands the adapter the page's Android context and a TSLModuleAdapterCallBack built from
 * the script's callbacks.
 */
package com.lanrelor.mrdc.teslacore.module;

import android.annotation.TargetApi;
import android.os.Build;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

public class TSLQRModule extends WXModule {

  @JSMethod(uiThread = true)
  @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
  public void scanCode(JSONObject obj, JSCallback success, JSCallback error, JSCallback complete) {
    // The request object is ignored; only the context and callbacks reach the adapter.
    TSLModuleAdapterCallBack callBack = new TSLModuleAdapterCallBack(success, error, complete);
    TSLModuleAdapterManager.getInstance().getTslqrAdapterInterface().scanCode(mWXSDKInstance.getContext(), callBack);
  }

  @JSMethod(uiThread = true)
  public void decScan(JSONObject obj, JSCallback success, JSCallback error, JSCallback complete) {
    TSLModuleAdapterCallBack callBack = new TSLModuleAdapterCallBack(success, error, complete);
    // fastjson's getString returns null for a missing "url" key, so in that case the adapter
    // receives null instead of an exception being raised here.
    TSLModuleAdapterManager.getInstance().getTslqrAdapterInterface().decScan(mWXSDKInstance.getContext(),
        obj.getString("url"), callBack);
  }
}

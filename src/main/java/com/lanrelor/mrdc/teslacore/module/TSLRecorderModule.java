/*
 * Lets Weex scripts start and stop audio recording through the recorder adapter from
 * TSLModuleAdapterManager. Each call passes the page's Android context and its own
 * TSLModuleAdapterCallBack, so stop results go to the callbacks given to stopRecord, not to those
 * given to startRecord.
 */
package com.lanrelor.mrdc.teslacore.module;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

public class TSLRecorderModule extends WXModule {

  @JSMethod
  public void startRecord(JSCallback success, JSCallback error, JSCallback complete) {
    TSLModuleAdapterCallBack callBack = new TSLModuleAdapterCallBack(success, error, complete);
    TSLModuleAdapterManager.getInstance()
        .getTslRecorderAdapterInterface()
        .startRecord(mWXSDKInstance.getContext(), callBack);

  }

  @JSMethod
  public void stopRecord(JSCallback success, JSCallback error, JSCallback complete) {
    TSLModuleAdapterCallBack callBack = new TSLModuleAdapterCallBack(success, error, complete);
    TSLModuleAdapterManager.getInstance()
        .getTslRecorderAdapterInterface()
        .stopRecord(mWXSDKInstance.getContext(), callBack);
  }
}

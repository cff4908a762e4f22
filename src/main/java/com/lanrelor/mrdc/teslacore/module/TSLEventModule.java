/*
 * Opens a URL from JavaScript through the navigator adapter, ignoring null or empty strings, with
 * no callback to report the outcome.
 */
package com.lanrelor.mrdc.teslacore.module;

import android.text.TextUtils;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXModule;

public class TSLEventModule extends WXModule{
    @JSMethod
    public void openURL(String url){
        if (TextUtils.isEmpty(url)) {
            return;
        }
        TSLModuleAdapterManager.getInstance().getNavigatorAdapter().jumpActivity(mWXSDKInstance,url,null);
    }
}

/*
 * Declares page navigation driven by a Weex WXSDKInstance and fastjson options. push and
 * redirectTo report through a bridge callback, while pop takes only a Context and options.
 */
package com.lanrelor.mrdc.teslacore.module.adapter;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKInstance;
import com.lanrelor.teslah5nativebrigelib.TSLCallAdapterInterface;

public interface TSLNavigatorAdapterInterface {
    void push(WXSDKInstance instance, JSONObject jsObject, TSLCallAdapterInterface callAdapterInterface);

    void pop(Context context, JSONObject jsObject);

    void redirectTo(WXSDKInstance instance, JSONObject jsObject, TSLCallAdapterInterface callAdapterInterface);

    /**
     * The boolean is the only result this call hands back to its caller.
     */
    boolean jumpActivity(WXSDKInstance instance, String url, JSONObject optionJson);

    Object getCurrentPagesSync(WXSDKInstance instance);

    void moveToback(WXSDKInstance instance, JSONObject jsObject);

    void exit(WXSDKInstance instance, JSONObject jsObject);
}

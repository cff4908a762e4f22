/*
 * Delivers a result to a named global page function by running a script in the WebView through the
 * manager. invoke calls the function and then deletes it from window, so it fires only once;
 * invokeAndKeepAlive leaves it in place for later calls.
 */
package com.lanrelor.teslah5nativebrigelib;

import android.content.Context;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;

public class TSLSimpleH5NativeBrigeCallBack implements TSLH5NativeBrigeCallBack{

    private Context context;
    private WebView webView;
    private String cbName;


    public TSLSimpleH5NativeBrigeCallBack(Context context, WebView webView, String cbName) {
        this.context = context;
        this.webView = webView;
        this.cbName = cbName;

    }

    @Override
    public void invoke(Object data) {
        // The data is serialized to JSON as the single argument: cbName "cb1" with {"errMsg":"ok"}
        // gives cb1({"errMsg":"ok"});delete window.cb1.
        String resp = String.format("%s(%s);", cbName, JSONObject.toJSONString(data));


        //清除cb函数
        String cleanupCb = "delete window." + cbName;
        TSLH5NativeBrigeManager.evaluateJavascript(context, webView, resp + cleanupCb);
    }

    @Override
    public void invokeAndKeepAlive(Object data) {
        // No delete follows, so the same function can receive later results.
        String resp = String.format("%s(%s);", cbName, JSONObject.toJSONString(data));
        TSLH5NativeBrigeManager.evaluateJavascript(context, webView, resp);
    }
}

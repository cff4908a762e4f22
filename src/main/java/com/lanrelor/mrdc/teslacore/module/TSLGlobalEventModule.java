/*
 * Turns a JS call into an in-app broadcast: an Intent with action wx_global_action carries
 * eventName and eventParams to receivers in this package.
 */
package com.lanrelor.mrdc.teslacore.module;

import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXGlobalEventModule;
import com.taobao.weex.annotation.JSMethod;

public class TSLGlobalEventModule extends WXGlobalEventModule {

    @JSMethod(uiThread = false)
    public void fireGlobalEvent(JSONObject jsonObject){
        Intent intent = new Intent("wx_global_action");
        intent.putExtra("eventName",jsonObject.getString("eventName"));
        // eventParams may be any JSON value, so it is serialised to text to fit a String extra.
        intent.putExtra("eventParams", JSONObject.toJSONString(jsonObject.get("eventParams")));
        // Limits the broadcast to receivers inside this app's own package.
        intent.setPackage(mWXSDKInstance.getContext().getPackageName());
        mWXSDKInstance.getContext().sendBroadcast(intent);
    }
}

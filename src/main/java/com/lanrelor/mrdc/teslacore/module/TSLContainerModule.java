/*
 * Lets Weex JavaScript register a back-button callback, published on the default EventBus with
 * this instance's id, and broadcast named global events as intents limited to this app.
 */
package com.lanrelor.mrdc.teslacore.module;

import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.lanrelor.mrdc.teslacore.event.TSLBackBtnListenerRegisterEvent;

import org.greenrobot.eventbus.EventBus;

public class TSLContainerModule extends WXModule{

    /**
     * Kept so the reference can be dropped in onActivityDestroy; the posted event carries the same
     * callback object.
     */
    JSCallback backBtnListener;
    @JSMethod
    public void registerBack(final JSCallback backBtnCallBack){
        this.backBtnListener = backBtnCallBack;
        EventBus.getDefault().post(
                new TSLBackBtnListenerRegisterEvent(backBtnListener, this.mWXSDKInstance.getInstanceId()));
    }


    //清空引用
    @Override
    public void onActivityDestroy()
    {
        super.onActivityDestroy();
        backBtnListener = null;
    }
    @JSMethod(uiThread = false)
    public void fireGlobalEvent(final JSONObject args) {
        // setPackage limits delivery to receivers in this app's own package; eventParams is sent
        // as a JSON string, so receivers must parse it back.
        Intent intent = new Intent("wx_global_action");
        intent.putExtra("eventName", args.getString("eventName"));
        intent.putExtra("eventParams", JSONObject.toJSONString(args.get("eventParams")));
        intent.setPackage(mWXSDKInstance.getContext().getPackageName());
        mWXSDKInstance.getContext().sendBroadcast(intent);
    }
}

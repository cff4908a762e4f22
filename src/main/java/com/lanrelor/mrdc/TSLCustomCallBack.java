/*
 * Routes both one-shot and keep-alive JSCallback invocations to a single abstract callBack
 * handler.
 */
package com.lanrelor.mrdc;

import com.taobao.weex.bridge.JSCallback;

public abstract class TSLCustomCallBack implements JSCallback {
    @Override
    public void invoke(Object data) {
        callBack(data);
    }

    @Override
    public void invokeAndKeepAlive(Object data) {
        callBack(data);
    }

    public abstract void callBack(Object data);
}

// Stand-in for the Weex SDK's WXGlobalEventModule (registered as "globalEvent"): a page registers a
// callback per global event name; WXSDKInstance.fireGlobalEventCallback calls it (kept alive).
package com.taobao.weex;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

public class WXGlobalEventModule extends WXModule {

    @JSMethod
    public void addEventListener(String eventName, JSCallback callback) {
        if (eventName == null || callback == null) {
            return;
        }
        mWXSDKInstance.addGlobalEventCallback(eventName, callback);
    }

    @JSMethod
    public void removeEventListener(String eventName) {
        if (eventName != null) {
            mWXSDKInstance.removeGlobalEventCallbacks(eventName);
        }
    }
}

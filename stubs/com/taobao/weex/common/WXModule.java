// Stand-in for the Weex SDK's WXModule: the base of a native module. The engine creates one object per
// page instance and module name, sets mWXSDKInstance, and passes the page's activity results and the
// activity's end on to it.
package com.taobao.weex.common;

import android.content.Intent;

import com.taobao.weex.WXSDKInstance;

public abstract class WXModule {
    public WXSDKInstance mWXSDKInstance;

    public void onActivityDestroy() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}

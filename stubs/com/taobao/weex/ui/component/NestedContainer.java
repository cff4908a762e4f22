// Stand-in for the Weex SDK's NestedContainer: the host of a page nested in another page.
package com.taobao.weex.ui.component;

import android.view.ViewGroup;

import com.taobao.weex.WXSDKInstance;

public interface NestedContainer {
    void reload();

    void renderNewURL(String url);

    void setOnNestEventListener(OnNestedInstanceEventListener listener);

    ViewGroup getViewContainer();

    interface OnNestedInstanceEventListener {
        void onException(NestedContainer comp, String errCode, String msg);

        void onCreated(NestedContainer comp, WXSDKInstance nestedInstance);
    }
}

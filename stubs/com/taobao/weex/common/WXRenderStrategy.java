// Stand-in for the Weex SDK's WXRenderStrategy: how a page is rendered. The stand-in keeps it only.
package com.taobao.weex.common;

public enum WXRenderStrategy {
    APPEND_ASYNC,
    APPEND_ONCE
}

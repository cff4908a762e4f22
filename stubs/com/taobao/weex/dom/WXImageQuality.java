// Stand-in for the Weex SDK's WXImageQuality: the quality an image is requested in ("quality" attr).
package com.taobao.weex.dom;

public enum WXImageQuality {
    ORIGINAL, LOW, NORMAL, HIGH, AUTO
}

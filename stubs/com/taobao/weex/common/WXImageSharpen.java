// Stand-in for the Weex SDK's WXImageSharpen: whether an image is to be sharpened ("sharpen" attr).
package com.taobao.weex.common;

public enum WXImageSharpen {
    UNSHARPEN,
    SHARPEN
}

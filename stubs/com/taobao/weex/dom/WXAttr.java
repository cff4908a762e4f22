// Stand-in for the Weex SDK's WXAttr: a DOM node's attributes, with the typed readers callers use.
package com.taobao.weex.dom;

import com.taobao.weex.common.WXImageSharpen;
import com.taobao.weex.utils.WXUtils;

import java.util.HashMap;

public class WXAttr extends HashMap<String, Object> {

    public String getImageSrc() {
        return WXUtils.getString(get("src"), null);
    }

    /** "sharpen" attr: "sharpen" gives SHARPEN, anything else UNSHARPEN. */
    public WXImageSharpen getImageSharpen() {
        Object value = get("sharpen");
        return "sharpen".equals(value) ? WXImageSharpen.SHARPEN : WXImageSharpen.UNSHARPEN;
    }

    /** "quality" (or "imageQuality") attr: original/low/normal/high; AUTO when unset or unknown. */
    public WXImageQuality getImageQuality() {
        Object value = containsKey("quality") ? get("quality") : get("imageQuality");
        if (value != null) {
            for (WXImageQuality quality : WXImageQuality.values()) {
                if (quality.name().equalsIgnoreCase(value.toString().trim())) {
                    return quality;
                }
            }
        }
        return WXImageQuality.AUTO;
    }
}

// Stand-in for the Weex SDK's WXStyle: a DOM node's styles, with the typed readers callers use.
package com.taobao.weex.dom;

import com.taobao.weex.utils.WXUtils;

import java.util.HashMap;

public class WXStyle extends HashMap<String, Object> {

    /** "borderRadius" style in px; 0 when unset. */
    public float getBorderRadius() {
        return getFloat("borderRadius", 0);
    }

    float getFloat(String key, float defaultValue) {
        Float value = WXUtils.getFloat(get(key), null);
        return value == null || value.isNaN() ? defaultValue : value;
    }
}

// Stand-in for the Weex SDK's WXStyle: a DOM node's styles, with the typed readers callers use.
package com.taobao.weex.dom;

import com.taobao.weex.utils.WXUtils;

import java.util.HashMap;

public class WXStyle extends HashMap<String, Object> {

    float getFloat(String key, float defaultValue) {
        Float value = WXUtils.getFloat(get(key), null);
        return value == null || value.isNaN() ? defaultValue : value;
    }
}

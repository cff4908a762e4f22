// Stand-in for the Weex SDK's WXDomUtils: the content box of a DOM node, its layout size less its
// padding and border widths (styles "padding", "paddingLeft", "borderWidth", "borderLeftWidth"...).
package com.taobao.weex.utils;

import com.taobao.weex.dom.ImmutableDomObject;

import java.util.Map;

public class WXDomUtils {

    public static float getContentWidth(ImmutableDomObject dom) {
        Map<String, Object> styles = dom.getStyles();
        float width = dom.getLayoutWidth()
                - edge(styles, "padding", "Left") - edge(styles, "padding", "Right")
                - edge(styles, "border", "Left", "Width") - edge(styles, "border", "Right", "Width");
        return Math.max(0, width);
    }

    public static float getContentHeight(ImmutableDomObject dom) {
        Map<String, Object> styles = dom.getStyles();
        float height = dom.getLayoutHeight()
                - edge(styles, "padding", "Top") - edge(styles, "padding", "Bottom")
                - edge(styles, "border", "Top", "Width") - edge(styles, "border", "Bottom", "Width");
        return Math.max(0, height);
    }

    private static float edge(Map<String, Object> styles, String kind, String side) {
        return edge(styles, kind, side, "");
    }

    /** e.g. "paddingLeft", falling back to "padding"; or "borderLeftWidth", falling back to "borderWidth". */
    private static float edge(Map<String, Object> styles, String kind, String side, String suffix) {
        if (styles == null) {
            return 0;
        }
        Object value = styles.get(kind + side + suffix);
        if (value == null) {
            value = styles.get(kind + suffix);
        }
        Float number = WXUtils.getFloat(value, 0f);
        return number.isNaN() ? 0 : number;
    }
}

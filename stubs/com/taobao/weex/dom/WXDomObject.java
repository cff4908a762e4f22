// Stand-in for the Weex SDK's WXDomObject: a component's DOM node (ref, attributes, styles, events).
// The stand-in does no layout: the layout size is the node's numeric width/height style.
package com.taobao.weex.dom;

import java.util.Map;

public class WXDomObject implements ImmutableDomObject {
    private String ref;
    private final WXAttr attrs = new WXAttr();
    private final WXStyle styles = new WXStyle();
    private final WXEvent events = new WXEvent();

    public WXDomObject() {
    }

    public WXDomObject(String ref, Map<String, Object> attrs, Map<String, Object> styles) {
        this.ref = ref;
        if (attrs != null) {
            this.attrs.putAll(attrs);
        }
        if (styles != null) {
            this.styles.putAll(styles);
        }
    }

    public String getRef() {
        return ref;
    }

    @Override
    public WXAttr getAttrs() {
        return attrs;
    }

    @Override
    public WXStyle getStyles() {
        return styles;
    }

    @Override
    public WXEvent getEvents() {
        return events;
    }

    @Override
    public float getLayoutWidth() {
        return styles.getFloat("width", 0);
    }

    @Override
    public float getLayoutHeight() {
        return styles.getFloat("height", 0);
    }
}

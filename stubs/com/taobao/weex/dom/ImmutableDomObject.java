// Stand-in for the Weex SDK's ImmutableDomObject: the read side of a component's DOM node.
package com.taobao.weex.dom;

public interface ImmutableDomObject {
    WXAttr getAttrs();

    WXStyle getStyles();

    WXEvent getEvents();

    float getLayoutWidth();

    float getLayoutHeight();
}

// Stand-in for the Weex SDK's WXEvent: the event types a page listens for on a DOM node.
package com.taobao.weex.dom;

import java.util.ArrayList;

public class WXEvent extends ArrayList<String> {
}

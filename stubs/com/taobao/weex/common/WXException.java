// Stand-in for the Weex SDK's WXException: the checked exception registration throws.
package com.taobao.weex.common;

public class WXException extends Exception {
    public WXException(String message) {
        super(message);
    }
}

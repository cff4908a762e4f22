// Stand-in for the Weex SDK's JSCallback: a script function handed to a native method. invoke is a
// one-shot answer, invokeAndKeepAlive may be called again. No script runs in the stand-in: whoever
// calls the module (a test, the app's start) supplies the implementation.
package com.taobao.weex.bridge;

public interface JSCallback {
    void invoke(Object data);

    void invokeAndKeepAlive(Object data);
}

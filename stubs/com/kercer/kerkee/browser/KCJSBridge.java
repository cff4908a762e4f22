// Stand-in for kerkee's KCJSBridge: native-to-page calls of the page's JavaScript functions.
package com.kercer.kerkee.browser;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

public class KCJSBridge {

    /**
     * Runs function(args) in the page on the main thread; argsJson is the argument list's JSON
     * text (e.g. {"id":1} or 1,"a"), empty or null for none.
     */
    public static void callJSFunctionOnMainThread(final WebView webView, String function, String argsJson) {
        if (webView == null || function == null || function.isEmpty()) {
            return;
        }
        final String script = function + "(" + (argsJson == null ? "" : argsJson) + ")";
        Runnable run = new Runnable() {
            @Override
            public void run() {
                webView.evaluateJavascript(script, null);
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            run.run();
        } else {
            new Handler(Looper.getMainLooper()).post(run);
        }
    }
}

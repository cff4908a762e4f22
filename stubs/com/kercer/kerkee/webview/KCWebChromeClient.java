// Stand-in for kerkee's KCWebChromeClient: a WebChromeClient that answers kerkee bridge prompts
// (so no prompt dialog shows for them) and offers the old file chooser hook.
package com.kercer.kerkee.webview;

import android.net.Uri;
import android.webkit.JsPromptResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.kercer.kerkee.bridge.KCClassParser;

public class KCWebChromeClient extends WebChromeClient {

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        if (message != null && new KCClassParser(message).getJSClzName() != null) {
            result.confirm();
            return true;
        }
        return super.onJsPrompt(view, url, message, defaultValue, result);
    }

    /**
     * File input of older web views; nothing is chosen unless a subclass handles it.
     */
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        uploadMsg.onReceiveValue(null);
    }
}

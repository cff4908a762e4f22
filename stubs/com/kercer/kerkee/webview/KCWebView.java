// Stand-in for kerkee's KCWebView: the web view the kerkee bridge runs in; here a plain WebView.
package com.kercer.kerkee.webview;

import android.content.Context;
import android.webkit.WebView;

public class KCWebView extends WebView {

    public KCWebView(Context context) {
        super(context);
    }
}

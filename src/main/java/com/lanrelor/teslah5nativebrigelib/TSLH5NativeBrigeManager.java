/*
 * Owns the bridge for one WebView: on construction it creates the JavaScript interface and
 * registers it under the reserved name, then keeps a map from namespace to handler object that the
 * interface consults on each call. Handlers are added and removed here; the static helpers run
 * script in the page on the UI thread, which is how debug output and callbacks reach the page.
 * Script runs only when the given context is an Activity.
 */
package com.lanrelor.teslah5nativebrigelib;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import java.util.HashMap;
import java.util.Map;

public class TSLH5NativeBrigeManager {
    private WebView webView;
    public TSLH5NativeBrigeJsInterface tslh5NativeBrigeJSinterface;
    /**
     * Namespace to handler; the empty string is the default namespace used by names without a dot.
     */
    private Map<String, Object> javaScriptNamespaceInterfaces = new HashMap<>();

    public TSLH5NativeBrigeManager(Context context, WebView webView) {
        this.webView = webView;
        init(context, webView);
    }

    private void init(Context context, WebView webView) {
        // 添加javascript接口
        tslh5NativeBrigeJSinterface = new TSLH5NativeBrigeJsInterface(context, webView, this);
        // From API 17 the interface object is injected under the reserved name; on older versions
        // only the user-agent string is extended with that name.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            webView.addJavascriptInterface(tslh5NativeBrigeJSinterface, TSLH5NativeBrigeGlobal.USER_AGENT);
        } else {
            webView.getSettings().setUserAgentString(webView.getSettings().getUserAgentString() + TSLH5NativeBrigeGlobal.USER_AGENT);
        }
    }


    /**
     * A null namespace yields null, which call reports as "not found jsApi".
     */
    public Object getJavaScriptObject(String nameSpace) {
        if (nameSpace == null) {
            return null;
        }
        return javaScriptNamespaceInterfaces.get(nameSpace);
    }

    /**
     * Stores under the empty key, replacing any earlier default handler.
     */
    public void addDefaultJavaScriptObject(TSLJSApi jsApi) {
        if (jsApi == null) {
            Log.e("TSLH5NativeBrige", "jsApi object is null");
        } else {
            javaScriptNamespaceInterfaces.put("", jsApi);
        }
    }

    public void addJavaScriptObject(Object jsApi, String nameSpace) {
        // Empty names are refused because they would overwrite the default handler; the reserved
        // bridge name is refused too.
        if (TextUtils.isEmpty(nameSpace) || nameSpace.equals(TSLH5NativeBrigeGlobal.USER_AGENT)) {
            Log.e("TSLH5NativeBrige", "nameSpace is illegal");
        } else {
            if (jsApi == null) {
                Log.e("TSLH5NativeBrige", "jsApi object is null");
            } else {
                javaScriptNamespaceInterfaces.put(nameSpace, jsApi);
            }
        }
    }

    /**
     * The webView argument is only checked for null; removal touches just the map.
     */
    public void removeJavaScriptObject(WebView webView, String nameSpace) {
        if (webView == null) {
            Log.e("TSLH5NativeBrige", "webView is null");
        } else {
            if (TextUtils.isEmpty(nameSpace) || nameSpace.equals(TSLH5NativeBrigeGlobal.USER_AGENT)) {
                Log.e("TSLH5NativeBrige", "nameSpace is illegal");
            } else {
                javaScriptNamespaceInterfaces.remove(nameSpace);
            }
        }
    }

    public void destory() {
    }




    public static void printDebugInfo(Context context, WebView webView, String err) {
        Log.d("TSLH5NativeBrige", err);
        // Escapes backslashes first, then single quotes and line breaks, so the message fits
        // inside a single-quoted script string: it's becomes it\'s.
        evaluateJavascript(context, webView, String.format("console.log('TSLH5NativeBrige','%s')", err.replace("\\", "\\\\").replaceAll("\\'", "\\\\'").replace("\n", "\\n").replace("\r", "\\r")));
    }

    public static void nativeCallJs(Context context, WebView webView, String data) {
        // data is inserted as is, so it must already be a valid script expression such as JSON
        // text.
        evaluateJavascript(context, webView, String.format("handleMessageFromNative(%s)", data));
    }

    /**
     * Without a WebView or an Activity context the script is only logged as an error and never
     * run.
     */
    public static void evaluateJavascript(final Context context, final WebView webView, final String script) {
        if (webView == null) {
            Log.e("TSLH5NativeBrige", "webView is null");
        } else {
            if (context == null || !(context instanceof Activity)) {
                Log.e("TSLH5NativeBrige", "context is null or context is not a Activity");
            } else {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // From API 19 the script is evaluated directly; earlier versions load it
                        // as a javascript: URL.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            webView.evaluateJavascript(script, null);
                        } else {
                            webView.loadUrl("javascript:" + script);
                        }
                    }
                });
            }
        }
    }

}

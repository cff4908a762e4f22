/*
 * Builds a Weex page on a fresh Robolectric activity with a single tsl-web component and records
 * every component event it fires. It gives tests the inner WebView, the JS bridge object
 * registered on it, and the last JavaScript the native side evaluated. The constructor sets the
 * bundle URL and attaches the listener before creating the component, so relative src values
 * resolve against the bundle and events fired during creation are caught.
 */
package com.lanrelor.mrdc.teslacore.component;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lanrelor.teslah5nativebrigelib.TSLH5NativeBrigeJsInterface;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.ui.component.WXComponent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A page holding a tsl-web component, the page's side of the H5 bridge, and the component events
 * the page hears.
 */
final class WebTestSupport {
    final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    final WXSDKInstance instance = new WXSDKInstance(activity);
    final List<String> events = new ArrayList<>();
    /**
     * Keeps only the latest params per event type, overwriting earlier ones; the events list keeps
     * every fire, in order.
     */
    final Map<String, Map<String, Object>> lastEvent = new HashMap<>();
    WXComponent web;
    WebView webView;

    WebTestSupport(String bundleUrl, Map<String, Object> attrs, String... events) {
        instance.setBundleUrl(bundleUrl);
        instance.onActivityCreate();
        instance.addEventListener(new WXSDKInstance.EventListener() {
            @Override
            public void onEvent(String ref, String type, Map<String, Object> params) {
                WebTestSupport.this.events.add(type);
                lastEvent.put(type, params);
            }
        });
        // The varargs event names become the component's event list, the types this page
        // subscribes to.
        web = instance.createComponent("tsl-web", attrs, new HashMap<String, Object>(), Arrays.asList(events), null);
        // The host view is a container whose first child is the WebView the tests drive through
        // its shadow.
        webView = (WebView) ((ViewGroup) web.getHostView()).getChildAt(0);
    }

    /**
     * Arguments alternate key and value: attrs("src", "a.html") gives {src=a.html}, and
     * LinkedHashMap keeps insertion order. An odd count throws on kv[i + 1].
     */
    static Map<String, Object> attrs(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            map.put((String) kv[i], kv[i + 1]);
        }
        return map;
    }

    static void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** window.tesla_h5nativebrige as the page's JS sees it. */
    TSLH5NativeBrigeJsInterface bridge() {
        return (TSLH5NativeBrigeJsInterface) shadowOf(webView).getJavascriptInterface("tesla_h5nativebrige");
    }

    /** The page calls window.tesla_h5nativebrige.call(method, args). */
    String call(String method, String args) {
        // Calls the bridge as page JS would, then drains the main looper so work the bridge posted
        // there has run before returning.
        String ret = bridge().call(method, args);
        idle();
        return ret;
    }

    String lastJs() {
        return shadowOf(webView).getLastEvaluatedJavascript();
    }

    /** The data the native side last passed to the page function fn(...). */
    JSONObject answer(String fn) {
        // Expects text like fn(...); the part between "fn(" and the last ");" is parsed as JSON,
        // so for fn "cb", cb({"a":1}); gives {"a":1}. Missing or differently named JS fails with
        // the JS as the message.
        String js = lastJs();
        assertTrue(js, js != null && js.startsWith(fn + "("));
        return JSON.parseObject(js.substring(fn.length() + 1, js.lastIndexOf(");")));
    }
}

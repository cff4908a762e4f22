/*
 * Robolectric tests for the tsl-web component. Each test builds a page through WebTestSupport and
 * then plays the part of the WebView by calling the shadow's WebViewClient and WebChromeClient
 * directly. They check how a relative src resolves against the page bundle and which component
 * events fire for page start, progress, title, finish, link loads and HTTP errors. They also check
 * the WebView's file-access and mixed-content settings, the JS-callable navigation methods and
 * calljs. The last test checks that a prompt carrying a JSON module call is answered and turned
 * into the page's "event" event.
 */
package com.lanrelor.mrdc.teslacore.component;

import static com.lanrelor.mrdc.teslacore.component.WebTestSupport.attrs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;

import com.lanrelor.mrdc.teslacore.component.webview.TSLWeb;
import com.taobao.weex.annotation.JSMethod;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TSLWebTest {

    /**
     * Builds a main-frame GET request with a user gesture and no headers. shouldOverrideUrlLoading
     * and onReceivedHttpError take a WebResourceRequest, not a bare URL.
     */
    private static WebResourceRequest request(final String url) {
        return new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(url);
            }

            public boolean isForMainFrame() {
                return true;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return true;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        };
    }

    @Test
    public void loadsSrcAgainstThePageAndFiresPageEvents() {
        WebTestSupport page = new WebTestSupport("file:///data/pkg/pages/index.js", attrs("src", "detail.html"),
                "pagestart", "pagefinish", "receivedtitle", "loadprogress", "error", "urlload");
        assertEquals("file:///data/pkg/pages/detail.html", shadowOf(page.webView).getLastLoadedUrl());

        WebViewClient client = shadowOf(page.webView).getWebViewClient();
        WebChromeClient chrome = shadowOf(page.webView).getWebChromeClient();
        // The callbacks are invoked by hand, since the test reaches the clients only through the
        // shadow and drives each page step itself.
        client.onPageStarted(page.webView, "file:///data/pkg/pages/detail.html", null);
        chrome.onProgressChanged(page.webView, 40);
        chrome.onReceivedTitle(page.webView, "Detail");
        client.onPageFinished(page.webView, "file:///data/pkg/pages/detail.html");
        assertEquals("file:///data/pkg/pages/detail.html", page.lastEvent.get("pagestart").get("url"));
        assertEquals(40, page.lastEvent.get("loadprogress").get("progress"));
        assertEquals(page.webView.getTitle(), page.lastEvent.get("receivedtitle").get("title"));
        // Nothing has been pushed onto the shadow history yet, so canGoBack at page finish is
        // false.
        assertEquals(false, page.lastEvent.get("pagefinish").get("canGoBack"));

        // a link in the page: loaded in place and told once, with its whole address
        page.events.clear();
        // Returning true means the component takes over the navigation: it loads the URL itself,
        // as getLastLoadedUrl shows, and fires urlload exactly once with the query string intact.
        assertTrue(client.shouldOverrideUrlLoading(page.webView, request("http://localhost/next.html?id=3")));
        assertEquals(Collections.singletonList("urlload"), page.events);
        assertEquals("http://localhost/next.html?id=3", page.lastEvent.get("urlload").get("url"));
        assertEquals("http://localhost/next.html?id=3", shadowOf(page.webView).getLastLoadedUrl());

        // A 404 response with an empty body; only the fixed errorMsg is checked, not the status
        // code.
        client.onReceivedHttpError(page.webView, request("http://localhost/x"),
                new WebResourceResponse("text/html", "utf-8", 404, "Not Found", null, new ByteArrayInputStream(new byte[0])));
        assertEquals("http error", page.lastEvent.get("error").get("errorMsg"));
    }

    @Test
    public void localPageScriptsReadNoOtherFilesAndLoadNoInsecureScripts() {
        WebSettings settings = new WebTestSupport("file:///data/pkg/pages/index.js", attrs("src", "a.html")).webView.getSettings();
        // Both file-URL access flags must be off and mixed content must stay in compatibility mode
        // on the settings the component leaves on the WebView.
        assertFalse(settings.getAllowFileAccessFromFileURLs());
        assertFalse(settings.getAllowUniversalAccessFromFileURLs());
        assertEquals(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, settings.getMixedContentMode());
    }

    @Test
    public void pageMethodsDriveTheWebViewAndCallItsJs() {
        WebTestSupport page = new WebTestSupport("file:///data/pkg/pages/index.js", attrs());
        // callComponentMethod dispatches by the JS method name, the way a page script reaches the
        // component.
        page.instance.callComponentMethod(page.web, "loadUrl", "http://localhost/b.html");
        assertEquals("http://localhost/b.html", shadowOf(page.webView).getLastLoadedUrl());
        // The shadow history is filled explicitly so goBack has an entry to return to: after
        // a.html then b.html, goBack leaves a.html as the original URL.
        shadowOf(page.webView).pushEntryToHistory("http://localhost/a.html");
        shadowOf(page.webView).pushEntryToHistory("http://localhost/b.html");
        page.instance.callComponentMethod(page.web, "goBack");
        assertEquals("http://localhost/a.html", page.webView.getOriginalUrl());
        page.instance.callComponentMethod(page.web, "goForward");
        page.instance.callComponentMethod(page.web, "reload");
        // Each navigation method must reach the WebView exactly once per call; a count above 1
        // means a repeated call.
        assertEquals(1, shadowOf(page.webView).getGoBackInvocations());
        assertEquals(1, shadowOf(page.webView).getGoForwardInvocations());
        assertEquals(1, shadowOf(page.webView).getReloadInvocations());

        // calljs evaluates name(args) with the argument string inserted unquoted, so JSON text
        // becomes a JS object literal.
        page.instance.callComponentMethod(page.web, "calljs", "onData", "{\"id\":1}");
        assertEquals("onData({\"id\":1})", page.lastJs());

        // pages can only call the engine's public methods
        for (Method m : TSLWeb.class.getDeclaredMethods()) {
            if (m.isAnnotationPresent(JSMethod.class)) {
                assertTrue(m.getName(), Modifier.isPublic(m.getModifiers()));
            }
        }
    }

    @Test
    public void carriesTheH5BridgeAndThePageNotifyEvent() {
        WebTestSupport page = new WebTestSupport("file:///data/pkg/pages/index.js", attrs(), "event");
        // The bridge is the object registered on the WebView as tesla_h5nativebrige, and it must
        // expose getDeviceInfo as a native method.
        assertNotNull(page.bridge());
        assertTrue(page.bridge().hasNativeMethod("getDeviceInfo"));

        // A one-element array lets the anonymous receiver record that the prompt result was
        // completed.
        final boolean[] confirmed = new boolean[1];
        JsPromptResult result = new JsPromptResult(new JsResult.ResultReceiver() {
            @Override
            public void onJsResultComplete(JsResult r) {
                confirmed[0] = true;
            }
        });
        // The args' type becomes the event's type, and the nested param object arrives
        // re-serialized as the string {"a":1}.
        String message = "{\"clz\":\"KCApiTSLModule\",\"method\":\"notifyF\",\"args\":{\"type\":\"close\",\"param\":{\"a\":1}}}";
        // Returning true means the client handled the prompt itself; the receiver firing shows the
        // result was confirmed rather than left pending.
        assertTrue(shadowOf(page.webView).getWebChromeClient().onJsPrompt(page.webView, "", message, "", result));
        assertTrue("the prompt is answered, not shown", confirmed[0]);
        assertEquals("close", page.lastEvent.get("event").get("type"));
        assertEquals("{\"a\":1}", page.lastEvent.get("event").get("param"));
    }
}

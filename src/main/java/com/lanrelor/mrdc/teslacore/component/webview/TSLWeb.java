/*
 * Wraps a native web view as a Weex component. It builds a TSLWebView in the constructor and hands
 * that web view's container to Weex as the host view. It then turns the web view's callbacks into
 * the component events urlload, loadprogress, pagestart, pagefinish, receivedtitle, error and
 * event. Listeners are attached in three stages: URL and progress listeners at construction, page
 * and error listeners when the host view is created, and the notify listener once an "event"
 * handler is registered. Properties and JS methods all forward to that one wrapped web view.
 */
package com.lanrelor.mrdc.teslacore.component.webview;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.kercer.kerkee.bridge.KCArgList;
import com.kercer.kerkee.browser.KCJSBridge;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.Component;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.dom.WXDomObject;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.WXVContainer;
import com.taobao.weex.ui.view.IWebView;
import com.taobao.weex.utils.WXUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * weex webview插件封装
 * 扩展实现 web 调用 native 的功能
 */
@Component(lazyload = false)
public class TSLWeb extends WXComponent {
    /**
     * Same object as tslWebView, seen through IWebView; navigation and lifecycle calls go through
     * this, while bridge-specific setters use tslWebView.
     */
    protected IWebView mWebView;
    protected TSLWebView tslWebView;
    public static final String RELOAD = "reload";
    public static final String GO_BACK = "goBack";
    public static final String GO_FORWARD = "goForward";


    @Deprecated
    public TSLWeb(WXSDKInstance instance, WXDomObject dom, WXVContainer parent, String instanceId, boolean isLazy) {
        // Drops instanceId and delegates, so both constructors create the web view the same way.
        this(instance, dom, parent, isLazy);
    }

    public TSLWeb(WXSDKInstance instance, WXDomObject dom, WXVContainer parent, boolean isLazy) {
        super(instance, dom, parent, isLazy);
        // Runs before the host view exists, so later listener setup has an object to attach to;
        // the inner KCWebView is only built when initComponentHostView calls getView.
        createWebView();
    }

    protected void createWebView() {
        tslWebView = new TSLWebView(getContext());
        // Unlike the page events below, urlload and loadprogress are fired without first checking
        // the DOM's registered events.
        tslWebView.setOnUrlLoading(new TSLWebView.UrlLoadingListener() {
            @Override
            public void onUrlLoading(String url) {
                Map<String, Object> map = new HashMap<>();
                map.put("url", url);
                fireEvent("urlload", map);
            }

            @Override
            public void onProgressChanged(int progress) {
                Map<String, Object> map = new HashMap<>();
                map.put("progress", progress);
                fireEvent("loadprogress", map);
            }

        });
        mWebView = tslWebView;
    }

    @Override
    public void addEvent(String type) {
        super.addEvent(type);
        // Checks the whole registered event set rather than the type just added, so once "event"
        // is registered every later addEvent call installs a fresh listener that replaces the
        // previous one.
        if (getDomObject().getEvents().contains("event")) {
            tslWebView.setOnNotify(new TSLWebView.NotifyListener() {
                @Override
                public void onNotify(KCArgList args) {
                    Map<String, Object> param = new HashMap<String, Object>();
                    for (int i = 0; i < args.size(); i++) {
                        // String values pass through as text; any other value is stringified and
                        // parsed as JSON. For example, a value printing as {"a":1} arrives under
                        // its arg name as a parsed object.
                        if (args.get(i).getValue() instanceof String) {
                            param.put(args.get(i).getArgName(), String.valueOf(args.get(i).getValue()));
                        } else {
                            Object object = JSON.parse(String.valueOf(args.get(i).getValue()));
                            param.put(args.get(i).getArgName(), object);

                        }
                    }
                    // Forces "param" back to a string even if it was parsed as JSON above, so
                    // handlers always receive it as text.
                    if (param.containsKey("param")) {
                        param.put("param", param.get("param").toString());
                    }
                    fireEvent("event", param);
                }
            });
        }
    }

    @Override
    protected View initComponentHostView(@NonNull Context context) {
        // These listeners must be set before getView below, because initWebView reads them from
        // its callbacks. The context must be an Activity, or the cast for the keyboard workaround
        // throws ClassCastException.
        mWebView.setOnErrorListener(new IWebView.OnErrorListener() {
            @Override
            public void onError(String errorCode, Object error) {
                if (getDomObject().getEvents().contains("error")) {
                    Map<String, Object> params = new HashMap<>();
                    params.put("type", errorCode);
                    params.put("errorMsg", error);
                    fireEvent("error", params);
                }
            }
        });
        mWebView.setOnPageListener(new IWebView.OnPageListener() {
            @Override
            public void onReceivedTitle(String title) {
                if (getDomObject().getEvents().contains("receivedtitle")) {
                    Map<String, Object> params = new HashMap<>();
                    params.put("title", title);
                    fireEvent("receivedtitle", params);
                }
            }

            @Override
            public void onPageStart(String url) {
                if (getDomObject().getEvents().contains("pagestart")) {
                    Map<String, Object> params = new HashMap<>();
                    params.put("url", url);
                    fireEvent("pagestart", params);
                }
            }

            @Override
            public void onPageFinish(String url, boolean canGoBack, boolean canGoForward) {
                if (getDomObject().getEvents().contains("pagefinish")) {
                    Map<String, Object> params = new HashMap<>();
                    params.put("url", url);
                    params.put("canGoBack", canGoBack);
                    params.put("canGoForward", canGoForward);
                    fireEvent("pagefinish", params);
                }
            }
        });

        //这里处理原先的键盘遮盖弹到最外部的输入框的问题
        AndroidBug5497Workaround.assistActivity((Activity) context);

        // getView builds a new container and KCWebView on each call, so it runs once here to
        // produce the host view.
        return mWebView.getView();
    }

    @Override
    public void onActivityDestroy() {
        // The web view is torn down before the superclass handles destruction.
        getWebView().destroy();
        super.onActivityDestroy();
    }

    @Override
    protected boolean setProperty(String key, Object param) {
        // Returns true for these two keys even when the value cannot be converted, so an unusable
        // value is dropped instead of reaching the superclass.
        switch (key) {
            case "show-loading":
                Boolean showLoading = WXUtils.getBoolean(param, null);
                if (showLoading != null) {
                    setShowLoading(showLoading);
                }
                return true;
            case "src":
                String src = WXUtils.getString(param, null);
                if (src != null) {
                    setUrl(src);
                }
                return true;
        }
        return super.setProperty(key, param);
    }


    @WXComponentProp(name = "show-loading")
    public void setShowLoading(boolean isShowLoading) {
        getWebView().setShowLoading(isShowLoading);
    }

    @WXComponentProp(name = "src")
    public void setUrl(String url) {
        // A src set before the host view exists is dropped, not queued for later.
        if (TextUtils.isEmpty(url) || getHostView() == null) {
            return;
        }

        if (!TextUtils.isEmpty(url)) {
            // rewriteUri with type "web" lets the Weex instance's URI adapter resolve relative or
            // custom URIs before loading.
            url = getInstance().rewriteUri(Uri.parse(url), "web").toString();
            loadUrl(url);
        }
    }

    /**
     * <p>设置 userAgent </p>
     *
     * @param userAgent
     */
    @WXComponentProp(name = "userAgent")
    public void setUserAgent(String userAgent) {
        // Requires the host view to exist, since TSLWebView only creates its inner KCWebView in
        // getView.
        tslWebView.setUserAgent(userAgent);
    }

    /**
     * <p>控制 web </p>
     * @param action
     */
    public void setAction(String action){
        // Compares case-sensitively with the three constants; null, empty and unknown actions do
        // nothing.
        if(!TextUtils.isEmpty(action)){
            if(action.equals(GO_BACK))
                goBack();
            else if(action.equals(GO_FORWARD))
                goForward();
            else if(action.equals(RELOAD))
                reload();
        }
    }

    @JSMethod
    public void loadUrl(String url) {
        getWebView().loadUrl(url);
    }

    @JSMethod
    public void reload() {
        getWebView().reload();
    }

    @JSMethod
    public void goForward() {
        getWebView().goForward();
    }

    @JSMethod
    public void goBack() {
        getWebView().goBack();
    }

    private IWebView getWebView() {
        return mWebView;
    }

    /**
     * 调用 js 方法
     *
     * @param aFunName      方法名
     * @param aArgs         参数 Json 字符串 e:["id":1,"res":2]
     */
    @JSMethod(uiThread = true)
    public void calljs(String aFunName, String aArgs) {
        // Invokes the named JS function inside the inner KCWebView on the main thread, passing
        // aArgs unchanged as the argument string.
        KCJSBridge.callJSFunctionOnMainThread(tslWebView.mWebView, aFunName, aArgs);
    }
}

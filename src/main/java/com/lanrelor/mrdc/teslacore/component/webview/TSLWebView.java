/*
 * Implements Weex's IWebView on top of a kerkee KCWebView. getView builds the view tree: a white
 * FrameLayout holding a full-size web view and a thin horizontal progress bar pinned to the top.
 * initWebView configures settings and registers the H5-native bridge with a TSLJSApiImpl object.
 * It installs a WebViewClient and a KCWebChromeClient that forward page, error, title and progress
 * callbacks to the listeners set by the owning component. Prompt messages addressed to
 * KCApiTSLModule.notifyF reach the notify listener, and file-chooser requests go through the image
 * adapter. loadUrl, reload, goBack and goForward do nothing while the web view is null, before
 * getView or after destroy.
 */
package com.lanrelor.mrdc.teslacore.component.webview;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JsPromptResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.kercer.kercore.debug.KCLog;
import com.kercer.kercore.io.KCAssetTool;
import com.kercer.kerkee.bridge.KCArgList;
import com.kercer.kerkee.bridge.KCClassParser;
import com.kercer.kerkee.webview.KCWebChromeClient;
import com.kercer.kerkee.webview.KCWebPath;
import com.kercer.kerkee.webview.KCWebView;
import com.taobao.weex.ui.view.IWebView;
import com.taobao.weex.utils.WXLogUtils;
import com.lanrelor.mrdc.teslacore.module.TSLModuleAdapterManager;
import com.lanrelor.teslah5nativebrigelib.TSLCallAdapterInterface;
import com.lanrelor.teslah5nativebrigelib.TSLH5NativeBrigeManager;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * 基于 kerkee 的 KCWebView,用于支持 weex
 */
public class TSLWebView implements IWebView {

    /**
     * Public so TSLWeb.calljs can hand it to the JS bridge; null until getView runs and again
     * after destroy.
     */
    public KCWebView mWebView;
    private Context mContext;

    private TSLJSApiImpl tsljsApi;
    private TSLH5NativeBrigeManager tslh5NativeBrigeManager;

    private IWebView.OnErrorListener mOnErrorListener;
    private IWebView.OnPageListener mOnPageListener;
    private ProgressBar mProgressBar;
    /**
     * Defaults to true; while false, showProgressBar leaves the bar's visibility unchanged.
     */
    private boolean mShowLoading = true;
    private NotifyListener notifyListener;
    private UrlLoadingListener urlLoadingListener;

    /**
     * Package-private callbacks used by TSLWeb to turn URL loads and progress into component
     * events.
     */
    interface UrlLoadingListener {

        void onUrlLoading(String url);

        void onProgressChanged(int progress);
    }

    /**
     * Receives the argument list of a KCApiTSLModule.notifyF prompt call.
     */
    interface NotifyListener {
        void onNotify(KCArgList args);
    }

    public TSLWebView(Context context) {
        mContext = context;
    }

    public void setOnNotify(final NotifyListener listener) {
        this.notifyListener = listener;
    }

    public void setOnUrlLoading(final UrlLoadingListener listener) {
        this.urlLoadingListener = listener;
    }

    @Override
    public View getView() {
        //controller view
        FrameLayout mFlMainController = new FrameLayout(mContext);
        mFlMainController.setBackgroundColor(Color.WHITE);
        // web view
        mWebView = new KCWebView(mContext.getApplicationContext());
        FrameLayout.LayoutParams wvLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        wvLayoutParams.gravity = Gravity.CENTER;
        mWebView.setLayoutParams(wvLayoutParams);
        mFlMainController.addView(mWebView);
        // Clients and bridge objects are installed here, before any URL can be loaded.
        initWebView(mWebView);

        mProgressBar = new ProgressBar(mContext, null, android.R.attr.progressBarStyleHorizontal);
        // Must follow creation of mProgressBar, which showProgressBar dereferences.
        showProgressBar(true);
        FrameLayout.LayoutParams pLayoutParams =
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 8);
        mProgressBar.setLayoutParams(pLayoutParams);
        // The params object was already passed to setLayoutParams and is shared by reference, so
        // setting gravity afterwards still takes effect.
        pLayoutParams.gravity = Gravity.TOP;
        mFlMainController.addView(mProgressBar);

        return mFlMainController;
    }

    /**
     * Reports whether kerkee's config file exists under the web path.
     */
    private boolean isExitAsset() {
        KCWebPath webPath = new KCWebPath(mContext);
        String cfgPath = webPath.getCfgPath();
        File file = new File(cfgPath);
        if (file.exists()) {
            return true;
        }
        return false;
    }


    private void copyAssetHtmlDir() {
        KCAssetTool assetTool = new KCAssetTool(mContext);
        try {
            // Copies the assets "html" directory into kerkee's resource root; an IOException is
            // only logged.
            assetTool.copyDir("html", new KCWebPath(mContext).getResRootPath());
        } catch (IOException e) {
            KCLog.e(e);
        }

    }

    @Override
    public void destroy() {
        // Clears history, form data and cache including disk files, then detaches both clients so
        // no callback reaches the listeners during teardown. Nulling the field afterwards turns
        // later navigation calls into no-ops.
        if (getWebView() != null) {
            getWebView().clearHistory();
            getWebView().clearFormData();
            getWebView().clearCache(true);
            getWebView().setWebViewClient(null);
            getWebView().setWebChromeClient(null);
            getWebView().removeAllViews();
            getWebView().destroy();
            mWebView = null;
        }
        // The JS API object is released even if the web view was already null.
        if (tsljsApi != null) {
            tsljsApi.destory();
        }
    }

    @Override
    public void loadUrl(String s) {
        if (getWebView() != null) {
            getWebView().loadUrl(s);
        }
    }

    @Override
    public void loadDataWithBaseURL(String dataWithBaseURL) {

    }

    @Override
    public void reload() {
        if (getWebView() != null) {
            getWebView().reload();
        }
    }

    @Override
    public void goBack() {
        if (getWebView() != null) {
            getWebView().goBack();
        }
    }

    @Override
    public void goForward() {
        if (getWebView() != null) {
            getWebView().goForward();
        }
    }

    @Override
    public void postMessage(Object msg) {

    }

    @Override
    public void setShowLoading(boolean isShow) {
        mShowLoading = isShow;
    }

    @Override
    public void setOnErrorListener(OnErrorListener mOnErrorListener) {
        this.mOnErrorListener = mOnErrorListener;
    }

    @Override
    public void setOnPageListener(OnPageListener mOnPageListener) {
        this.mOnPageListener = mOnPageListener;
    }

    @Override
    public void setOnMessageListener(OnMessageListener mOnMessageListener) {

    }

    private void showProgressBar(boolean b) {
        // Visibility only changes while loading display is enabled.
        if (mShowLoading) {
            mProgressBar.setVisibility(b ? View.VISIBLE : View.GONE);
        }
    }

    private void showWebView(boolean b) {
        if (mWebView != null) {
            mWebView.setVisibility(b ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Nullable
    private WebView getWebView() {
        return mWebView;
    }


    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView(final WebView mWebView) {
        //webView client & chrome client
        WebSettings webSettings = mWebView.getSettings();

        webSettings.setAllowFileAccess(false);      // 禁止文件访问
        webSettings.setJavaScriptEnabled(true);     // 支持 JavaScript
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //混合http\https内容只放行图片、音视频，不放行脚本
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webSettings.setAllowUniversalAccessFromFileURLs(false);         // file://页面的javascript不可跨域
            webSettings.setAllowFileAccessFromFileURLs(false);              // file://页面的javascript不可读其他本地文件
        }
        webSettings.setAllowContentAccess(true);                        //支持content访问
        webSettings.setDatabaseEnabled(true);                           //支持数据库存储
        webSettings.setSaveFormData(false);
        webSettings.setLoadWithOverviewMode(true);                      //以概览模式加载页面
        webSettings.setAllowFileAccess(true);                           //打开文件访问
        webSettings.setAppCacheEnabled(true);                           //启用应用缓存
        webSettings.setUseWideViewPort(true);                           //支持 viewport
        webSettings.setDomStorageEnabled(true);                         //设置可以使用localStorage
        webSettings.setBuiltInZoomControls(false);                      //不使用内置缩放控件
        webSettings.setSupportZoom(true);                               //支持缩放
        webSettings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);      //设置默认缩放比例

        //添加本地协议桥接
        tslh5NativeBrigeManager = new TSLH5NativeBrigeManager(mContext, mWebView);
        //初始化桥接jsapi
        tsljsApi = new TSLJSApiImpl(mContext, mWebView);
        //注册默认桥接jsapi对象
        tslh5NativeBrigeManager.addDefaultJavaScriptObject(tsljsApi);

        // Page, error and URL-loading callbacks from this client go to whichever listeners are set
        // when each event fires, so listeners set after initWebView still receive them.
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every URL is loaded in this same web view and true is returned, so links never
                // open elsewhere; the listener is notified after the load is started.
                view.loadUrl(url);
                WXLogUtils.v("tag", "onPageOverride " + url);
                if (urlLoadingListener != null)
                    urlLoadingListener.onUrlLoading(url);
                return true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // The base implementation forwards to the String overload above, so newer
                // platforms take the same path.
                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                WXLogUtils.v("tag", "onPageStarted " + url);
                if (mOnPageListener != null) {
                    mOnPageListener.onPageStart(url);
                }

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                WXLogUtils.v("tag", "onPageFinished " + url);
                if (mOnPageListener != null) {
                    // canGoBack and canGoForward are read at finish time, so they reflect history
                    // including this page.
                    mOnPageListener.onPageFinish(url, view.canGoBack(), view.canGoForward());
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Limited to pre-M because on M and later the request overload below also fires
                // for the same error, and reporting here too would duplicate the event.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M && mOnErrorListener != null) {
                    mOnErrorListener.onError("error", "page error");
                }
            }

            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);

                if (mOnErrorListener != null) {
                    // Reports every failed request, subresources included, since the request's
                    // frame is not checked.
                    mOnErrorListener.onError("error", "page error");
                }
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                if (mOnErrorListener != null) {
                    mOnErrorListener.onError("error", "http error");
                }
            }


            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // cancel refuses the certificate so the load stops; the component then receives an
                // "ssl error".
                handler.cancel();
                if (mOnErrorListener != null) {
                    mOnErrorListener.onError("error", "ssl error");
                }
            }

        });


        mWebView.setWebChromeClient(new KCWebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Progress runs 0 to 100: the bar is shown below 100 and hidden at 100.
                mProgressBar.setProgress(newProgress);
                showProgressBar(newProgress != 100);
                WXLogUtils.v("tag", "onPageProgressChanged " + newProgress);
                if (urlLoadingListener != null)
                    urlLoadingListener.onProgressChanged(newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (mOnPageListener != null) {
                    // Reports the view's current title rather than the title argument.
                    mOnPageListener.onReceivedTitle(view.getTitle());
                }
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {

                // Parsed messages are bridge calls. Only KCApiTSLModule.notifyF is handled here;
                // other parsed calls fall through to KCWebChromeClient.
                if (!TextUtils.isEmpty(message)) {
                    KCClassParser parser = new KCClassParser(message);
                    if (parser != null && parser.getJSClzName() != null) {
                        String jsClzName = parser.getJSClzName();
                        String methodName = parser.getJSMethodName();
                        KCArgList argList = parser.getArgList();
                        if (TextUtils.equals(jsClzName, "KCApiTSLModule") && TextUtils.equals(methodName, "notifyF")
                                && notifyListener != null) {
                            notifyListener.onNotify(argList);
                        }
                    } else {
                        // On API 16 and below, a message that does not parse as a class call is
                        // answered by the H5-native bridge. The result of call(message,
                        // defaultValue) is confirmed as the prompt's return value.
                        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
                            result.confirm(tslh5NativeBrigeManager.tslh5NativeBrigeJSinterface.call(message, defaultValue).toString());
                            return true;
                        }

                    }

                }
                // Empty messages and all cases not consumed above go to the base client.
                return super.onJsPrompt(view, url, message, defaultValue, result);
            }

            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean onShowFileChooser(WebView webviewCompat, final ValueCallback<Uri[]> uriCallback, FileChooserParams fileChooserParams) {
                // Returning true tells WebView the callback will be completed later; fileChoose
                // always answers it with a Uri array or null.
                fileChoose(uriCallback, null, fileChooserParams.getAcceptTypes()[0]);
                return true;
            }

            //For Android  >= 4.1
            public void openFileChooser(ValueCallback<Uri> valueCallback) {
                // Older single-Uri chooser variants pass a null array callback, so fileChoose
                // answers them through valueCallback only.
                fileChoose(null, valueCallback, "");
            }

            // For Android >= 3.0
            public void openFileChooser(ValueCallback valueCallback, String acceptType) {
                fileChoose(null, valueCallback, acceptType);
            }

            //For Android  >= 4.1
            @Override
            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
                fileChoose(null, valueCallback, acceptType);
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // Console output is logged at info level as [level] message(source:line).
                WXLogUtils.i("console", "[" + consoleMessage.messageLevel() + "] " + consoleMessage.message() + "(" + consoleMessage.sourceId() + ":" + consoleMessage.lineNumber() + ")");
                return super.onConsoleMessage(consoleMessage);
            }
        });
    }

    public void fileChoose(final ValueCallback<Uri[]> uriCallback, final ValueCallback<Uri> valueCallback, @NonNull String acceptType) {
        // Asks the image adapter for a single image; whichever of the two callbacks is non-null
        // receives the result.
        TSLModuleAdapterManager.getInstance().getTslImageAdapter().chooseImage(mContext, 1, null, null, Arrays.asList(""), new TSLCallAdapterInterface() {
            @Override
            public void success(String res) {
            }

            @Override
            public void success(Map<String, Object> res) {
                // If the map is empty or lacks tempFilePaths, neither callback is invoked.
                if (res.size() > 0 && res.get("tempFilePaths") != null) {
                    final List<String> paths = (List<String>) res.get("tempFilePaths");
                    if (paths != null && !paths.isEmpty()) {
                        Uri[] results = new Uri[]{Uri.fromFile(new File(Uri.parse(paths.get(0)).getEncodedPath()))};
                        if (uriCallback != null) {
                            uriCallback.onReceiveValue(results);
                        }
                        if (valueCallback != null) {
                            valueCallback.onReceiveValue(results[0]);
                        }
                    } else {
                        if (uriCallback != null) {
                            uriCallback.onReceiveValue(null);
                        }
                        if (valueCallback != null) {
                            valueCallback.onReceiveValue(null);
                        }
                    }
                }
            }

            @Override
            public void error(String error) {

                // Passing null completes the pending chooser with no file, so the page can open
                // the chooser again.
                if (uriCallback != null) {
                    uriCallback.onReceiveValue(null);
                }
                if (valueCallback != null) {
                    valueCallback.onReceiveValue(null);
                }
            }

            @Override
            public void error(Map<String, Object> res) {
                // The map error variant cancels the same way as the string variant.
                if (uriCallback != null) {
                    uriCallback.onReceiveValue(null);
                }
                if (valueCallback != null) {
                    valueCallback.onReceiveValue(null);
                }
            }
        });
    }

    /**
     * 设置 userAgent
     *
     * @param userAgent
     */
    public void setUserAgent(String userAgent) {
        // Requires getView to have run, since mWebView is null before then.
        mWebView.getSettings().setUserAgentString(userAgent);
    }
}

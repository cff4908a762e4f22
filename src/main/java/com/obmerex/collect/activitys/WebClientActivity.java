/*
 * Shows a web page in a WebView and connects it to native features. The start URL, an optional
 * header name and an optional finish URL come from the launching intent or from saved state.
 * onCreate runs initUI, then init, then initWebView, because load() needs both the views and the
 * URL. The WebViewClient intercepts navigation: PDF links are downloaded and opened in
 * PDFClientActivity, scan links open the barcode scanner, and a finish_url match closes the
 * activity. Scan and PDF results are sent back to the page as JavaScript calls. isHome2TargetPage,
 * customView and the WebView history together decide what the back button does.
 */
package com.obmerex.collect.activitys;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.journeyapps.barcodescanner.CaptureActivity;
import com.obmerex.collect.ConfigConstant;
import com.obmerex.collect.R;
import com.obmerex.collect.download.FileDownloadUtils;
import com.obmerex.collect.download.inter.DownloadListener;
import com.obmerex.collect.utils.AndroidUtils;
import com.obmerex.collect.utils.DialogHelper;
import com.obmerex.collect.utils.Toaster;
import com.obmerex.collect.utils.ViewUtils;
import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * webview
 */
@SuppressLint("SetJavaScriptEnabled")
public class WebClientActivity extends Activity implements DownloadListener,View.OnClickListener{
    /**
     * Request codes that onActivityResult uses to tell results apart: 100 for the scanner and 101
     * for the PDF reader.
     */
    public static final int REQUEST_SCANNING_CODE = 100;
    public static final int REQUEST_PDF_CODE = 101;

    /**
     * Assigned in initUI and set to null in onDestroy after destroy(). onResume and onPause rely
     * on it being non-null between those two points.
     */
    WebView mWebView;
    /**
     * Set to true by onReceivedError and reset in onPageStarted, so it describes only the current
     * load. onPageFinished reads it to choose which view to show, and onProgressChanged reads it
     * to close the loading dialog early.
     */
    boolean isWebViewError = false;
    TextView webview_error;
    /**
     * When true, back shows a tip instead of navigating and exit() finishes at once. load() sets
     * it to true, and each intercepted URL recomputes it from the marker list.
     */
    boolean isHome2TargetPage;
    /**
     * A null name hides the header. url is the home page and is reloaded by goHomePage. finish_url
     * is matched as a substring of each started URL. delay2Page, when non-null, is loaded once
     * after the next page finishes.
     */
    String name, url, delay2Page, finish_url;

    /**
     * The WebView's callback for the fullscreen video that is currently shown. hideCustomView
     * invokes it to say the view was closed.
     */
    private IX5WebChromeClient.CustomViewCallback customViewCallback;

    /**
     * Non-null exactly while a fullscreen video is attached. showCustomView uses it to reject a
     * second view, and goBack uses it to close the video.
     */
    private View customView;
    private FrameLayout fullscreenContainer;

    /**
     * Match-parent parameters, used both for the video inside the holder and for the holder inside
     * the decor view.
     */
    protected static final FrameLayout.LayoutParams COVER_SCREEN_PARAMS = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

    /**
     * Created in load() but not shown there. show() and dismiss() check for null and for the
     * current state, so calling them repeatedly does no harm.
     */
    Dialog loading;
    View layout_header,header_back;
    /**
     * pdf是否正在下载
     */
    boolean isDowning;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_webview);
        // The views must exist before initWebView runs, because load() hides layout_header and the
        // clients toggle webview_error.
        initUI();
        // Must come before initWebView, since load() reads url and name.
        init(savedInstanceState);
        initWebView();
    }
    /***
     * 获取上个界面传进来的参数
     * */
    private void init(Bundle savedInstanceState) {
        // No saved state means a fresh launch, so the values are read from the intent. Otherwise
        // they are restored from the same three keys that onSaveInstanceState writes.
        if (savedInstanceState == null) {
            this.name = getIntent().getStringExtra("name");
            this.url = getIntent().getStringExtra("url");
            this.finish_url = getIntent().getStringExtra("finish_url");
        } else {
            this.name = savedInstanceState.getString("name");
            this.url = savedInstanceState.getString("url");
            this.finish_url = savedInstanceState.getString("finish_url");
        }
    }

    /**
     * 找到控件
     * */
    private void initUI(){

        mWebView = (WebView) findViewById(R.id.webview);
        layout_header = findViewById(R.id.layout_headerview);
        header_back = findViewById(R.id.header_left_small);
        webview_error = (TextView) findViewById(R.id.webview_error);
        // Both the error text and the back arrow are handled by onClick: one reloads, the other
        // calls goBack.
        webview_error.setOnClickListener(this);
        header_back.setOnClickListener(this);
    }

    /***
     * Webview初始化*/
    @SuppressLint("JavascriptInterface")
    private void initWebView() {
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // The page reaches the bridge as the global JS2NativeService and calls
        // JS2NativeService.callNative(string).
        mWebView.addJavascriptInterface(new JS2NativeService(), "JS2NativeService");

        webSettings.setUseWideViewPort(true);

        webSettings.setAllowFileAccess(true);
        webSettings.setSupportZoom(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSavePassword(false);

        // Mixed-content mode exists only from Lollipop on. Compatibility mode lets a secure page
        // load some insecure subresources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // No cache is used, so every load is fetched again from the network.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        // Creates the loading dialog and starts the first request for url.
        load();

        mWebView.setWebViewClient(new WebViewClient() {
            // Holds the last intercepted URL. When the same URL arrives twice in a row, the second
            // call is passed to the WebView and the record is cleared. For example, "a","a" gives
            // intercept then pass, while "a","a","a" intercepts the third call again.
            private String first_url = "";
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Only records the error. The visible views are switched in onPageFinished.
                isWebViewError = true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if(url.equals(first_url)) {//同一url连续第二次加载时不拦截，并重置记录
                    Log.d("urltest","第二次和第一次一致::::"+first_url);
                    first_url = "";
                }else{
                    first_url = url;
                    if(ConfigConstant.DEBUG) Log.v("HttpClient", "shouldOverrideUrlLoading url : "+url);
                    // If any marker substring matches, the page counts as a target page: the
                    // header back arrow is hidden and the back key only shows a tip. Any other URL
                    // shows the arrow again.
                    if(url.contains("special=resultMark")||url.contains("onlineTestIndex")||url.contains("h5Course/h5MainIndex")||url.contains("h5Course/index")||url.contains("h5Course/h5MainMenu")	)
                    {
                        if(ConfigConstant.DEBUG) Log.v("HttpClient", "shouldOverrideUrlLoading special=resultMark in~~~~~~~");
                        isHome2TargetPage = true;
                        setBackActionHide(true);
                    }else {
                        isHome2TargetPage = false;
                        setBackActionHide(false);
                    }
                    if(url.toLowerCase().endsWith("pdf")){
                        String urlParts[]=url.split("PDFurl=");
                        if (urlParts.length < 1) {
                            return true;
                        }
                        String pdfUrl=urlParts[urlParts.length-1];
                        int pos=pdfUrl.lastIndexOf("/");
                        // Takes the text after the last slash. When there is no slash, pos is -1
                        // and the whole string is kept.
                        String filename=pdfUrl.substring(pos+1,pdfUrl.length());
                        // The local file is keyed only by its name inside the default download
                        // directory, so two URLs ending in the same name map to the same file.
                        File pdfFile = new File(FileDownloadUtils.getDefaultDownloadDir(WebClientActivity.this), filename);

                        Log.e("pdfUrl",pdfUrl);
                        // An existing file is opened only when no download is running. While
                        // isDowning is true, a new tap does nothing; otherwise a fresh download
                        // starts and endDownload opens the file when it finishes.
                        if(pdfFile.exists()&&!isDowning){
                            Log.e("pdfUrl","文件已下载完毕"+pdfFile.getAbsolutePath()+pdfFile.exists()+pdfFile.length());
                            goPdfActivity(pdfFile.getAbsolutePath());
                        }else{
                            Log.e("pdfUrl","文件未下载完毕"+pdfFile.getAbsolutePath()+pdfFile.exists()+pdfFile.length()+isDowning);
                            if(isDowning)return true;

                            FileDownloadUtils         download=FileDownloadUtils.getInstance(WebClientActivity.this);
                            // The activity is the download listener, so the four download
                            // callbacks below keep isDowning up to date.
                            download.setData(pdfUrl, filename).setDownloadListener(WebClientActivity.this);
                            Log.e("pdfUrl",pdfUrl);
                            download.start();
                        }
                        // Returning true stops the WebView from navigating to the PDF URL itself.
                        return true;
                    }

                    // URLs ending in "action=scan" open the scanner directly if camera permission
                    // is granted. Otherwise the code either shows a toast or asks for the
                    // permission, and once granted the user has to trigger the scan again.
                    if(url.endsWith("action=scan")){
                        // 扫码
                        if (ContextCompat.checkSelfPermission(WebClientActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                            if (ActivityCompat.shouldShowRequestPermissionRationale(WebClientActivity.this, Manifest.permission.CAMERA)) {
                                Toast.makeText(WebClientActivity.this, "请开启摄像头权限", Toast.LENGTH_SHORT).show();
                            } else {
                                ActivityCompat.requestPermissions(WebClientActivity.this, new String[]{Manifest.permission.CAMERA},CAMERA_PERMISSION_REQUEST_CODE);
                            }
                        } else {
                            startActivityForResult(new Intent(WebClientActivity.this, CaptureActivity.class), REQUEST_SCANNING_CODE);
                        }
                        return true;
                    }
                }

                // Returning false lets the WebView load the URL normally, including the
                // repeated-URL case.
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                // A URL containing finish_url closes the activity before the page is shown. Any
                // other URL shows the loading dialog and starts the load with no error recorded.
                if (finish_url != null && url.contains(finish_url)) {
                    finish();
                } else {
                    show();
                    isWebViewError = false;
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if(ConfigConstant.DEBUG) Log.v("HttpClient", "onPageFinished url : "+url);
                // On error, the error text is shown and the WebView is hidden; otherwise the
                // reverse. Tapping the error text reloads the page.
                if (isWebViewError) {
                    ViewUtils.setGone(webview_error, false);
                    ViewUtils.setGone(mWebView, true);
                } else {
                    ViewUtils.setGone(webview_error, true);
                    ViewUtils.setGone(mWebView, false);
                }


                if (delay2Page != null) {
                    if(ConfigConstant.DEBUG) Log.v("HttpClient", "onPageFinished delay2Page : "+delay2Page);
                    // Posted so the load runs after this callback returns. Clearing delay2Page
                    // afterwards makes sure it is loaded only once.
                    new Handler().post(new Runnable() {

                        @Override
                        public void run() {
                            mWebView.loadUrl(delay2Page);
                            delay2Page = null;
                        }
                    });
                }
            }

            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                super.doUpdateVisitedHistory(view, url, isReload);
                // The flag set by goHomePage is consumed at the next history update. History is
                // cleared and url is loaded again. The flag is reset first, so the reload's own
                // history update does not repeat this step.
                if (needClearHistory) {
                    needClearHistory = false;
                    try {
                        mWebView.clearHistory();
                        mWebView.loadUrl(WebClientActivity.this.url);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView webView, int newProgress) {

                // The loading dialog closes when progress reaches 100 with no error, or at any
                // progress once an error has been flagged.
                if(newProgress == 100 && !isWebViewError){

                    dismiss();
                }

                if(isWebViewError){
                    dismiss();
                }
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // Only console messages containing "consoleAction=playVideo" have an effect. With
                // no network, the no-network dialog is shown. On a non-WiFi network, the video tip
                // is shown. On WiFi, nothing happens.
                final int netStatus = AndroidUtils.getAPNType(WebClientActivity.this);
                if(consoleMessage.message().contains("consoleAction=playVideo")){

                    getString(R.string.webview_no_network);
                    if(netStatus == AndroidUtils.NETTYPE_NONE){
                        String mes = getString(R.string.webview_no_network);
                        DialogHelper.confirm(WebClientActivity.this, mes,null).show();
                    }else if(netStatus != AndroidUtils.NETTYPE_WIFI){
                        String mes = getString(R.string.webview_play_video_tip);
                        DialogHelper.confirm(WebClientActivity.this, mes,null).show();
                    }
                }
                // Returning false leaves the default console handling in place.
                return false;
            }

            @Override
            public View getVideoLoadingProgressView(){
                // An empty full-size frame serves as the video loading view.
                FrameLayout frameLayout = new FrameLayout(WebClientActivity.this);
                frameLayout.setLayoutParams(new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                return frameLayout;
            }

            @Override
            public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback callback) {
                showCustomView(view, callback);
            }

            @Override
            public void onHideCustomView() {
                hideCustomView();
            }
        });
    }

    /**
     * Another set of settings: DOM storage on, zoom off, and an app cache of 1024*1024*8 =
     * 8,388,608 bytes in the app's cache directory. It also registers the same bridge and removes
     * three named interfaces from the page's script scope.
     */
    private void initWebViewSetting(){

        WebSettings mWebSettings = mWebView.getSettings();
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setBuiltInZoomControls(false);
        mWebSettings.setSupportZoom(false);
        mWebSettings.setSavePassword(false);
        mWebSettings.setDomStorageEnabled(true);

        String appCachePath = getApplicationContext().getCacheDir()
                .getAbsolutePath();
        mWebSettings.setAppCacheMaxSize(1024 * 1024 * 8);
        mWebSettings.setAllowFileAccess(true);

        mWebSettings.setAppCacheEnabled(true);
        mWebSettings.setAppCachePath(appCachePath);
        // 实现webview全屏先设置padding
        mWebView.setPadding(0, 0, 0, 0);// 设置填充
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setUseWideViewPort(true);// 关键点
        // 添加js
        mWebView.addJavascriptInterface(new JS2NativeService(),"JS2NativeService");

        mWebView.getSettings().setBlockNetworkImage(false);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            mWebView.getSettings().setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        mWebView.removeJavascriptInterface("searchBoxJavaBridge_");
        mWebView.removeJavascriptInterface("accessibility");
        mWebView.removeJavascriptInterface("accessibilityTraversal");
    }

    /**
     * Wraps the video in a black FullscreenHolder on top of the decor view, hides the status bar
     * and requests landscape. If a video is already shown, the new one is closed at once through
     * its callback.
     */
    private void showCustomView(View view, IX5WebChromeClient.CustomViewCallback callback) {
        // if a view already exists then immediately terminate the new one(ps:如果要播放的视频已经有一个了，则立即终止)
        if (customView != null) {
            callback.onCustomViewHidden();
            return;
        }
        getWindow().getDecorView();

        // The cast assumes the window's decor view is a FrameLayout.
        FrameLayout decor = (FrameLayout) getWindow().getDecorView();
        fullscreenContainer = new FullscreenHolder(this);
        fullscreenContainer.addView(view, COVER_SCREEN_PARAMS);
        decor.addView(fullscreenContainer, COVER_SCREEN_PARAMS);
        customView = view;
        setStatusBarVisibility(false);
        customViewCallback = callback;

        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    /**
     * Reverses showCustomView and does nothing when no video is shown. Orientation goes back to
     * portrait only if landscape is currently requested.
     */
    private void hideCustomView() {
        if (customView == null) {
            return;
        }

        setStatusBarVisibility(true);
        FrameLayout decor = (FrameLayout) getWindow().getDecorView();
        decor.removeView(fullscreenContainer);
        // 重置状态
        fullscreenContainer = null;
        customView = null;
        // Tells the WebView its custom view is gone. The fields are cleared first, so a new video
        // can be accepted afterwards.
        customViewCallback.onCustomViewHidden();
        mWebView.setVisibility(View.VISIBLE);
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * A black container that consumes every touch it receives, so touches are not passed to the
     * views beneath the video.
     */
    static class FullscreenHolder extends FrameLayout {
        public FullscreenHolder(Context ctx) {
            super(ctx);
            setBackgroundColor(ctx.getResources().getColor(android.R.color.black));
        }

        @Override
        public boolean onTouchEvent(MotionEvent evt) {
            return true;
        }
    }


    @Override
    public void onClick(View view) {
        int id=view.getId();
        switch (id){
            case R.id.webview_error://重新加载
                mWebView.reload();
                break;
            case R.id.header_left_small://返回按钮

                goBack();
                break;
        }
    }
    /**
     * Any progress report marks a download as running. endDownload opens the file and clears the
     * flag, while failure or cancellation only clear it.
     */
    @Override
    public void updataDownload(float progress) {
        isDowning=true;
    }

    @Override
    public void endDownload(String file) {
        goPdfActivity(file);
        isDowning=false;
    }

    @Override
    public void failDownload() {
        isDowning=false;
    }

    @Override
    public void cancelDownload() {
        isDowning=false;
    }
    /**
     * 启动pdf阅读器*/
    private void goPdfActivity(String filePath) {
        // CLEAR_TOP together with SINGLE_TOP reuses an existing reader at the top of the stack.
        // Its result comes back under REQUEST_PDF_CODE and is sent to the page.
        Intent intent = new Intent(this, PDFClientActivity.class);
        intent.putExtra("type", PDFClientActivity.TYPE_COURSE);
        intent.putExtra("pdf_file_path", filePath);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityForResult(intent, REQUEST_PDF_CODE);
    }
    /**
     * 加载网页
     * */
    private void load(){

        loading = DialogHelper.loadingDialog(this);

        // With no name, the header bar is hidden.
        if (name == null) {
            ViewUtils.setGone(layout_header, true);
        }
        mWebView.loadUrl(url);
        // The first page counts as a target page, so back only shows a tip until a navigation to a
        // non-marker URL clears the flag.
        isHome2TargetPage = true;

    }
    private void show(){
        if (loading != null && !loading.isShowing()) {
            loading.show();
        }
    }

    private void dismiss(){
        if (loading != null && loading.isShowing()) {
            loading.dismiss();
        }
    }

    /**
     * Time of the last "press again" toast; it starts at 0, so the first press always shows the
     * toast.
     */
    private long mExitTime;
    /**
     * 退出*/
    public void exit() {
        if (isHome2TargetPage) {
            finish();
        } else if ((System.currentTimeMillis() - mExitTime) > 2000) {
            Toast.makeText(this, "再按一次退出教学服务功能", Toast.LENGTH_SHORT).show();
            mExitTime = System.currentTimeMillis();
        } else {
            finish();
        }
    }

    private void setStatusBarVisibility(boolean visible) {
        // setFlags changes only the FULLSCREEN bit: 0 clears it, which shows the status bar, and
        // FLAG_FULLSCREEN sets it. Other window flags stay as they are.
        int flag = visible ? 0 : WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setFlags(flag, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * 设置导航上的返回键是否可用*/
    private void setBackActionHide(boolean hide){

        // The arrow counts as hidden when it exists and is not VISIBLE. It is only updated when
        // that state differs from the one requested.
        boolean curHide = false;
        if(header_back != null && header_back.getVisibility() != View.VISIBLE){
            curHide = true;
        }
        if(curHide != hide){
            if(ConfigConstant.DEBUG) Log.v("HttpClient", "setBackActionHide : "+curHide+" , "+hide);

            ViewUtils.setInvisible(header_back, hide);
        }
    }


    /**
     * go home page
     */
    private void goHomePage() {
        // Loads the home URL and sets needClearHistory. doUpdateVisitedHistory then clears the
        // back stack and reloads.
        if (ConfigConstant.DEBUG)
            Log.v("HttpClient", "goHomePage");
        mWebView.loadUrl(url);// back to home page
        needClearHistory = true;
    }

    /**
     * clear history need
     */
    boolean needClearHistory = false;

    /**
     * event check in activity
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event is handled; held-key repeats and other keys return false and
        // get default handling.
        boolean result = false;
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            goBack();
            result = true;
        }
        return result;
    }

    /**
     * Order of precedence: the target-page tip, then closing a fullscreen video, then WebView
     * history, then finishing the activity.
     */
    private void goBack() {
        if (isHome2TargetPage) {
            Toaster.show(this, R.string.webview_go_result_tip);
        } else if (customView != null) {
            hideCustomView();
        } else if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            finish();
        }

    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The scan text is wrapped as {"qrcode": result} and passed to the page's
        // receiveNativeMessage as a single-quoted string. For example, "abc" becomes
        // receiveNativeMessage('{"qrcode":"abc"}').
        if (requestCode == REQUEST_SCANNING_CODE && data != null) {
            Map message = new HashMap();
            String result = data.getStringExtra("SCAN_RESULT");
            message.put("qrcode", result);
            String json = new JSONObject(message).toString();
            // 转义后放入js单引号字符串，防止扫码内容注入脚本
            json = json.replace("\\", "\\\\").replace("'", "\\'");
            mWebView.evaluateJavascript("receiveNativeMessage('" + json + "')", null);

        }
        // Acts only when the reader returns RESULT_PDF_READ. The int pdf_read_result, which
        // defaults to 0, is passed as a quoted string, so 1 becomes changPdfStatus('1').
        if (requestCode == REQUEST_PDF_CODE) {
            if(resultCode == PDFClientActivity.RESULT_PDF_READ) {
                int result = data.getIntExtra("pdf_read_result", 0);
                Log.v("HttpClient", "result = " + result);
                mWebView.loadUrl("javascript:changPdfStatus(" + '\'' + result + '\'' + ")");
            }

        }
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones init reads.
        outState.putString("name", name);
        outState.putString("url", url);
        outState.putString("finish_url", finish_url);
    }

    @Override
    protected void onDestroy() {
        if (mWebView != null) {
                // Session cookies are removed first, then all cookies, and the sync writes the
                // removal out.
                CookieSyncManager cookieSyncManager =
                        CookieSyncManager.createInstance(mWebView.getContext());
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.setAcceptCookie(true);
                cookieManager.removeSessionCookie();
                cookieManager.removeAllCookie();
                cookieSyncManager.sync();

                // 清除历史记录
                mWebView.clearHistory();
                // 清除表单数据
                mWebView.clearFormData();
                // 清除网页访问留下的缓存
                // 由于内核缓存是全局的因此这个方法不仅仅针对webview而是针对整个应用程序.
                mWebView.clearCache(true);
                // The clients are detached before destroy() so no callbacks reach this activity
                // afterwards. The field is then set to null.
                mWebView.setWebViewClient(null);
                mWebView.setWebChromeClient(null);
                mWebView.removeAllViews();
                mWebView.destroy();

                mWebView = null;
            }
        super.onDestroy();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Forwards lifecycle events so the page pauses and resumes with the activity.
        mWebView.onResume();
    }
    @Override
    protected void onPause() {
        super.onPause();
        mWebView.onPause();

    }
    /**
     * java与js交互类
     * **/
    public class JS2NativeService {
        @JavascriptInterface
        public void callNative(String obj) {
            if ("qrCode".equals(obj)) {
                // Once permission is granted, the scanner starts under REQUEST_SCANNING_CODE, so
                // its result reaches the page through onActivityResult. On denial, a toast is
                // shown.
                AndPermission.with(WebClientActivity.this).requestCode(100).permission(Manifest.permission.CAMERA).callback(new PermissionListener() {
                    @Override
                    public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
                        startActivityForResult(new Intent(WebClientActivity.this, CaptureActivity.class), REQUEST_SCANNING_CODE);
                    }

                    @Override
                    public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
                        Toast.makeText(WebClientActivity.this, "请开启摄像头权限", Toast.LENGTH_SHORT).show();
                    }
                }).start();
            } else if ("qrCodeFail".equals(obj)) {
                finish();
            } else if ("netWorkType".equals(obj)) {

            } else if (obj.contains("title")) {

                int start = obj.indexOf(":");
                String title = obj.substring(start + 1);
            } else if (obj.contains("buyCourse")) {
                int start = obj.indexOf(":");
                String title = obj.substring(start + 1);
            }
        }

    }
    /**
     * 6.0权限申请
     */
    private static final int CAMERA_PERMISSION_REQUEST_CODE = 0x01;
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The toast shows for any other request code, for empty results, or when the first
        // permission is denied. A grant does nothing further here.
        if (requestCode != CAMERA_PERMISSION_REQUEST_CODE || grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(WebClientActivity.this, "未获得摄像头权限", Toast.LENGTH_SHORT).show();
        }
    }
}

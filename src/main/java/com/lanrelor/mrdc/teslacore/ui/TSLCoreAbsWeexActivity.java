package com.lanrelor.mrdc.teslacore.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.IWXRenderListener;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXRenderStrategy;
import com.taobao.weex.utils.WXFileUtils;
import com.taobao.weex.utils.WXLogUtils;
import com.lanrelor.mrdc.teslacore.event.TSLBackBtnListenerRegisterEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the activities that show a Weex page. It owns the page's WXSDKInstance (ready after
 * super.onCreate), renders mUri into mContainer with loadUrl, passes the activity's lifecycle and
 * results on to the instance, and reloads the page on mReloadListener or on the
 * "js_framework_reload" broadcast. It is registered with EventBus while it lives, so subclasses
 * may hold @Subscribe methods; a page's back-button callback (TSLContainerModule.registerBack)
 * arrives here and then handles the back key.
 */
public abstract class TSLCoreAbsWeexActivity extends AppCompatActivity implements IWXRenderListener {
    private static final String TAG = "TSLCoreAbsWeexActivity";
    /**
     * Intent extra naming the page's package.
     */
    public static final String PACKAGE_NAME = "packageName";
    public static final String ACTION_RELOAD = "js_framework_reload";

    public Uri mUri;
    protected String jsonInitData;
    protected String packageName;
    protected String push_content;
    protected ViewGroup mContainer;
    protected WXSDKInstance mInstance;
    protected int displayHeight;
    protected ReloadListener mReloadListener;

    private JSCallback backBtnListener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final BroadcastReceiver reloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mReloadListener.onReload();
        }
    };

    public interface ReloadListener {
        void onReload();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        createWeexInstance();
        mReloadListener = new ReloadListener() {
            @Override
            public void onReload() {
                if (mUri != null) {
                    createWeexInstance();
                    loadUrl(mUri.toString());
                }
            }
        };
        EventBus.getDefault().register(this);
        LocalBroadcastManager.getInstance(this).registerReceiver(reloadReceiver, new IntentFilter(ACTION_RELOAD));
    }

    /**
     * Replaces the page's instance by a new one.
     */
    protected void createWeexInstance() {
        if (mInstance != null) {
            mInstance.onActivityDestroy();
        }
        backBtnListener = null;
        mInstance = new WXSDKInstance(this);
        mInstance.registerRenderListener(this);
        if (this instanceof WXSDKInstance.NestedInstanceInterceptor) {
            mInstance.setNestedInstanceInterceptor((WXSDKInstance.NestedInstanceInterceptor) this);
        }
        mInstance.onActivityCreate();
    }

    /**
     * Called before each render of loadUrl.
     */
    protected void preRenderPage() {
    }

    /**
     * Renders the page at url into mContainer: an http(s) url by url, anything else (a file:// url
     * or a path) by the file's content. Like the engine, the render runs after this call returns,
     * on the main thread. The page's init data is jsonInitData, with push_content added when set.
     */
    protected void loadUrl(final String url) {
        final WXSDKInstance instance = mInstance;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (instance != mInstance || isDestroyed()) {
                    return;
                }
                preRenderPage();
                Map<String, Object> options = new HashMap<>();
                options.put("bundleUrl", url);
                String initData = initData();
                if (url.startsWith("http")) {
                    instance.renderByUrl(url, url, options, initData, WXRenderStrategy.APPEND_ASYNC);
                } else {
                    Uri uri = Uri.parse(url);
                    String path = "file".equals(uri.getScheme()) ? uri.getPath() : url;
                    String template = WXFileUtils.loadFileOrAsset(path, TSLCoreAbsWeexActivity.this);
                    instance.render(url, template, options, initData, WXRenderStrategy.APPEND_ASYNC);
                }
            }
        });
    }

    private String initData() {
        if (push_content == null) {
            return jsonInitData;
        }
        JSONObject data = TextUtils.isEmpty(jsonInitData) ? new JSONObject() : JSON.parseObject(jsonInitData);
        data.put("push_content", push_content);
        return data.toJSONString();
    }

    @Override
    public void onViewCreated(WXSDKInstance instance, View view) {
        if (mContainer == null) {
            WXLogUtils.w(TAG, "no container for the page view");
            return;
        }
        mContainer.removeAllViews();
        mContainer.addView(view);
    }

    @Override
    public void onRenderSuccess(WXSDKInstance instance, int width, int height) {
    }

    @Override
    public void onRefreshSuccess(WXSDKInstance instance, int width, int height) {
    }

    @Override
    public void onException(WXSDKInstance instance, String errCode, String msg) {
        WXLogUtils.e(TAG, errCode + " " + msg);
    }

    /**
     * Keeps the back-button callback registered by this activity's page.
     */
    @Subscribe
    public void onEvent(TSLBackBtnListenerRegisterEvent event) {
        if (mInstance != null && mInstance.getInstanceId().equals(event.instanceId)) {
            backBtnListener = event.jsCallback;
        }
    }

    /**
     * A page that registered a back-button callback gets the back key instead of the activity.
     */
    @Override
    public void onBackPressed() {
        if (backBtnListener != null) {
            backBtnListener.invokeAndKeepAlive(new HashMap<String, Object>());
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (mInstance != null) mInstance.onActivityStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mInstance != null) mInstance.onActivityResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mInstance != null) mInstance.onActivityPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mInstance != null) mInstance.onActivityStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(reloadReceiver);
        EventBus.getDefault().unregister(this);
        if (mInstance != null) mInstance.onActivityDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mInstance != null) mInstance.onActivityResult(requestCode, resultCode, data);
    }
}

// Stand-in for the Weex SDK's WXSDKInstance: one page. No JS runs; the stand-in does the engine's
// bookkeeping for the page: it keeps the bundle it renders and tells the render listener (an empty
// FrameLayout as the page's view), creates the page's module objects (one per module name) and
// components, calls their @JSMethod methods the way the JS bridge does (callModuleMethod,
// callComponentMethod), passes activity events on to them, resolves uris against the bundle url and
// delivers component and global events to listeners. Everything happens on the calling thread, but
// for an http(s) bundle, which is fetched with okhttp and rendered on the main thread.
package com.taobao.weex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.adapter.DefaultUriAdapter;
import com.taobao.weex.adapter.IWXImgLoaderAdapter;
import com.taobao.weex.adapter.URIAdapter;
import com.taobao.weex.annotation.Component;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.bridge.WXMethodInvoker;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.common.WXRenderStrategy;
import com.taobao.weex.dom.WXDomObject;
import com.taobao.weex.ui.ComponentCreator;
import com.taobao.weex.ui.component.NestedContainer;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXVContainer;
import com.taobao.weex.utils.WXFileUtils;
import com.taobao.weex.utils.WXLogUtils;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class WXSDKInstance {
    private static final String WX_CREATE_INSTANCE_ERROR = "wx_create_instance_error";
    /** The broadcast a page's native code sends to fire a global event in the live pages. */
    private static final String GLOBAL_EVENT_ACTION = "wx_global_action";

    private static final String TAG = "WXSDKInstance";
    private static final AtomicInteger sNextInstanceId = new AtomicInteger(1);
    private static final OkHttpClient sHttpClient = new OkHttpClient();

    /** Hears the events a page's components fire (ref = the component's ref) and global events (ref = null). */
    public interface EventListener {
        void onEvent(String ref, String type, Map<String, Object> params);
    }

    public interface NestedInstanceInterceptor {
        void onCreateNestInstance(WXSDKInstance instance, NestedContainer container);
    }

    public interface OnInstanceVisibleListener {
        void onAppear();

        void onDisappear();
    }

    private final Context mContext;
    private final String mInstanceId;
    private final AtomicInteger mNextRef = new AtomicInteger(1);
    private IWXRenderListener mRenderListener;
    private NestedInstanceInterceptor mNestedInstanceInterceptor;
    private URIAdapter mURIAdapter = new DefaultUriAdapter();
    private String mBundleUrl;
    private String mTemplate;
    private String mJsonInitData;
    private final Map<String, WXModule> mModules = new LinkedHashMap<>();
    private final List<WXComponent> mComponents = new CopyOnWriteArrayList<>();
    private final List<EventListener> mEventListeners = new CopyOnWriteArrayList<>();
    private final List<OnInstanceVisibleListener> mVisibleListeners = new CopyOnWriteArrayList<>();
    private final Map<String, List<JSCallback>> mGlobalEventCallbacks = new HashMap<>();
    private BroadcastReceiver mGlobalEventReceiver;
    private volatile boolean mDestroyed;

    public WXSDKInstance(Context context) {
        mContext = context;
        mInstanceId = String.valueOf(sNextInstanceId.getAndIncrement());
    }

    public Context getContext() {
        return mContext;
    }

    public String getInstanceId() {
        return mInstanceId;
    }

    public String getBundleUrl() {
        return mBundleUrl;
    }

    public void setBundleUrl(String url) {
        mBundleUrl = url;
    }

    public String getTemplate() {
        return mTemplate;
    }

    public String getJsonInitData() {
        return mJsonInitData;
    }

    public boolean isDestroyed() {
        return mDestroyed;
    }

    public void registerRenderListener(IWXRenderListener listener) {
        mRenderListener = listener;
    }

    public void setNestedInstanceInterceptor(NestedInstanceInterceptor interceptor) {
        mNestedInstanceInterceptor = interceptor;
    }

    public void addOnInstanceVisibleListener(OnInstanceVisibleListener listener) {
        if (listener != null) {
            mVisibleListeners.add(listener);
        }
    }

    public void addEventListener(EventListener listener) {
        if (listener != null) {
            mEventListeners.add(listener);
        }
    }

    public Uri rewriteUri(Uri uri, String type) {
        return mURIAdapter.rewrite(this, type, uri);
    }

    public IWXImgLoaderAdapter getImgLoaderAdapter() {
        return WXSDKEngine.getIWXImgLoaderAdapter();
    }

    // ---- render ----

    /**
     * Renders a bundle given as text. The bundle url becomes options' "bundleUrl" when present, else
     * pageName. An empty template is reported to the render listener as an exception.
     */
    public void render(String pageName, String template, Map<String, Object> options, String jsonInitData, WXRenderStrategy flag) {
        if (mDestroyed) {
            return;
        }
        Object bundleUrl = options == null ? null : options.get("bundleUrl");
        keepBundle(bundleUrl != null ? bundleUrl.toString() : pageName, template, jsonInitData);
        if (TextUtils.isEmpty(template)) {
            reportException(WX_CREATE_INSTANCE_ERROR, "template is empty: " + pageName);
            return;
        }
        showPage();
    }

    /**
     * Renders the bundle at url. A local url (file:// or a path) is read; a missing file is reported
     * as an exception. An http(s) bundle is fetched, and its text becomes the template once the
     * server answers; an error answer or no answer is reported as an exception.
     */
    public void renderByUrl(String pageName, final String url, Map<String, Object> options, String jsonInitData, WXRenderStrategy flag) {
        if (mDestroyed) {
            return;
        }
        String template = null;
        String scheme = url == null ? null : Uri.parse(url).getScheme();
        boolean local = scheme == null || "file".equals(scheme);
        if (local && !TextUtils.isEmpty(url)) {
            template = WXFileUtils.loadFileOrAsset(url, mContext);
        }
        keepBundle(url, template, jsonInitData);
        if (TextUtils.isEmpty(url) || (local && template == null)) {
            reportException(WX_CREATE_INSTANCE_ERROR, "bundle not found: " + url);
            return;
        }
        if (local) {
            showPage();
            return;
        }
        sHttpClient.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                renderFetched(url, null, "bundle not fetched: " + url + " " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try (ResponseBody body = response.body()) {
                    boolean ok = response.isSuccessful() && body != null;
                    renderFetched(url, ok ? body.string() : null, "bundle not fetched: " + url + " HTTP " + response.code());
                }
            }
        });
    }

    /** On the main thread: shows the fetched bundle, or reports the error if there is none. */
    private void renderFetched(final String url, final String template, final String error) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mDestroyed || !url.equals(mBundleUrl)) {
                    return;
                }
                if (template == null) {
                    reportException(WX_CREATE_INSTANCE_ERROR, error);
                } else {
                    mTemplate = template;
                    showPage();
                }
            }
        });
    }

    private void keepBundle(String bundleUrl, String template, String jsonInitData) {
        mBundleUrl = bundleUrl;
        mTemplate = template;
        mJsonInitData = jsonInitData;
    }

    private void showPage() {
        IWXRenderListener listener = mRenderListener;
        if (listener == null) {
            return;
        }
        listener.onViewCreated(this, new FrameLayout(mContext));
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        listener.onRenderSuccess(this, metrics.widthPixels, metrics.heightPixels);
    }

    private void reportException(String errCode, String msg) {
        WXLogUtils.e(TAG, errCode + ": " + msg);
        if (mRenderListener != null) {
            mRenderListener.onException(this, errCode, msg);
        }
    }

    /** A page nested in this one (same context); the interceptor, if set, hears of it. */
    public WXSDKInstance createNestedInstance(NestedContainer container) {
        WXSDKInstance nested = new WXSDKInstance(mContext);
        if (mNestedInstanceInterceptor != null) {
            mNestedInstanceInterceptor.onCreateNestInstance(nested, container);
        }
        return nested;
    }

    // ---- modules ----

    /** This page's module object for the name, created on first use; null if no module has that name. */
    public synchronized WXModule getModule(String moduleName) {
        Class<? extends WXModule> moduleClass = WXSDKEngine.getModuleClass(moduleName);
        if (moduleClass == null) {
            return null;
        }
        WXModule module = mModules.get(moduleName);
        if (module != null && module.getClass() == moduleClass) {
            return module;
        }
        try {
            Constructor<? extends WXModule> constructor = moduleClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            module = constructor.newInstance();
        } catch (InvocationTargetException e) {
            throw unchecked(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create module " + moduleName, e);
        }
        module.mWXSDKInstance = this;
        mModules.put(moduleName, module);
        return module;
    }

    /**
     * The JS bridge's call of a module method: the @JSMethod method of the module registered as
     * moduleName whose alias is methodName, with args converted from JSON-like values.
     */
    public Object callModuleMethod(String moduleName, String methodName, Object... args) {
        checkAlive();
        WXModule module = getModule(moduleName);
        if (module == null) {
            throw new IllegalArgumentException("no module registered as " + moduleName);
        }
        Method method = WXMethodInvoker.findJSMethod(module.getClass(), methodName, args == null ? 0 : args.length);
        if (method == null) {
            throw new IllegalArgumentException("module " + moduleName + " has no method " + methodName);
        }
        return WXMethodInvoker.invoke(module, method, args);
    }

    // ---- components ----

    public WXComponent createComponent(String type, Map<String, Object> attrs, WXVContainer parent) {
        return createComponent(type, attrs, null, null, parent);
    }

    /**
     * Builds the component registered as type for a new DOM node, creates its host view, adds its
     * events, applies its styles and attrs, and adds it to parent (if any).
     */
    public WXComponent createComponent(String type, Map<String, Object> attrs, Map<String, Object> styles,
                                       Collection<String> events, WXVContainer parent) {
        checkAlive();
        Class<? extends WXComponent> componentClass = WXSDKEngine.getComponentClass(type);
        if (componentClass == null) {
            throw new IllegalArgumentException("no component registered as " + type);
        }
        WXDomObject dom = new WXDomObject("ref_" + mInstanceId + "_" + mNextRef.getAndIncrement(), attrs, styles);
        ComponentCreator creator = WXSDKEngine.getComponentCreator(type);
        WXComponent component;
        try {
            component = creator != null ? creator.createInstance(this, dom, parent)
                    : construct(componentClass, dom, parent);
        } catch (InvocationTargetException e) {
            throw unchecked(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create component " + type, e);
        }
        component.createView();
        if (events != null) {
            for (String event : events) {
                component.addEvent(event);
            }
        }
        Map<String, Object> props = new LinkedHashMap<>();
        props.putAll(component.getDomObject().getStyles());
        props.putAll(component.getDomObject().getAttrs());
        component.updateProperties(props);
        mComponents.add(component);
        if (parent != null) {
            parent.addChild(component);
        }
        return component;
    }

    private WXComponent construct(Class<? extends WXComponent> cls, WXDomObject dom, WXVContainer parent)
            throws ReflectiveOperationException {
        Component annotation = cls.getAnnotation(Component.class);
        boolean lazy = annotation != null && annotation.lazyload();
        Object[][] candidates = {
                {new Class[]{WXSDKInstance.class, WXDomObject.class, WXVContainer.class},
                        new Object[]{this, dom, parent}},
                {new Class[]{WXSDKInstance.class, WXDomObject.class, WXVContainer.class, boolean.class},
                        new Object[]{this, dom, parent, lazy}},
                {new Class[]{WXSDKInstance.class, WXDomObject.class, WXVContainer.class, int.class},
                        new Object[]{this, dom, parent, WXComponent.TYPE_COMMON}},
                {new Class[]{WXSDKInstance.class, WXDomObject.class, WXVContainer.class, String.class, boolean.class},
                        new Object[]{this, dom, parent, mInstanceId, lazy}},
        };
        for (Object[] candidate : candidates) {
            Constructor<? extends WXComponent> constructor;
            try {
                constructor = cls.getDeclaredConstructor((Class<?>[]) candidate[0]);
            } catch (NoSuchMethodException e) {
                continue;
            }
            constructor.setAccessible(true);
            return constructor.newInstance((Object[]) candidate[1]);
        }
        throw new NoSuchMethodException("no component constructor in " + cls.getName());
    }

    /** The JS bridge's call of a component method: its @JSMethod method whose alias is methodName. */
    public Object callComponentMethod(WXComponent component, String methodName, Object... args) {
        checkAlive();
        Method method = WXMethodInvoker.findJSMethod(component.getClass(), methodName, args == null ? 0 : args.length);
        if (method == null) {
            throw new IllegalArgumentException(component.getClass().getName() + " has no method " + methodName);
        }
        return WXMethodInvoker.invoke(component, method, args);
    }

    // ---- events ----

    /** Sends a component's event to the page: every EventListener hears it. */
    public void fireEvent(String ref, String type, Map<String, Object> params) {
        if (mDestroyed) {
            return;
        }
        for (EventListener listener : mEventListeners) {
            listener.onEvent(ref, type, params);
        }
    }

    /** Fires a global event: the page's "globalEvent" callbacks for the name, then the EventListeners (ref null). */
    private void fireGlobalEventCallback(String eventName, Map<String, Object> params) {
        if (mDestroyed || eventName == null) {
            return;
        }
        List<JSCallback> callbacks;
        synchronized (mGlobalEventCallbacks) {
            List<JSCallback> registered = mGlobalEventCallbacks.get(eventName);
            callbacks = registered == null ? new ArrayList<JSCallback>() : new ArrayList<>(registered);
        }
        for (JSCallback callback : callbacks) {
            callback.invokeAndKeepAlive(params);
        }
        for (EventListener listener : mEventListeners) {
            listener.onEvent(null, eventName, params);
        }
    }

    void addGlobalEventCallback(String eventName, JSCallback callback) {
        synchronized (mGlobalEventCallbacks) {
            List<JSCallback> callbacks = mGlobalEventCallbacks.get(eventName);
            if (callbacks == null) {
                callbacks = new ArrayList<>();
                mGlobalEventCallbacks.put(eventName, callbacks);
            }
            callbacks.add(callback);
        }
    }

    void removeGlobalEventCallbacks(String eventName) {
        synchronized (mGlobalEventCallbacks) {
            mGlobalEventCallbacks.remove(eventName);
        }
    }

    // ---- activity lifecycle ----

    /** Starts listening for the global event broadcast. */
    public void onActivityCreate() {
        if (mGlobalEventReceiver == null && mContext != null && !mDestroyed) {
            mGlobalEventReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    onGlobalEventBroadcast(intent);
                }
            };
            IntentFilter filter = new IntentFilter(GLOBAL_EVENT_ACTION);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                mContext.registerReceiver(mGlobalEventReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                mContext.registerReceiver(mGlobalEventReceiver, filter);
            }
        }
    }

    private void onGlobalEventBroadcast(Intent intent) {
        Bundle extras = intent.getExtras();
        Object name = extras == null ? null : extras.get("eventName");
        if (name == null) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        String json = intent.getStringExtra("eventParams");
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject parsed = JSON.parseObject(json);
                if (parsed != null) {
                    params = parsed;
                }
            } catch (RuntimeException e) {
                WXLogUtils.w(TAG, "global event params are not an object: " + json);
            }
        }
        fireGlobalEventCallback(name.toString(), params);
    }

    /** No module or component of the app listens for start or stop. */
    public void onActivityStart() {
    }

    public void onActivityResume() {
        for (OnInstanceVisibleListener listener : mVisibleListeners) {
            listener.onAppear();
        }
    }

    public void onActivityPause() {
        for (OnInstanceVisibleListener listener : mVisibleListeners) {
            listener.onDisappear();
        }
    }

    public void onActivityStop() {
    }

    /** Tells the modules and components, then destroys the instance. */
    public void onActivityDestroy() {
        for (WXModule module : modules()) {
            module.onActivityDestroy();
        }
        for (WXComponent component : mComponents) {
            component.onActivityDestroy();
        }
        destroy();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (WXModule module : modules()) {
            module.onActivityResult(requestCode, resultCode, data);
        }
    }

    /** Stops the page: no more events or calls; modules, components and listeners are dropped. */
    private void destroy() {
        if (mDestroyed) {
            return;
        }
        mDestroyed = true;
        if (mGlobalEventReceiver != null) {
            try {
                mContext.unregisterReceiver(mGlobalEventReceiver);
            } catch (IllegalArgumentException e) {
                WXLogUtils.w(TAG, "global event receiver was not registered");
            }
            mGlobalEventReceiver = null;
        }
        for (WXComponent component : mComponents) {
            component.destroy();
        }
        mComponents.clear();
        synchronized (this) {
            mModules.clear();
        }
        synchronized (mGlobalEventCallbacks) {
            mGlobalEventCallbacks.clear();
        }
        mEventListeners.clear();
        mVisibleListeners.clear();
        mRenderListener = null;
        mNestedInstanceInterceptor = null;
    }

    private synchronized List<WXModule> modules() {
        return new ArrayList<>(mModules.values());
    }

    private void checkAlive() {
        if (mDestroyed) {
            throw new IllegalStateException("instance " + mInstanceId + " is destroyed");
        }
    }

    private static RuntimeException unchecked(Throwable cause) {
        if (cause instanceof RuntimeException) {
            return (RuntimeException) cause;
        }
        if (cause instanceof Error) {
            throw (Error) cause;
        }
        return new RuntimeException(cause);
    }
}

// Stand-in for the Weex SDK's WXSDKEngine: the engine's registry. It keeps module and component classes
// by name (queried by WXSDKInstance when a page calls a module or builds a component) and the image
// loader adapter that the app hands it in its InitConfig. No JS framework is loaded, so
// initialize/reload start nothing else.
package com.taobao.weex;

import android.app.Application;
import android.text.TextUtils;

import com.taobao.weex.adapter.IWXImgLoaderAdapter;
import com.taobao.weex.common.WXException;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.ui.ComponentCreator;
import com.taobao.weex.ui.component.WXComponent;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class WXSDKEngine {
    private static final Map<String, Class<? extends WXModule>> sModules = new ConcurrentHashMap<>();
    private static final Map<String, Class<? extends WXComponent>> sComponents = new ConcurrentHashMap<>();
    private static final Map<String, ComponentCreator> sCreators = new ConcurrentHashMap<>();
    private static volatile IWXImgLoaderAdapter sImgLoaderAdapter;

    static {
        // the engine's own module
        sModules.put("globalEvent", WXGlobalEventModule.class);
    }

    /** Starts the engine with the app's adapters; the stand-in has no JS framework to start. */
    public static void initialize(Application application, InitConfig config) {
        sImgLoaderAdapter = config == null ? null : config.getImgAdapter();
    }

    /** Reloads the JS framework in the engine; the stand-in has none, so nothing happens. */
    public static void reload() {
    }

    public static void registerModule(String moduleName, Class<? extends WXModule> moduleClass) throws WXException {
        if (TextUtils.isEmpty(moduleName) || moduleClass == null) {
            throw new WXException("Invalid module: name=" + moduleName + " class=" + moduleClass);
        }
        sModules.put(moduleName, moduleClass);
    }

    public static void registerComponent(String type, Class<? extends WXComponent> clazz) throws WXException {
        registerComponent(type, null, clazz);
    }

    public static void registerComponent(String type, Class<? extends WXComponent> clazz, boolean appendTree) throws WXException {
        registerComponent(type, null, clazz);
    }

    /** Registers a component built by creator (when not null) instead of by its constructor. */
    public static void registerComponent(String type, ComponentCreator creator, Class<? extends WXComponent> clazz) throws WXException {
        if (TextUtils.isEmpty(type) || clazz == null) {
            throw new WXException("Invalid component: type=" + type + " class=" + clazz);
        }
        sComponents.put(type, clazz);
        if (creator != null) {
            sCreators.put(type, creator);
        } else {
            sCreators.remove(type);
        }
    }

    public static Class<? extends WXModule> getModuleClass(String moduleName) {
        return moduleName == null ? null : sModules.get(moduleName);
    }

    public static Class<? extends WXComponent> getComponentClass(String type) {
        return type == null ? null : sComponents.get(type);
    }

    public static ComponentCreator getComponentCreator(String type) {
        return type == null ? null : sCreators.get(type);
    }

    public static IWXImgLoaderAdapter getIWXImgLoaderAdapter() {
        return sImgLoaderAdapter;
    }
}

/*
 * TSLIMCacheUtil and PushUtil read getContext, which returns null until init runs. init stores the
 * application context, empties the activity stack and registers ActivityTracker, then initializes
 * Weex with TSLImgLoaderAdapterIml as its image adapter, registers the tsl-* modules and
 * components, and finally installs the default adapters on TSLModuleAdapterManager and
 * TSLLocationManager. The stack therefore holds only activities created after init. A WXException
 * during registration is logged, not thrown, so init still installs the adapters.
 */
package com.lanrelor.mrdc.teslacore;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.taobao.weex.InitConfig;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.common.WXException;
import com.taobao.weex.utils.WXLogUtils;
import com.lanrelor.mrdc.teslacore.component.TSLFileViewComponent;
import com.lanrelor.mrdc.teslacore.component.webview.TSLWeb;
import com.lanrelor.mrdc.teslacore.location.TSLLocationManager;
import com.lanrelor.mrdc.teslacore.module.TSLContactsModule;
import com.lanrelor.mrdc.teslacore.module.TSLContainerModule;
import com.lanrelor.mrdc.teslacore.module.TSLEventModule;
import com.lanrelor.mrdc.teslacore.module.TSLFileModule;
import com.lanrelor.mrdc.teslacore.module.TSLFileSystemManagerModule;
import com.lanrelor.mrdc.teslacore.module.TSLGlobalEventModule;
import com.lanrelor.mrdc.teslacore.module.TSLModalModule;
import com.lanrelor.mrdc.teslacore.module.TSLModuleAdapterManager;
import com.lanrelor.mrdc.teslacore.module.TSLNavigatorModule;
import com.lanrelor.mrdc.teslacore.module.TSLPackageManagerModule;
import com.lanrelor.mrdc.teslacore.module.TSLPlayerModule;
import com.lanrelor.mrdc.teslacore.module.TSLPushModule;
import com.lanrelor.mrdc.teslacore.module.TSLQRModule;
import com.lanrelor.mrdc.teslacore.module.TSLRecorderModule;
import com.lanrelor.mrdc.teslacore.module.TSLStorageModule;
import com.lanrelor.mrdc.teslacore.module.adapter.iml.TSLAlipayAdapterIml;
import com.lanrelor.mrdc.teslacore.module.adapter.iml.TSLImageAdapterIml;
import com.lanrelor.mrdc.teslacore.module.adapter.iml.TSLImgLoaderAdapterIml;
import com.lanrelor.mrdc.teslacore.module.adapter.iml.TSLLocationAdapterIml;
import com.lanrelor.mrdc.teslacore.module.adapter.iml.TSLNetAdapterIml;
import com.lanrelor.mrdc.teslacore.module.adapter.iml.TSLPushAdapterIml;
import com.lanrelor.mrdc.teslacore.module.adapter.iml.TSLQRAdapterIml;
import com.lanrelor.mrdc.teslacore.module.adapter.iml.TSLWxpayAdapterIml;
import com.lanrelor.mrdc.teslacore.tesladb.TSLDBModule;
import com.lanrelor.mrdc.tslimage.zoomImage.zoomImage;

/**
 * Starts the framework: keeps the application context for the static utilities, tracks the
 * open activities for TSLActivityManager, starts the Weex engine with the app's image loader,
 * registers the core modules and components, and sets the default adapters.
 */
public class TeslaManager {
    /**
     * Log tag for registration errors.
     */
    private static final String TAG = "TeslaManager";
    /**
     * The application context, not an activity, so keeping it in a static field holds no screen;
     * null until init.
     */
    private static Context context;

    public static Context getContext() {
        return context;
    }

    /**
     * Calling init again registers another ActivityTracker, after which each new activity is added
     * to the stack twice.
     */
    public static void init(Application application) {
        // Set first, so code run by the steps below can already use getContext.
        context = application.getApplicationContext();
        // Starts from an empty stack; activities created before the tracker is registered are
        // never added.
        TSLActivityManager.clear();
        application.registerActivityLifecycleCallbacks(new ActivityTracker());
        // Images in Weex pages load through TSLImgLoaderAdapterIml.
        WXSDKEngine.initialize(application, new InitConfig.Builder().setImgAdapter(new TSLImgLoaderAdapterIml()).build());
        registerModules();
        // Each setter returns the manager, which allows the chain.
        TSLModuleAdapterManager.getInstance()
                .setTSLNetAdapter(new TSLNetAdapterIml())
                .setTslImageAdapter(new TSLImageAdapterIml())
                .setTslPushAdapter(new TSLPushAdapterIml())
                .setTslqrAdapterInterface(new TSLQRAdapterIml())
                .setTslAlipayAdapterInterface(new TSLAlipayAdapterIml())
                .setTslWxpayAdapterInterface(new TSLWxpayAdapterIml());
        // The location adapter is set on TSLLocationManager, not on TSLModuleAdapterManager.
        TSLLocationManager.getInstance().setTSLLocationAdapterInterface(new TSLLocationAdapterIml());
    }

    /**
     * All registrations share one try, so the first WXException skips every one after it. Module
     * names are what pages pass to weex.requireModule; component names are the tags pages use.
     */
    private static void registerModules() {
        try {
            WXSDKEngine.registerModule("tsl-storage", TSLStorageModule.class);
            WXSDKEngine.registerModule("tsl-db", TSLDBModule.class);
            WXSDKEngine.registerModule("tsl-file", TSLFileModule.class);
            WXSDKEngine.registerModule("tsl-fileSystemManager", TSLFileSystemManagerModule.class);
            WXSDKEngine.registerModule("tsl-navigator", TSLNavigatorModule.class);
            WXSDKEngine.registerModule("tsl-packageManager", TSLPackageManagerModule.class);
            WXSDKEngine.registerModule("tsl-modal", TSLModalModule.class);
            WXSDKEngine.registerModule("tsl-contacts", TSLContactsModule.class);
            WXSDKEngine.registerModule("tsl-player", TSLPlayerModule.class);
            WXSDKEngine.registerModule("tsl-recorder", TSLRecorderModule.class);
            WXSDKEngine.registerModule("tsl-qr", TSLQRModule.class);
            WXSDKEngine.registerModule("tsl-push", TSLPushModule.class);
            WXSDKEngine.registerModule("tsl-container", TSLContainerModule.class);
            WXSDKEngine.registerModule("tsl-globalEvent", TSLGlobalEventModule.class);
            WXSDKEngine.registerModule("tsl-event", TSLEventModule.class);
            WXSDKEngine.registerComponent("tsl-web", TSLWeb.class);
            // zoomImage is registered with its own creator as well as its class.
            WXSDKEngine.registerComponent("tsl-zoomImage", new zoomImage.Ceator(), zoomImage.class);
            WXSDKEngine.registerComponent("tsl-fileView", TSLFileViewComponent.class);
        } catch (WXException e) {
            WXLogUtils.e(TAG, "register: " + e.getMessage());
        }
    }

    /**
     * Keeps TSLActivityManager's stack in step with the activities' lifecycles.
     */
    private static class ActivityTracker implements Application.ActivityLifecycleCallbacks {
        /**
         * Added on creation, so the stack keeps creation order, oldest first.
         */
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            TSLActivityManager.add(activity);
        }

        /**
         * The stages between creation and destruction leave the stack unchanged.
         */
        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // Removed only on destruction; a finishing activity stays listed until then, which is
            // why TSLActivityManager checks isFinishing.
            TSLActivityManager.remove(activity);
        }
    }
}

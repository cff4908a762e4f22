/*
 * Application class that installs MultiDex as the base context is attached, then at creation
 * initializes the Tesla core and registers four Weex modules under the names scripts use to call
 * them. Registration happens in onCreate, after TeslaManager.init.
 */
package com.lanrelor.drws_jsry;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.common.WXException;
import com.lanrelor.mrdc.TSLCallModule;
import com.lanrelor.mrdc.TSLIMModule;
import com.lanrelor.mrdc.teslacore.TeslaManager;
import com.lanrelor.tesla.bragent.BRAgentModule;

/**
 * Weex容器管理类
 * <p>
 * 初始化Tesla并通过registerTeslaModule()注册Weex扩展模块
 */
public class WXApplication extends Application {

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex is installed in attachBaseContext, before classes from secondary dex files are
        // loaded.
        MultiDex.install(this);
    }


    @Override
    public void onCreate() {
        super.onCreate();
        TeslaManager.init(this);
        registerTeslaModule();
        saveConfig();
    }

    private void saveConfig() {
    }


    /**
     * 注册扩展模块
     */
    public void registerTeslaModule() {
        // If a registration throws, the error is only printed; modules registered before it stay
        // registered and later ones are skipped.
        try {
            WXSDKEngine.registerModule("tsl-bragent", BRAgentModule.class);
            WXSDKEngine.registerModule("tsl-im", TSLIMModule.class);
            WXSDKEngine.registerModule("tsl-call", TSLCallModule.class);
            // Scripts reach YiLianMoudle's JS methods under the name "YLModule".
            WXSDKEngine.registerModule("YLModule", YiLianMoudle.class);
        } catch (WXException e) {
            e.printStackTrace();
        }
    }
}

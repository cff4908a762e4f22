/*
 * Groups the Android-specific settings: page settings keyed by a string, and a list of plugin
 * settings. The plugin list starts empty while the page map starts null, and toString prints only
 * the page map.
 */
package com.lanrelor.mrdc.teslacore.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class TSLConfigAndroid implements Serializable {
    /**
     * 页面设置
     */
    public HashMap<String,TSLConfigPage> page;

    /**
     * 插件列表
     */
    public ArrayList<TSLConfigPlugin> plugin=new ArrayList<>();

    @Override
    public String toString() {
        return "TSLConfigAndroid{" +
                "page=" + page +
                '}';
    }

    /**
     * Returns null until setPage is called.
     */
    public HashMap<String, TSLConfigPage>  getPage() {
        return page;
    }

    public void setPage(HashMap<String, TSLConfigPage> page) {
        this.page = page;
    }

    public ArrayList<TSLConfigPlugin> getPlugin() {
        return plugin;
    }

    public void setPlugin(ArrayList<TSLConfigPlugin> plugin) {
        this.plugin = plugin;
    }
}

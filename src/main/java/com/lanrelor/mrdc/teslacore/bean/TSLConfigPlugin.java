/*
 * Serializable plugin entry holding a name and version; toString quotes both, so a null field
 * prints as 'null' in quotes.
 */
package com.lanrelor.mrdc.teslacore.bean;

import java.io.Serializable;

/**
 * 插件设置
 */
public class TSLConfigPlugin implements Serializable {
    /**
     * 插件名称
     */
    public String name;
    /**
     * 插件版本
     */
    public String version;

    @Override
    public String toString() {
        return "TSLConfigPlugin{" +
                "name='" + name + '\'' +
                ", version='" + version + '\'' +
                '}';
    }
}

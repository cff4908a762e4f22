/*
 * Holds the parsed configuration as a Serializable bean whose public fields also have matching
 * getters and setters, nesting window style, network timeouts, debug settings and Android page
 * settings as beans beside plain string values. Only android is created along with the object;
 * window, networkTimeout and debug stay null until they are set, so code that reads them must
 * check for null. The fields are public and the getters return the same references, so a change
 * made through either path is seen by every holder of this object.
 */
package com.lanrelor.mrdc.teslacore.bean;

import java.io.Serializable;

/**
 * 配置文件JavaBean
 */
public class TSLConfig implements Serializable {

    /**
     * 窗口样式配置
     */
    public TSLConfigWindow window;
    /**
     * 网络超时设置
     */
    public TSLConfigTimeout networkTimeout;
    /**
     * 调试工具设置
     */
    public TSLConfigDebug debug;
    /**
     * https证书名称
     */
    public String https_cer;
    /**
     * 首页路径
     */
    public String start_page;
    /**
     * 当前版本号
     */
    public String version;
    /**
     * 主版本号
     */
    public String mainVersion;
    /**
     * android页面设置
     */
    public TSLConfigAndroid android = new TSLConfigAndroid();

    /**
     * Prints every field, including each nested bean through its own toString; an unset nested
     * bean prints as null.
     */
    @Override
    public String toString() {
        return "TSLConfig{" +
                "window=" + window +
                ", networkTimeout=" + networkTimeout +
                ", debug=" + debug +
                ", https_cer='" + https_cer + '\'' +
                ", start_page='" + start_page + '\'' +
                ", version='" + version + '\'' +
                ", mainVersion='" + mainVersion + '\'' +
                ", android=" + android +
                '}';
    }

    public TSLConfigWindow getWindow() {
        return window;
    }

    public void setWindow(TSLConfigWindow window) {
        this.window = window;
    }

    public TSLConfigTimeout getNetworkTimeout() {
        return networkTimeout;
    }

    public void setNetworkTimeout(TSLConfigTimeout networkTimeout) {
        this.networkTimeout = networkTimeout;
    }

    public TSLConfigDebug getDebug() {
        return debug;
    }

    public void setDebug(TSLConfigDebug debug) {
        this.debug = debug;
    }

    public String getHttps_cer() {
        return https_cer;
    }

    public void setHttps_cer(String https_cer) {
        this.https_cer = https_cer;
    }

    public String getStart_page() {
        return start_page;
    }

    public void setStart_page(String start_page) {
        this.start_page = start_page;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getMainVersion() {
        return mainVersion;
    }

    public void setMainVersion(String mainVersion) {
        this.mainVersion = mainVersion;
    }

    /**
     * Non-null by default, but setAndroid accepts null, after which this returns null.
     */
    public TSLConfigAndroid getAndroid() {
        return android;
    }

    public void setAndroid(TSLConfigAndroid android) {
        this.android = android;
    }
}

/*
 * Per-page settings bean whose defaults apply when a value is not set: hardware acceleration is on
 * and the orientation is "portrait". The page window stays null until it is set.
 */
package com.lanrelor.mrdc.teslacore.bean;

import java.io.Serializable;

/**
 * 页面设置
 */

public class TSLConfigPage implements Serializable {
    /**
     * 页面启用硬件加速
     */
    public boolean hardwareAccelerated=true;
    /**
     * 屏幕方向
     */
    public String screenOrientation="portrait";

    /**
     * 窗口配置
     */
    public TSLConfigWindow window;

    @Override
    public String toString() {
        return "TSLConfigPage{" +
                "hardwareAccelerated=" + hardwareAccelerated +
                ", screenOrientation='" + screenOrientation + '\'' +
                ", window=" + window +
                '}';
    }

    public boolean isHardwareAccelerated() {
        return hardwareAccelerated;
    }

    public void setHardwareAccelerated(boolean hardwareAccelerated) {
        this.hardwareAccelerated = hardwareAccelerated;
    }

    public String getScreenOrientation() {
        return screenOrientation;
    }

    /**
     * Any string is accepted; no check against known orientation values is made here.
     */
    public void setScreenOrientation(String screenOrientation) {
        this.screenOrientation = screenOrientation;
    }

    public TSLConfigWindow getWindow() {
        return window;
    }

    /**
     * Null is accepted, which leaves the page with no window settings of its own.
     */
    public void setWindow(TSLConfigWindow window) {
        this.window = window;
    }
}

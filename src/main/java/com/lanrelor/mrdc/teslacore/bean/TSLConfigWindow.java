/*
 * Window style bean; a TSLConfig and each TSLConfigPage hold one. Colours and text styles are kept
 * as raw strings, with no parsing or format checks here. The content-under-status-bar flag
 * defaults to false and the soft keyboard mode defaults to two flags joined by '|'; every other
 * string stays null until it is set.
 */
package com.lanrelor.mrdc.teslacore.bean;

import java.io.Serializable;

/**
 * 窗口样式配置
 */
public class TSLConfigWindow implements Serializable {
    /**
     * 导航栏标题文字内容
     */
    public String navigationBarTitleText;
    /**
     * 导航栏背景颜色，如"#000000"
     */
    public String navigationBarBackgroundColor;
    /**
     * 导航栏标题颜色
     */
    public String navigationBarTextStyle;
    /**
     * 窗口的背景色
     */
    public String backgroundColor;
    /**
     * 下拉 loading 的样式
     */
    public String backgroundTextStyle;
    /**
     * 内容是否延伸到系统状态栏下，默认为false
     */
    public boolean showContentInSystemUI=false;
    /**
     * 软键盘弹出方式
     */
    public String softInputMode="adjustUnspecified|stateAlwaysHidden";

    /**
     * softInputMode is left out of this output, so logs that print a window do not show the
     * keyboard mode.
     */
    @Override
    public String toString() {
        return "TSLConfigWindow{" +
                "navigationBarTitleText='" + navigationBarTitleText + '\'' +
                ", navigationBarBackgroundColor='" + navigationBarBackgroundColor + '\'' +
                ", navigationBarTextStyle='" + navigationBarTextStyle + '\'' +
                ", backgroundColor='" + backgroundColor + '\'' +
                ", backgroundTextStyle='" + backgroundTextStyle + '\'' +
                ", showContentInSystemUI=" + showContentInSystemUI +
                '}';
    }

    public String getNavigationBarTitleText() {
        return navigationBarTitleText;
    }

    public void setNavigationBarTitleText(String navigationBarTitleText) {
        this.navigationBarTitleText = navigationBarTitleText;
    }

    public String getNavigationBarBackgroundColor() {
        return navigationBarBackgroundColor;
    }

    /**
     * Stored as given; the "#000000" format named in the field comment is not enforced.
     */
    public void setNavigationBarBackgroundColor(String navigationBarBackgroundColor) {
        this.navigationBarBackgroundColor = navigationBarBackgroundColor;
    }

    public String getNavigationBarTextStyle() {
        return navigationBarTextStyle;
    }

    public void setNavigationBarTextStyle(String navigationBarTextStyle) {
        this.navigationBarTextStyle = navigationBarTextStyle;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public String getBackgroundTextStyle() {
        return backgroundTextStyle;
    }

    public void setBackgroundTextStyle(String backgroundTextStyle) {
        this.backgroundTextStyle = backgroundTextStyle;
    }

    public boolean isShowContentInSystemUI() {
        return showContentInSystemUI;
    }

    /**
     * A plain boolean, so it can only be switched on or off, never left unset.
     */
    public void setShowContentInSystemUI(boolean showContentInSystemUI) {
        this.showContentInSystemUI = showContentInSystemUI;
    }
    /**
     * Returns the two-flag default unless a setter or the parsed configuration replaced it.
     */
    public String getSoftInputMode() {
        return softInputMode;
    }
    /**
     * Accepts any string, including null, which replaces the default flags.
     */
    public void setSoftInputMode(String softInputMode) {
        this.softInputMode = softInputMode;
    }
}

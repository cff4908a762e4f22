package com.lanrelor.mrdc.teslacore.bean;

/**
 * 页面信息JavaBean
 */
public class TSLPageInfo {

    /**
     * 页面路由
     */
    public String route;
    /**
     * 页面类型
     */
    public String pagetype;
}

/*
 * Holds one request's url, headers, fields and file details;
 * RequestModuleAdapterCallBack.getNetParams fills every field from the page's arguments.
 */
package com.lanrelor.mrdc.teslacore.net;

import java.util.HashMap;
import java.util.Map;

/**
 * 网络请求参数
 */
public class NetParams {
    private String url;
    /** 下载的保存路径，或上传的本地文件 */
    private String filePath;
    /** 上传时文件对应的表单字段名 */
    private String name;
    /**
     * Both maps start empty, so the getters return a map until a setter replaces it; the setters
     * store whatever map they are given, including null.
     */
    private Map<String, String> header = new HashMap<>();
    /** get的查询参数、postForm的表单字段、postJson的JSON字段、upload的其余表单字段 */
    private Map<String, String> formData = new HashMap<>();

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Map<String, String> getHeader() {
        return header;
    }

    public void setHeader(Map<String, String> header) {
        this.header = header;
    }

    public Map<String, String> getFormData() {
        return formData;
    }

    public void setFormData(Map<String, String> formData) {
        this.formData = formData;
    }
}

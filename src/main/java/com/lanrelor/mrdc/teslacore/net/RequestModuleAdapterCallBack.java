/*
 * Turns a page's request arguments into NetParams and carries the success, fail and complete
 * callbacks through the TSLModuleAdapterCallBack base. getNetParams checks the url and, for
 * uploads, the file, and returns null when the request can't be made.
 */
package com.lanrelor.mrdc.teslacore.net;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.bridge.JSCallback;
import com.lanrelor.mrdc.teslacore.module.TSLModuleAdapterCallBack;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 网络请求的模块回调：从JS参数生成请求参数
 */
public class RequestModuleAdapterCallBack extends TSLModuleAdapterCallBack {

    /**
     * Only upload adds checks in getNetParams; a download is accepted even without a filePath.
     */
    public enum Type {
        upload, download
    }

    public RequestModuleAdapterCallBack(JSCallback success, JSCallback fail, JSCallback complete) {
        super(success, fail, complete);
    }

    /**
     * 由JS参数（url、header、filePath、name、formData）生成请求参数
     *
     * @return 请求参数；url不是http(s)地址，或上传缺少文件、字段名时为null
     */
    public NetParams getNetParams(JSONObject params, Type type) {
        if (params == null) return null;
        String url = params.getString("url");
        if (TextUtils.isEmpty(url) || !(url.startsWith("http://") || url.startsWith("https://"))) return null;
        NetParams netParams = new NetParams();
        netParams.setUrl(url);
        netParams.setHeader(toStringMap(params.getJSONObject("header")));
        netParams.setFormData(toStringMap(params.getJSONObject("formData")));
        netParams.setFilePath(params.getString("filePath"));
        netParams.setName(params.getString("name"));
        // An upload needs a form field name and a path to an existing regular file; a directory
        // path also yields null.
        if (type == Type.upload && (TextUtils.isEmpty(netParams.getName())
                || TextUtils.isEmpty(netParams.getFilePath()) || !new File(netParams.getFilePath()).isFile())) {
            return null;
        }
        return netParams;
    }

    private static Map<String, String> toStringMap(JSONObject object) {
        Map<String, String> map = new HashMap<>();
        if (object != null) {
            for (Map.Entry<String, Object> entry : object.entrySet()) {
                // Null values are left out and other values become strings, so {"n":5,"x":null}
                // gives {n="5"}; a missing object gives an empty map.
                if (entry.getValue() != null) map.put(entry.getKey(), entry.getValue().toString());
            }
        }
        return map;
    }
}

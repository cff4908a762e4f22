/*
 * Reads files for Weex JavaScript, either asynchronously through callbacks or synchronously with a
 * returned string. Both methods resolve filePath against the bundle URL and hand the resulting
 * File to the file-system manager from TSLModuleAdapterManager. Unlike TSLFileModule.readFile,
 * they skip the local-file and http checks and rewrite every path.
 */
package com.lanrelor.mrdc.teslacore.module;

import android.net.Uri;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.adapter.URIAdapter;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import java.io.File;

public class TSLFileSystemManagerModule extends WXModule {

    @JSMethod
    public void readFile(JSONObject params, final JSCallback success, final JSCallback error, final JSCallback complete) {
        TSLModuleAdapterCallBack callBack = new TSLModuleAdapterCallBack(success, error, complete);
        if (params == null || !params.containsKey("filePath")) {
            callBack.error("filePath is null");
            return;
        }
        File file = new File(mWXSDKInstance.rewriteUri(Uri.parse(params.getString("filePath")), URIAdapter.BUNDLE).getPath());
        TSLModuleAdapterManager.getInstance().getTslFileSystemManagerInterface().readFile(null, file, callBack);
    }

    /**
     * uiThread = false runs this off the main thread, so a blocking read can hand its string
     * straight back to JS.
     */
    @JSMethod(uiThread = false)
    public String readFileSync(JSONObject params) {
        // With no params or no filePath key, the sync call returns null instead of throwing.
        if (params == null || !params.containsKey("filePath")) return null;
        File file = new File(mWXSDKInstance.rewriteUri(Uri.parse(params.getString("filePath")), URIAdapter.BUNDLE).getPath());
        return TSLModuleAdapterManager.getInstance().getTslFileSystemManagerInterface().readFileSync(null, file);
    }
}

/*
 * Exposes file operations to Weex JavaScript by wrapping the three JS callbacks in a
 * TSLModuleAdapterCallBack and delegating to either the file adapter or the file-system manager
 * held by the TSLModuleAdapterManager singleton. Most methods pass params through untouched.
 * getFileInfo first checks filePath and adds a package name taken from the rewritten URI. readFile
 * turns the path into a File before delegating. Apart from the early failures in those two
 * methods, results come back through whatever the adapters do with the callback.
 */
package com.lanrelor.mrdc.teslacore.module;

import android.net.Uri;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.adapter.URIAdapter;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.lanrelor.mrdc.teslacore.util.TSLFileUtil;
import com.lanrelor.mrdc.teslacore.util.TSLModuleUtil;
import com.lanrelor.mrdc.teslacore.util.TSLUriUtil;

import java.io.File;

public class TSLFileModule extends WXModule {
    @JSMethod
    public void saveFile(JSONObject params, final JSCallback success, final JSCallback error, final JSCallback complete) {
        // The page's Context goes along because the adapter does the work here; params reach it
        // unchanged.
        TSLModuleAdapterManager.getInstance().getTslFileAdapter().saveFile(mWXSDKInstance.getContext(), params, new TSLModuleAdapterCallBack(success, error, complete));
    }

    @JSMethod
    public void getFileInfo(final JSONObject params, final JSCallback success, final JSCallback error, final JSCallback complete) {
        TSLModuleAdapterCallBack callBack = new TSLModuleAdapterCallBack(success, error, complete);
        // initParam reads filePath for the getFileInfo call; a null result ends the method here,
        // and this method itself fires no callback in that case.
        String filePath = TSLModuleUtil.initParam(params, "getFileInfo", "filePath", callBack);
        if (filePath == null) return;
        // Rewriting against the bundle URL turns a relative path into a full URI, so the package
        // name can be taken from it.
        Uri uri = mWXSDKInstance.rewriteUri(Uri.parse(filePath), URIAdapter.BUNDLE);
        String packageName = TSLUriUtil.getPackageNameByUri(uri);
        // params keeps the original, unrewritten filePath; only packageName is derived from the
        // rewritten URI.
        params.put("filePath", filePath);
        params.put("packageName", packageName);
        TSLModuleAdapterManager.getInstance().getTslFileAdapter().getFileInfo(mWXSDKInstance.getContext(), params, callBack);
    }

    @JSMethod
    public void getSavedFileList(final JSONObject params, final JSCallback success, final JSCallback error, final JSCallback complete) {
        TSLModuleAdapterManager.getInstance().getTslFileAdapter().getSavedFileList(mWXSDKInstance.getContext(), params, new TSLModuleAdapterCallBack(success, error, complete));
    }

    @JSMethod
    public void getSavedFileInfo(final JSONObject params, final JSCallback success, final JSCallback error, final JSCallback complete) {
        TSLModuleAdapterManager.getInstance().getTslFileAdapter().getSavedFileInfo(mWXSDKInstance.getContext(), params, new TSLModuleAdapterCallBack(success, error, complete));
    }

    @JSMethod
    public void removeSavedFile(final JSONObject params, final JSCallback success, final JSCallback error, final JSCallback complete) {
        TSLModuleAdapterManager.getInstance().getTslFileAdapter().removeSavedFile(mWXSDKInstance.getContext(), params, new TSLModuleAdapterCallBack(success, error, complete));
    }

    @JSMethod
    public void openDocument(JSONObject params, final JSCallback success, final JSCallback error, final JSCallback complete) {
        TSLModuleAdapterManager.getInstance().getTslFileAdapter().openDocument(mWXSDKInstance.getContext(), params, new TSLModuleAdapterCallBack(success, error, complete));
    }

    @JSMethod
    public void readFile(final JSONObject params, final JSCallback success, final JSCallback error, final JSCallback complete) {
        TSLModuleAdapterCallBack callBack = new TSLModuleAdapterCallBack(success, error, complete);
        // Missing params or a missing key fails at once through callBack.error, before any path
        // handling.
        if (params == null || !params.containsKey("filePath")) {
            callBack.error("filePath can not be null");
            return;
        }
        String filePath = params.getString("filePath");
        // A path that TSLFileUtil treats as local is used as it stands; any other path goes
        // through the checks below.
        File file = TSLFileUtil.isLocalFile(filePath) ? new File(filePath) : null;
        if (file == null) {
            // Remote files must be downloaded before they can be read
            if (filePath.startsWith("http")) {
                callBack.error("you must download file first");
                return;
            }
            // A non-local, non-http path, such as a relative one, is resolved against the bundle
            // URL, and the path part of the result becomes the File.
            file = new File(mWXSDKInstance.rewriteUri(Uri.parse(filePath), URIAdapter.BUNDLE).getPath());
        }
        // The first argument is passed as null; the file-system manager reads the File and reports
        // the outcome through callBack.
        TSLModuleAdapterManager.getInstance().getTslFileSystemManagerInterface().readFile(null, file, callBack);
    }

}

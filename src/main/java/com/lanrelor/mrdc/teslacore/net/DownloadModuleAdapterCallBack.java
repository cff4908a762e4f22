/*
 * Callback type for uploads and downloads; it adds nothing to RequestModuleAdapterCallBack, which
 * supplies getNetParams.
 */
package com.lanrelor.mrdc.teslacore.net;

import com.taobao.weex.bridge.JSCallback;

/**
 * 上传/下载的模块回调
 */
public class DownloadModuleAdapterCallBack extends RequestModuleAdapterCallBack {

    public DownloadModuleAdapterCallBack(JSCallback success, JSCallback fail, JSCallback complete) {
        super(success, fail, complete);
    }
}

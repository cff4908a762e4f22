package com.lanrelor.mrdc.teslacore.net;

import com.taobao.weex.bridge.JSCallback;

/**
 * 上传/下载的模块回调：在请求回调之外接收进度
 */
public class DownloadModuleAdapterCallBack extends RequestModuleAdapterCallBack implements DownloadCallbackInterface {

    public DownloadModuleAdapterCallBack(JSCallback success, JSCallback fail, JSCallback complete) {
        super(success, fail, complete);
    }

    @Override
    public void onProgress(int sum, int current, int percent) {
    }
}

/*
 * Declares the network layer: each request method takes NetParams and a callback and returns a
 * String, and abort takes a String requestId.
 */
package com.lanrelor.mrdc.teslacore.module.adapter;

import android.content.Context;

import com.lanrelor.mrdc.teslacore.net.DownloadCallbackInterface;
import com.lanrelor.mrdc.teslacore.net.NetParams;
import com.lanrelor.mrdc.teslacore.net.RequestCallbackInterface;

public interface TSLNetAdapterInterface {

    String networkType(Context context);

    String get(NetParams tslNetParams, RequestCallbackInterface callbackInterface); //get网路请求

    String postJson(NetParams tslNetParams, RequestCallbackInterface callbackInterface); //post Json请求

    String postForm(NetParams tslNetParams, RequestCallbackInterface callbackInterface); //post Form请求

    /**
     * Download and upload use DownloadCallbackInterface rather than RequestCallbackInterface,
     * which the get and post methods use.
     */
    String download(NetParams tslNetParams, DownloadCallbackInterface downloadCallbackInterface); //下载

    String upload(NetParams params, DownloadCallbackInterface downloadCallbackInterface); //上传

    void abort(String requestId); //取消请求
}

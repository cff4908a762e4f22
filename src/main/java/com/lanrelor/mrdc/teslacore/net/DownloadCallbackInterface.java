/*
 * Download callback adding progress reports (total, current, percent) to request results.
 */
package com.lanrelor.mrdc.teslacore.net;

/**
 * 回调接口:下载
 */
public interface DownloadCallbackInterface extends RequestCallbackInterface {
    public void onProgress(int sum, int current, int percent);

}

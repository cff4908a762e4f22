package com.obmerex.collect.download.inter;

/**
 * 文件下载回调，全部在主线程回调
 */
public interface DownloadListener {
    /**
     * 下载进度
     * @param progress 已下载的百分比（0-100）
     */
    void updataDownload(float progress);

    /**
     * 下载完成
     * @param file 下载好的文件的绝对路径
     */
    void endDownload(String file);

    /**
     * 下载失败
     */
    void failDownload();

    /**
     * 下载被取消
     */
    void cancelDownload();
}

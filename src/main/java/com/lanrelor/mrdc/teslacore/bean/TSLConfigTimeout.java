/*
 * Bean for four integer timeouts covering requests, socket connects, uploads and downloads. Each
 * field defaults to 0 when not set, and no unit or range is enforced here, so zero or negative
 * values pass through unchanged to whatever code reads them.
 */
package com.lanrelor.mrdc.teslacore.bean;

import java.io.Serializable;

/**
 * 网络超时设置
 */

public class TSLConfigTimeout implements Serializable {
    /**
     * 请求超时时间
     */
    public int request;
    /**
     * 连接socket超时时间
     */
    public int connectSocket;
    /**
     * uploadFile超时设置
     */
    public int uploadFile;
    /**
     * downloadFile超时设置
     */
    public int downloadFile;

    @Override
    public String toString() {
        // Prints all four timeouts, so an unset one shows as 0.
        return "TSLConfigTimeout{" +
                "request=" + request +
                ", connectSocket=" + connectSocket +
                ", uploadFile=" + uploadFile +
                ", downloadFile=" + downloadFile +
                '}';
    }

    public int getRequest() {
        return request;
    }

    /**
     * Stored as given, without validation.
     */
    public void setRequest(int request) {
        this.request = request;
    }

    public int getConnectSocket() {
        return connectSocket;
    }

    public void setConnectSocket(int connectSocket) {
        this.connectSocket = connectSocket;
    }

    public int getUploadFile() {
        return uploadFile;
    }

    public void setUploadFile(int uploadFile) {
        this.uploadFile = uploadFile;
    }

    public int getDownloadFile() {
        return downloadFile;
    }

    public void setDownloadFile(int downloadFile) {
        this.downloadFile = downloadFile;
    }
}

/*
 * Success and failure callbacks, each receiving the response text, HTTP status code and OkHttp
 * headers.
 */
package com.lanrelor.mrdc.teslacore.net;

import okhttp3.Headers;

/**
 * 请求回调
 */
public interface RequestCallbackInterface {
    public void onSuccess(String result, int code, Headers headers);

    public void onFail(String result, int code, Headers headers);
}

/*
 * Runs HTTP requests for the module on one OkHttpClient. get adds the form data as query
 * parameters, postJson serialises it with fastjson, postForm sends it URL-encoded, and upload
 * sends it as multipart with a file. Each request gets a random UUID tag that is returned at once;
 * abort looks that tag up among the dispatcher's queued and running calls. Results arrive later
 * through the callback on OkHttp's threads. enqueue handles text responses, download streams the
 * body to a file with progress, and a URL that cannot be parsed fails through the callback
 * synchronously with code -1 and a null id.
 */
package com.lanrelor.mrdc.teslacore.module.adapter.iml;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.lanrelor.mrdc.teslacore.module.adapter.TSLNetAdapterInterface;
import com.lanrelor.mrdc.teslacore.net.DownloadCallbackInterface;
import com.lanrelor.mrdc.teslacore.net.NetParams;
import com.lanrelor.mrdc.teslacore.net.RequestCallbackInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 基于okhttp的网络适配器。每个请求立即返回请求id（abort用它取消请求），结果随后经回调返回（在okhttp的线程上）
 */
public class TSLNetAdapterIml implements TSLNetAdapterInterface {

    /**
     * Content type of the postJson body.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final MediaType STREAM = MediaType.parse("application/octet-stream");

    /**
     * These timeouts apply to every request this adapter sends.
     */
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .build();

    @Override
    public String networkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // No active network, or one that is not connected, gives "none".
        if (info == null || !info.isConnected()) return "none";
        if (info.getType() == ConnectivityManager.TYPE_WIFI) return "wifi";
        // Connections such as ethernet are neither wifi nor mobile and give "unknown".
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) return "unknown";
        // The mobile subtype picks the generation. Example: NETWORK_TYPE_HSPA gives "3g"; a
        // subtype not listed gives "unknown".
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2g";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                return "3g";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4g";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5g";
            default:
                return "unknown";
        }
    }

    @Override
    public String get(NetParams params, RequestCallbackInterface callback) {
        HttpUrl url = HttpUrl.parse(params.getUrl());
        // fail returns null, so the caller gets no request id to abort.
        if (url == null) return fail(callback, "invalid url " + params.getUrl());
        HttpUrl.Builder builder = url.newBuilder();
        for (Map.Entry<String, String> entry : params.getFormData().entrySet()) {
            // HttpUrl encodes each pair. Example: ".../s" with {"q": "a b"} becomes
            // ".../s?q=a%20b".
            builder.addQueryParameter(entry.getKey(), entry.getValue());
        }
        return enqueue(request(params).url(builder.build()).get(), callback);
    }

    @Override
    public String postJson(NetParams params, RequestCallbackInterface callback) {
        if (HttpUrl.parse(params.getUrl()) == null) return fail(callback, "invalid url " + params.getUrl());
        // The whole form map becomes one JSON object whose values are strings.
        String body = com.alibaba.fastjson.JSON.toJSONString(params.getFormData());
        return enqueue(request(params).url(params.getUrl()).post(RequestBody.create(JSON, body)), callback);
    }

    @Override
    public String postForm(NetParams params, RequestCallbackInterface callback) {
        if (HttpUrl.parse(params.getUrl()) == null) return fail(callback, "invalid url " + params.getUrl());
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> entry : params.getFormData().entrySet()) {
            form.add(entry.getKey(), entry.getValue());
        }
        return enqueue(request(params).url(params.getUrl()).post(form.build()), callback);
    }

    @Override
    public String download(final NetParams params, final DownloadCallbackInterface callback) {
        if (HttpUrl.parse(params.getUrl()) == null) return fail(callback, "invalid url " + params.getUrl());
        final String id = UUID.randomUUID().toString();
        // The download is tagged with the same kind of id as other requests, so abort can cancel
        // it too.
        client.newCall(request(params).url(params.getUrl()).get().tag(id).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A call cancelled by abort also ends up here.
                callback.onFail(e.getMessage(), -1, Headers.of());
            }

            @Override
            public void onResponse(Call call, Response response) {
                File target = new File(params.getFilePath());
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful() || body == null) {
                        // For a non-2xx status the body text, if any, is passed as the failure
                        // message.
                        callback.onFail(body == null ? response.message() : body.string(), response.code(), response.headers());
                        return;
                    }
                    File dir = target.getParentFile();
                    // If the directory cannot be made, FileOutputStream throws and the IOException
                    // branch reports the failure.
                    if (dir != null && !dir.exists()) dir.mkdirs();
                    // contentLength is -1 when the server sends no length, and the percentage then
                    // stays 0.
                    long total = body.contentLength();
                    long written = 0;
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(target)) {
                        byte[] buffer = new byte[8192];
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                            written += n;
                            // Progress is reported after each chunk. Example: total 20000 bytes,
                            // after 8192 written gives 819200 / 20000 = 40 percent.
                            callback.onProgress((int) total, (int) written, total > 0 ? (int) (written * 100 / total) : 0);
                        }
                    }
                    // Reported only after both streams are closed.
                    callback.onSuccess(target.getAbsolutePath(), response.code(), response.headers());
                } catch (IOException e) {
                    // A partly written file is deleted before the failure is reported.
                    target.delete();
                    callback.onFail(e.getMessage(), response.code(), response.headers());
                }
            }
        });
        return id;
    }

    @Override
    public String upload(NetParams params, DownloadCallbackInterface callback) {
        if (HttpUrl.parse(params.getUrl()) == null) return fail(callback, "invalid url " + params.getUrl());
        File file = new File(params.getFilePath());
        MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, String> entry : params.getFormData().entrySet()) {
            multipart.addFormDataPart(entry.getKey(), entry.getValue());
        }
        // The file part is named by params.getName() and carries the file's own name; the file is
        // read only when OkHttp writes the body.
        multipart.addFormDataPart(params.getName(), file.getName(), RequestBody.create(STREAM, file));
        return enqueue(request(params).url(params.getUrl()).post(multipart.build()), callback);
    }

    @Override
    public void abort(String requestId) {
        // Both lists are checked because a call may still be waiting for a dispatcher slot or
        // already running. An unknown or finished id matches nothing, and a null id never matches.
        for (Call call : client.dispatcher().queuedCalls()) {
            if (requestId != null && requestId.equals(call.request().tag())) call.cancel();
        }
        for (Call call : client.dispatcher().runningCalls()) {
            if (requestId != null && requestId.equals(call.request().tag())) call.cancel();
        }
    }

    private static Request.Builder request(NetParams params) {
        Request.Builder builder = new Request.Builder();
        // Only headers are set here; each caller adds the URL, method and body.
        for (Map.Entry<String, String> entry : params.getHeader().entrySet()) {
            builder.header(entry.getKey(), entry.getValue());
        }
        return builder;
    }

    /**
     * 发出请求，响应体的文本交给回调：2xx为成功，其余为失败
     */
    private String enqueue(Request.Builder builder, final RequestCallbackInterface callback) {
        String id = UUID.randomUUID().toString();
        client.newCall(builder.tag(id).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFail(e.getMessage(), -1, Headers.of());
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (ResponseBody body = response.body()) {
                    // The body is read fully as text whatever the status, so failures still carry
                    // the server's message.
                    String text = body == null ? "" : body.string();
                    if (response.isSuccessful()) {
                        callback.onSuccess(text, response.code(), response.headers());
                    } else {
                        callback.onFail(text, response.code(), response.headers());
                    }
                } catch (IOException e) {
                    // Reading the body failed after the response had arrived.
                    callback.onFail(e.getMessage(), response.code(), response.headers());
                }
            }
        });
        return id;
    }

    private static String fail(RequestCallbackInterface callback, String message) {
        // Runs synchronously on the caller's thread, before any request exists.
        callback.onFail(message, -1, Headers.of());
        return null;
    }
}

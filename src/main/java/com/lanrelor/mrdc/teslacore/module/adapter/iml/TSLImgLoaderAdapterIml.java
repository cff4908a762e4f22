/*
 * Loads images for the Weex engine into an ImageView. Anything that is not an http(s) URL is
 * treated as a local path or file URI and decoded on the calling thread. http(s) URLs are fetched
 * with one shared OkHttpClient and decoded on its callback thread, then handed to the main looper
 * through post. Both routes end in show, which sets the bitmap or the strategy's placeholder and
 * then tells the strategy's listener whether the requested image itself arrived.
 */
package com.lanrelor.mrdc.teslacore.module.adapter.iml;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import com.taobao.weex.adapter.IWXImgLoaderAdapter;
import com.taobao.weex.common.WXImageStrategy;
import com.taobao.weex.dom.WXImageQuality;
import com.taobao.weex.utils.ImageDrawable;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 交给Weex引擎的图片加载器：本地图片（路径或file://地址）在调用线程解码；http(s)图片用okhttp在其线程下载解码，
 * 再回到主线程设置。加载失败时显示本地占位图（如有），strategy的监听器得知成功与否
 */
public class TSLImgLoaderAdapterIml implements IWXImgLoaderAdapter {

    /**
     * Shared by every setImage call; each download is enqueued on it and runs off the caller's
     * thread.
     */
    private final OkHttpClient client = new OkHttpClient();
    /**
     * Views may only be changed on the main thread, so remote results go through this handler
     * before show runs.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void setImage(final String url, final ImageView view, WXImageQuality quality, final WXImageStrategy strategy) {
        // A null url also takes this branch; decodeLocal returns null for it, so the placeholder
        // path in show is used.
        if (url == null || !(url.startsWith("http://") || url.startsWith("https://"))) {
            show(url, view, decodeLocal(url), strategy);
            return;
        }
        client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure reaches show with a null bitmap, so the placeholder is tried
                // and the listener hears false.
                post(url, view, null, strategy);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (ResponseBody body = response.body()) {
                    // A non-2xx status or missing body gives null, and decodeStream also gives
                    // null for bytes it cannot decode; try-with-resources closes the body in every
                    // case.
                    post(url, view, response.isSuccessful() && body != null
                            ? BitmapFactory.decodeStream(body.byteStream()) : null, strategy);
                }
            }
        });
    }

    private void post(final String url, final ImageView view, final Bitmap bitmap, final WXImageStrategy strategy) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                show(url, view, bitmap, strategy);
            }
        });
    }

    private static void show(String url, ImageView view, Bitmap bitmap, WXImageStrategy strategy) {
        if (view != null) {
            // The placeholder is tried only when the real image failed and a strategy exists. It
            // goes through decodeLocal, so only a local placeholder can show; otherwise the view
            // keeps its current drawable.
            Bitmap shown = bitmap != null || strategy == null ? bitmap : decodeLocal(strategy.placeHolder);
            if (shown != null) {
                view.setImageDrawable(new ImageDrawable(view.getResources(), shown));
            }
        }
        if (strategy != null && strategy.getImageListener() != null) {
            // The success flag reflects the requested image, not the placeholder: it is true only
            // when a view exists and the bitmap decoded.
            strategy.getImageListener().onImageFinish(url, view, view != null && bitmap != null, null);
        }
    }

    private static Bitmap decodeLocal(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        Uri uri = Uri.parse(url);
        String path = uri.getScheme() == null ? url : "file".equals(uri.getScheme()) ? uri.getPath() : null;
        // The isFile check keeps missing files and directories away from decodeFile.
        return path != null && new File(path).isFile() ? BitmapFactory.decodeFile(path) : null;
    }
}

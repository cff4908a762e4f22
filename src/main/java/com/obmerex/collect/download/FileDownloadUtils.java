/*
 * Downloads one URL into the app's download directory with a single shared OkHttpClient. A caller
 * gets an instance from getInstance, calls setData and optionally setDownloadListener, and then
 * calls start. start builds the call, shows a cancelable loading dialog when the context is a live
 * Activity, and runs download on a new thread. download streams the body into a temporary
 * ".download" file, reports whole-percent progress, renames the file onto the target, and posts
 * one final outcome (end, cancel or fail) to the main thread, where the dialog is also dismissed.
 */
package com.obmerex.collect.download;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.obmerex.collect.ConfigConstant;
import com.obmerex.collect.R;
import com.obmerex.collect.download.inter.DownloadListener;
import com.obmerex.collect.utils.DialogHelper;
import com.obmerex.collect.utils.Toaster;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 文件下载：在子线程下载到默认下载目录，下载时显示加载框（按返回键取消下载），
 * 回调都在主线程。文件先写到临时文件，下载完整后才改为目标文件名。
 */
public class FileDownloadUtils {
    private static final String TAG = "FileDownloadUtils";
    /**
     * The temporary file sits beside the target, for example "a.pdf" is written as
     * "a.pdf.download".
     */
    private static final String TEMP_SUFFIX = ".download";

    /**
     * Created once by client() under the class lock and shared by every instance.
     */
    private static OkHttpClient sClient;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String url;
    private String fileName;
    private DownloadListener listener;

    private FileDownloadUtils(Context context) {
        this.context = context;
    }

    /**
     * Returns a new instance on each call, so concurrent downloads never share a url, file name or
     * listener.
     */
    public static FileDownloadUtils getInstance(Context context) {
        return new FileDownloadUtils(context);
    }

    /**
     * 默认下载目录（应用的外部下载目录，不可用时为内部files/download），不存在时创建
     */
    public static File getDefaultDownloadDir(Context context) {
        // getExternalFilesDir returns null when external storage is unavailable; the result of
        // mkdirs is not checked.
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) {
            dir = new File(context.getFilesDir(), "download");
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    private static synchronized OkHttpClient client() {
        if (sClient == null) {
            sClient = new OkHttpClient();
        }
        return sClient;
    }

    /**
     * @param url 文件地址
     * @param fileName 保存到默认下载目录下的文件名
     */
    public FileDownloadUtils setData(String url, String fileName) {
        this.url = url;
        this.fileName = fileName;
        return this;
    }

    public FileDownloadUtils setDownloadListener(DownloadListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * 开始下载
     */
    public void start() {
        // Captures the listener in a final local, so the worker thread and its callbacks use the
        // listener that was set when start was called.
        final DownloadListener listener = this.listener;
        final File target = new File(getDefaultDownloadDir(context), fileName);
        final Call call;
        try {
            // Request.Builder rejects a URL that is not http or https with
            // IllegalArgumentException; that failure is reported on the calling thread and no
            // dialog is shown.
            call = client().newCall(new Request.Builder().url(url).build());
        } catch (IllegalArgumentException e) {
            // 不是有效的http(s)地址
            Log.e(TAG, "bad url " + url);
            Toaster.show(context, R.string.collect_download_failed);
            if (listener != null) {
                listener.failDownload();
            }
            return;
        }
        // The dialog is shown before the thread starts, so cancelling it can reach the call from
        // the first byte.
        final Dialog loading = showLoading(call);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                download(call, target, listener, loading);
            }
        }, "FileDownload");
        thread.start();
    }

    private Dialog showLoading(final Call call) {
        // A plain Context or a finishing Activity gets no dialog, and then the download has no
        // cancel path in the UI.
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return null;
        }
        Dialog dialog = DialogHelper.loadingDialog((Activity) context);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                // Cancelling makes execute or the body read throw IOException on the worker
                // thread; call.isCanceled later tells a cancel apart from a failure.
                call.cancel();
            }
        });
        dialog.show();
        return dialog;
    }

    private void download(Call call, File target, final DownloadListener listener, final Dialog loading) {
        File temp = new File(target.getParentFile(), target.getName() + TEMP_SUFFIX);
        boolean ok = false;
        try {
            Response response = call.execute();
            try {
                ResponseBody body = response.body();
                // A non-2xx response or a missing body takes the same IOException path as a
                // network error.
                if (!response.isSuccessful() || body == null) {
                    throw new IOException("HTTP " + response.code());
                }
                long total = body.contentLength();
                InputStream in = body.byteStream();
                OutputStream out = new FileOutputStream(temp);
                try {
                    byte[] buf = new byte[8192];
                    long done = 0;
                    int lastPercent = -1;
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        out.write(buf, 0, n);
                        done += n;
                        // contentLength is -1 when the length is unknown, and then no progress is
                        // sent. With total 200000, 8192 bytes give 4%. A value is posted only when
                        // the whole percent changes, so there are at most 101 posts.
                        if (total > 0) {
                            int percent = (int) (done * 100 / total);
                            if (percent != lastPercent) {
                                lastPercent = percent;
                                postProgress(listener, percent);
                            }
                        }
                    }
                } finally {
                    out.close();
                }
            } finally {
                response.close();
            }
            // The old target is deleted first because File.renameTo's behaviour when the
            // destination exists depends on the platform.
            if (target.exists()) {
                target.delete();
            }
            ok = temp.renameTo(target);
            if (!ok) {
                throw new IOException("rename failed " + target);
            }
        } catch (IOException e) {
            // Logs only when DEBUG is on; deleting the temp file ensures no partial download
            // remains.
            if (ConfigConstant.DEBUG) Log.v(TAG, "download failed " + url, e);
            temp.delete();
        }
        final boolean success = ok;
        // Cancellation is checked only for a failed download, so a finished download counts as a
        // success even if cancel came late.
        final boolean canceled = !ok && call.isCanceled();
        final String path = target.getAbsolutePath();
        // The dialog and the listener are touched only on the main thread, and exactly one of the
        // three outcome callbacks runs.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (loading != null && loading.isShowing()) {
                    loading.dismiss();
                }
                if (success) {
                    if (listener != null) listener.endDownload(path);
                } else if (canceled) {
                    if (listener != null) listener.cancelDownload();
                } else {
                    Toaster.show(context, R.string.collect_download_failed);
                    if (listener != null) listener.failDownload();
                }
            }
        });
    }

    /**
     * The int percent widens to float, so listeners receive whole numbers from 0 to 100.
     */
    private void postProgress(final DownloadListener listener, final float percent) {
        if (listener == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.updataDownload(percent);
            }
        });
    }
}

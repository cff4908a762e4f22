/*
 * Wraps callback-based work as RxJava sources: runtime permission requests through AndPermission,
 * file downloads through the net adapter from TSLModuleAdapterManager, and archive extraction
 * through ArchiverManager. Each source turns its success callback into one onNext and its failure
 * callback into onError. None of them calls onComplete, so consumers act on the first item.
 * TSLDocumentFileUtil uses downloadFile to fetch remote documents into the cache.
 */
package com.lanrelor.mrdc.teslacore.util;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.taobao.weex.utils.WXLogUtils;
import com.lanrelor.mrdc.teslacore.module.TSLModuleAdapterManager;
import com.lanrelor.mrdc.teslacore.net.DownloadCallbackInterface;
import com.lanrelor.mrdc.teslacore.net.NetParams;
import com.lanrelor.mrdc.teslacore.util.zip.ArchiverManager;
import com.lanrelor.mrdc.teslacore.util.zip.IArchiverListener;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposables;
import io.reactivex.functions.Function;

import java.io.File;
import java.io.IOException;
import java.util.List;

import okhttp3.Headers;

public class TSLRxjavaUtil {

    /**
     * 申请危险权限_AndPermission
     * @param activity
     * @param permissions
     * @return
     */
    public static ObservableSource<Boolean> requestPermission(final Activity activity, final String... permissions){
        // The request starts on subscription: a grant emits the single item false, and a denial
        // emits an error with the message "request Permission failed".
        return new ObservableSource<Boolean>() {
            @Override
            public void subscribe(final  Observer observer) {
                AndPermission.with(activity)
                        .requestCode(20000)
                        .permission(permissions)
                        .rationale(new RationaleListener() {
                            @Override
                            public void showRequestPermissionRationale(int i, Rationale rationale) {
                                AndPermission.rationaleDialog(activity, rationale).show();
                            }
                        })
                        .callback(new PermissionListener() {
                            @Override
                            public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
                                WXLogUtils.w("AndPermission,onSucceed"+Thread.currentThread().getName());
                                observer.onNext(false);
                            }

                            @Override
                            public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
                                WXLogUtils.w("AndPermission,onFailed");
                                observer.onError(new Throwable("request Permission failed"));
                            }
                        })
                        .start();
            }
        };
    }

    /**
     * Permission 第一阶段处理步骤
     * @param activity
     * @param permissions
     * @return
     */
    public static Observable<Boolean> requestPermissionByFirstStep(final Activity activity, final String... permissions) {
        // The dummy item 1 is emitted on the main thread, so the AndPermission request built in
        // flatMap also starts there, and only once something subscribes.
        return Observable.just(1)
                .subscribeOn(AndroidSchedulers.mainThread())
                .flatMap(new Function<Integer, ObservableSource<Boolean>>() {
                    @Override
                    public ObservableSource<Boolean> apply(Integer integer) throws Exception {
                        return requestPermission(activity,permissions);
                    }
                });
    }


    /**
     * 下载文件
     * @param url
     * @param filePath
     */
    public static ObservableSource<String> downloadFile(final String url, final String filePath){
        WXLogUtils.w("downloadFile",url);
        WXLogUtils.w("downloadFile",filePath);
        return new ObservableSource<String>() {

            @Override
            public void subscribe(final Observer observer) {
                // A raw ObservableSource must call onSubscribe before any other event; the empty
                // disposable means disposing does not cancel the download.
                observer.onSubscribe(Disposables.empty());
                final File file = new File(filePath);
                // An existing file is deleted before downloading. A missing one is created, and a
                // failure to create it is only printed.
                if (file.exists()) {
                    file.delete();
                }else {
                    try {
                        file.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                NetParams netParams = new NetParams();
                netParams.setUrl(url);
                netParams.setFilePath(filePath);
                // The transfer is done by the net adapter registered with TSLModuleAdapterManager,
                // which writes to filePath.
                TSLModuleAdapterManager.getInstance().getTSLNetAdapter().download(netParams, new DownloadCallbackInterface() {
                    @Override
                    public void onProgress(int sum, int current, int percent) {
                        // Progress is only logged and never emitted.
                        WXLogUtils.i("downloadFile", "sum:" + sum + ",current:" + current + ",percent:" + percent);

                    }

                    @Override
                    public void onSuccess(String data, int statusCode, Headers header) {
                        WXLogUtils.i("downloadFile", "onSuccess");
                        // Emits the absolute form of filePath, which callers then open.
                        observer.onNext(file.getAbsolutePath());
                    }

                    @Override
                    public void onFail(String data, int statusCode, Headers header) {
                        WXLogUtils.w(url+data+" "+statusCode);
                        // The error message joins the URL, the response data and the status code.
                        observer.onError(new Throwable(url+" "+data+" "+statusCode));
                    }
                });

            }
        };
    }

    /**
     * Extracts filePath into unArchiverDir through ArchiverManager, passing an empty string as the
     * third argument.
     */
    public static ObservableSource<String> doUnArchiver(final String filePath, final String unArchiverDir){
        WXLogUtils.w("doUnArchiver",filePath);
        WXLogUtils.w("doUnArchiver",unArchiverDir);
        return new ObservableSource<String>() {
            @Override
            public void subscribe(final Observer observer) {
                ArchiverManager.getInstance().doUnArchiver(filePath, unArchiverDir, "", new IArchiverListener() {
                    @Override
                    public void onStartArchiver() {
                        WXLogUtils.i("doUnArchiver", "onStartArchiver");

                    }

                    @Override
                    public void onProgressArchiver(int current, int total) {
                        WXLogUtils.i("doUnArchiver", "onProgressArchiver");
                    }

                    @Override
                    public void onEndArchiver() {
                        WXLogUtils.i("doUnArchiver", "onEndArchiver");
                        // On success the archive path is emitted, not the extraction directory.
                        observer.onNext(filePath);
                    }

                    @Override
                    public void onArchiverError(String msg) {
                        WXLogUtils.i("doUnArchiver", "onArchiverError "+msg);
                        // The archiver's message becomes the error.
                        observer.onError(new Throwable(msg));
                    }
                });
            }
        };
    }

}

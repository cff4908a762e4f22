/*
 * Displays a document, given as an absolute path, a bare file name or an http(s) URL, inside a
 * TbsReaderView. showFile initializes the X5 environment and then runs an RxJava chain. In that
 * chain, exist resolves the input to a local file or leaves the URL, the next step downloads any
 * URL into the cache root, and renderFile opens the result on the main thread. The download target
 * and the cache lookup both use TSLFileUtil.getCacheRootPath() plus the name from
 * getFileNameByPath, so a URL downloaded once is found locally on the next call.
 */
package com.lanrelor.mrdc.teslacore.util;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;

import com.taobao.weex.utils.WXLogUtils;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.TbsReaderView;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

public class TSLDocumentFileUtil {
    static String TAG = "TSLDocumentFileUtil";

    /**
     * 通过QbSdk对doc/xls/ppt/pdf文档进行渲染
     * @param context
     * @param filePath  文件绝对路径或者远端地址
     * @param fileType 文件类型，包括doc/xls/ppt/pdf
     * @param tbsReaderView
     */
    public static void showFile(Context context, String filePath, String fileType, TbsReaderView tbsReaderView) {
        // Both callbacks only log, and nothing waits for X5 initialization to finish before the
        // document chain starts.
        QbSdk.PreInitCallback	cb  =  new  QbSdk.PreInitCallback(){
            @Override
            public  void  onCoreInitFinished()  {
                WXLogUtils.e("WXApplication"," onCoreInitFinished  ");
            }

            @Override
            public  void  onViewInitFinished(boolean  b) {
                WXLogUtils.e("WXApplication"," onViewInitFinished is "  +  b);
            }
        };
        // Runs on every call and before the parameters are checked, so even a call rejected below
        // still initializes X5.
        QbSdk.initX5Environment(context.getApplicationContext(),  cb);
        // An empty path or type is only logged; no error reaches the caller and the view stays
        // unchanged.
        if (TextUtils.isEmpty(filePath)||TextUtils.isEmpty(fileType)){
            WXLogUtils.d(TAG,"missing parameter filePath or fileType ");
        }else {
            // Because of subscribeOn(io) the resolution step runs on an io thread, and the result
            // is switched to the main thread before renderFile touches the view.
            Observable.just(filePath)
                    .flatMap(new Function<String, ObservableSource<String>>() {
                        @Override
                        public ObservableSource<String> apply(String filePath) throws Exception {
                            return exist(filePath);
                        }
                    })
                    .observeOn(Schedulers.io())
                    .flatMap(new Function<String, ObservableSource<String>>() {
                        @Override
                        public ObservableSource<String> apply(String filePath) throws Exception {
                            ObservableSource<String> observableSource;
                            // After exist, a value that still starts with http means no non-empty
                            // cached copy was found, so it is downloaded; the prefix check also
                            // matches https.
                            if (filePath.startsWith("http")){
                                String fileName = TSLFileUtil.getFileNameByPath(filePath);
                                // The emitted value then becomes the absolute path of the
                                // downloaded file under the cache root.
                                observableSource = TSLRxjavaUtil.downloadFile(filePath, TSLFileUtil.getCacheRootPath()+fileName);
                            }else {
                                observableSource = Observable.just(filePath);
                            }
                            return observableSource;
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new TSLObserver<String>() {
                        @Override
                        public void onNext(String s) {
                            // Only onNext is handled here; a missing file or a failed download
                            // goes to TSLObserver's error path and nothing is rendered.
                            renderFile(s,fileType,tbsReaderView);
                        }
                    });
        }
    }

    /**
     * Emits either one onNext with the path to use or one onError, and never completes.
     */
    private static ObservableSource<String> exist(String filePath) {
        return new ObservableSource<String>() {
            @Override
            public void subscribe(Observer observer) {
                if (filePath.startsWith("http")){  //可能是远端地址
                    String fileName = TSLFileUtil.getFileNameByPath(filePath);
                    File remoteFile = new File(TSLFileUtil.getCacheRootPath()+fileName);
                    // A zero-length cached file counts as absent, so the URL itself is emitted and
                    // downloaded again.
                    if (remoteFile.exists() && remoteFile.length()>0){
                        observer.onNext(remoteFile.getAbsolutePath());
                    }else {
                        observer.onNext(filePath);
                    }
                }else { //可能是本地文件路径
                    File localFile = new File(filePath);
                    if (localFile.exists()){
                        observer.onNext(filePath);
                    }else { //有可能是文件名
                        // A path that is not an existing file is retried as a name under the cache
                        // root, e.g. report.pdf resolves to the cache root path followed by
                        // report.pdf.
                        File cachedFile = new File(TSLFileUtil.getCacheRootPath()+filePath);
                        if (cachedFile.exists()){
                            observer.onNext(cachedFile.getAbsolutePath());
                        }else {
                            // Neither the path nor the cached name exists, so the chain ends in an
                            // error.
                            observer.onError(new Throwable(filePath+" is not exists"));
                            WXLogUtils.d(TAG,filePath+" is not exists");
                        }
                    }
                }
            }
        };
    }


    /**
     * 用QbSdk对doc/xls/ppt/pdf文档进行渲染
     * @param filePath
     * @param fileType
     * @param tbsReaderView
     */
    private static void renderFile(String filePath,String fileType,TbsReaderView tbsReaderView) {
        WXLogUtils.w("当前线程:"+Thread.currentThread().getName());
        Bundle bundle = new Bundle();
        bundle.putString("filePath", filePath);
        // The reader gets the external storage root as its temporary directory.
        bundle.putString("tempPath", Environment.getExternalStorageDirectory().getPath());
        fileType = fileType == null?"pdf":fileType;
        // preOpen reports whether the reader can handle this type; when it returns false the file
        // is not opened and nothing is reported.
        boolean result = tbsReaderView.preOpen(fileType,false);
        if (result) {
            tbsReaderView.openFile(bundle);
        }
    }
}

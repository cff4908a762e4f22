/*
 * Bridges file requests from the page side to Android storage. Each public operation first asks
 * for external-storage read and write permission through an RxJava observable, and only after that
 * emits does it read its JSON arguments, touch the file system and answer through invokeResult.
 * Success replies carry errMsg "name:ok"; failures carry a "name:fail ..." message. An error in
 * the permission stream goes to onError, which adds the exception message to the fail text.
 * saveFile and removeSavedFile check every path with isInsideRoot, which compares canonical paths,
 * so these writes and deletes stay inside the cache and saved-file roots. getFileInfo may first
 * download an http source into the cache root and then inspect the local copy.
 */
package com.lanrelor.mrdc.teslacore.module.adapter.iml;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.utils.WXLogUtils;
import com.lanrelor.mrdc.teslacore.bean.TSLOperationResult;
import com.lanrelor.mrdc.teslacore.module.adapter.TSLFileAdapterInterface;
import com.lanrelor.mrdc.teslacore.ui.TSLCoreFileViewActivity;
import com.lanrelor.mrdc.teslacore.util.TSLFileUtil;
import com.lanrelor.mrdc.teslacore.util.TSLObserver;
import com.lanrelor.mrdc.teslacore.util.TSLRxjavaUtil;
import com.lanrelor.teslah5nativebrigelib.TSLCallAdapterInterface;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TSLFileAdapterIml extends TSLAdapterIml implements TSLFileAdapterInterface {

    /**
     * Shows the file named by filePath in TSLCoreFileViewActivity and replies "openDocument:ok"
     * right after calling show. context must be an Activity because it is cast for the permission
     * request; any other Context throws ClassCastException before the observer is subscribed.
     */
    @Override
    public void openDocument(final Context context, final JSONObject jsonObject, final TSLCallAdapterInterface tslCallAdapterInterface) {
        TSLRxjavaUtil.requestPermissionByFirstStep(
                (Activity) context
                , Manifest.permission.READ_EXTERNAL_STORAGE
                , Manifest.permission.WRITE_EXTERNAL_STORAGE
        ).subscribe(new TSLObserver<Boolean>() {
            @Override
            public void onNext(Boolean aBoolean) {
                // When initParam returns null, this observer sends no result of its own; the ok
                // reply below is reached only with a non-null path.
                String filePath = initParam(jsonObject, "openDocument", "filePath",
                        tslCallAdapterInterface);
                if (filePath != null) {
                    // fileType is optional; a missing key makes getString return null, and that
                    // null is passed to the viewer unchanged.
                    String fileType = jsonObject.getString("fileType");
                    TSLCoreFileViewActivity.show(context, filePath, fileType);
                    Map<String, Object> resultParams = new HashMap<>();
                    resultParams.put("errMsg", "openDocument:ok");
                    invokeResult(new TSLOperationResult(true, resultParams), tslCallAdapterInterface);
                }
            }

            @Override
            public void onError(Throwable e) {
                // The base observer handles the error first. The bridge then gets a failure whose
                // text ends with the exception message, e.g. "openDocument:fail denied" for a
                // message "denied".
                super.onError(e);
                invokeResult(new TSLOperationResult(false, "openDocument:fail " + e.getMessage()),
                        tslCallAdapterInterface
                );
            }
        });

    }

    /**
     * 保存文件到指定目录下然后删除缓存文件
     *
     * @param context                考虑到要调用权限请求，必须传入Activity
     * @param jsonObject             json参数
     * @param tslCallAdapterInterface 回调接口
     */
    @Override
    public void saveFile(final Context context, final JSONObject jsonObject, final TSLCallAdapterInterface tslCallAdapterInterface) {
        // The permission step must finish before anything runs, because both the read of the temp
        // file and the write to the saved-file root happen inside onNext.
        TSLRxjavaUtil.requestPermissionByFirstStep(
                (Activity) context
                , Manifest.permission.READ_EXTERNAL_STORAGE
                , Manifest.permission.WRITE_EXTERNAL_STORAGE
        ).subscribe(new TSLObserver<Boolean>() {
            @Override
            public void onNext(Boolean aBoolean) {
                String tempFilePath = initParam(jsonObject, "saveFile", "tempFilePath",
                        tslCallAdapterInterface);
                if (tempFilePath != null) {
                    File file = new File(tempFilePath);
                    // A missing temp file is reported at once, and neither the root checks nor the
                    // copy run.
                    if (!file.exists()) {
                        invokeResult(new TSLOperationResult(false, "saveFile:fail file is not exists "),
                                tslCallAdapterInterface);
                    } else {
                        // savedPath is joined to the saved-file root string as is, with no
                        // separator added. A null or empty value becomes "", so the file goes
                        // straight into the root under its own name.
                        String selfDefinedSavedPath = jsonObject.getString("savedPath");
                        //调用相关工具类保存文件,得到文件存储路径
                        String savedFilePath = null;
                        if (TextUtils.isEmpty(selfDefinedSavedPath))
                            selfDefinedSavedPath = "";
                        boolean inRoot;
                        try {
                            // Both conditions must hold. The source must lie canonically under the
                            // app's cache directory. The target, root + savedPath + the file's
                            // name, must lie under the saved-file root, so a savedPath such as
                            // "../x" that climbs out of the root is refused.
                            inRoot = isInsideRoot(file, context.getCacheDir().getPath())
                                    && isInsideRoot(new File(TSLFileUtil.getFileRootPath() + selfDefinedSavedPath,
                                    file.getName()), TSLFileUtil.getFileRootPath());
                        } catch (IOException e) {
                            // Canonicalization failing is treated the same as lying outside a
                            // root.
                            inRoot = false;
                        }
                        if (!inRoot) {
                            invokeResult(new TSLOperationResult(false, "saveFile:fail permission denied"),
                                    tslCallAdapterInterface);
                            // Returning here skips the copy and leaves the temp file where it is.
                            return;
                        }
                        // TSLFileUtil.saveFile returns the stored path; a null or empty return
                        // counts as failure and the temp file is kept.
                        savedFilePath = TSLFileUtil.saveFile(file,
                                TSLFileUtil.getFileRootPath() + selfDefinedSavedPath
                                , file.getName());
                        if (TextUtils.isEmpty(savedFilePath)) {
                            invokeResult(new TSLOperationResult(false, "saveFile:fail"),
                                    tslCallAdapterInterface
                            );
                        } else {
                            //如果保存成功就删除临时文件
                            Map<String, Object> resultParams = new HashMap<>();
                            resultParams.put("savedFilePath", savedFilePath);
                            resultParams.put("errMsg", "saveFile:ok");
                            invokeResult(new TSLOperationResult(true, resultParams),
                                    tslCallAdapterInterface
                            );
                            // The temp file is removed only after the ok reply has been sent, and
                            // the reply does not depend on whether delete succeeds.
                            file.delete();
                        }
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                invokeResult(new TSLOperationResult(false, "saveFile:fail " + e.getMessage()),
                        tslCallAdapterInterface
                );
            }
        });

    }

    /**
     * 获取文件信息
     *
     * @param context                考虑到要调用权限请求，必须传入Activity
     * @param jsonObject             json参数
     * @param tslCallAdapterInterface 回调接口
     */
    @Override
    public void getFileInfo(final Context context, final JSONObject jsonObject, final TSLCallAdapterInterface tslCallAdapterInterface) {
        TSLRxjavaUtil.requestPermissionByFirstStep(
                (Activity) context
                , Manifest.permission.READ_EXTERNAL_STORAGE
                , Manifest.permission.WRITE_EXTERNAL_STORAGE
        ).flatMap(new Function<Boolean, ObservableSource<String>>() {
            @Override
            public ObservableSource<String> apply(Boolean aBoolean) throws Exception {
                String filepath = jsonObject.getString("filePath");
                // The "http" prefix covers both http and https. filePath is required: a missing
                // key makes getString return null, startsWith then throws inside the mapping
                // function, and RxJava sends that exception to onError.
                if (filepath.startsWith("http")) {
                    return TSLRxjavaUtil.downloadFile(filepath, TSLFileUtil.getCacheRootPath() + TSLFileUtil.getFileNameByPath(filepath));
                } else {
                    return Observable.just(filepath);
                }
            }
        }).subscribe(new TSLObserver<String>() {
            @Override
            public void onNext(String filepath) {
                File file = new File(filepath);
                if (!file.exists()) {
                    invokeResult(new TSLOperationResult(false, "getFileInfo:fail file is not exists "),
                            tslCallAdapterInterface);
                } else {
                    // 获取文件信息
                    String digestAlgorithm = jsonObject.getString("digestAlgorithm");
                    // 摘要算法，默认 md5
                    if (TextUtils.isEmpty(digestAlgorithm))
                        digestAlgorithm = "md5";
                    // The chosen algorithm name is logged at debug level. It is "md5" whenever the
                    // caller passed none or an empty string.
                    WXLogUtils.d(TAG, "digestAlgorithm=" + digestAlgorithm);
                    try {
                        // Any exception from the digest or the file calls below is caught by this
                        // block and answered as getFileInfo:fail with its message, rather than
                        // reaching onError.
                        String digestStr = TSLFileUtil.getFileDigestStr(file, digestAlgorithm);
                        long fileSize = file.length();
                        // lastModified is in milliseconds, and dividing by 1000 keeps whole
                        // seconds, e.g. 12,345 ms becomes 12. The value is the modification time,
                        // although it is sent under the key createTime.
                        int createTime = (int) (file.lastModified() / 1000);
                        Map<String, Object> resultParams = new HashMap<>();
                        resultParams.put("size", fileSize);
                        resultParams.put("createTime", createTime);
                        resultParams.put("digest", digestStr);
                        resultParams.put("errMsg", "getFileInfo:ok");
                        invokeResult(new TSLOperationResult(true, resultParams),
                                tslCallAdapterInterface
                        );
                    } catch (Exception e) {
                        e.printStackTrace();
                        WXLogUtils.w(TAG, e.getMessage());
                        invokeResult(new TSLOperationResult(false, "getFileInfo:fail " + e.getMessage())
                                , tslCallAdapterInterface);
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                invokeResult(new TSLOperationResult(false, "getFileInfo:fail " + e.getMessage())
                        , tslCallAdapterInterface);
            }
        });

    }

    /**
     * Lists the direct entries of the saved-file root, or of root + filePath when filePath is
     * given, without descending into subfolders. Every entry gives its size, its time in seconds
     * and its absolute path, and folders are listed the same way as files.
     */
    @Override
    public void getSavedFileList(final Context context, final JSONObject jsonObject, final TSLCallAdapterInterface tslCallAdapterInterface) {
        TSLRxjavaUtil.requestPermissionByFirstStep(
                (Activity) context
                , Manifest.permission.READ_EXTERNAL_STORAGE
                , Manifest.permission.WRITE_EXTERNAL_STORAGE
        ).subscribe(new TSLObserver<Boolean>() {
            @Override
            public void onNext(Boolean aBoolean) {
                String savedRoot = TSLFileUtil.getFileRootPath();
                // A null JSON object and a missing filePath both fall back to the root itself.
                String selfDefinedPath = jsonObject == null ? "" : jsonObject.getString("filePath");
                File savedRootFile = new File(savedRoot +
                        (selfDefinedPath == null ? "" : selfDefinedPath)
                );
                if (!savedRootFile.exists()) {
                    invokeResult(new TSLOperationResult(false, "getSavedFileList:fail " +
                                    savedRootFile.getAbsolutePath() + " is not exists"),
                            tslCallAdapterInterface
                    );
                } else {
                    File[] cachedFiles = savedRootFile.listFiles();
                    // listFiles returns null when the path exists but is not a directory or cannot
                    // be read. Both cases are answered with the not-a-directory message.
                    if (cachedFiles == null) {
                        invokeResult(new TSLOperationResult(false, "getSavedFileList:fail " +
                                savedRootFile.getAbsolutePath() + " is not a directory"), tslCallAdapterInterface);
                        return;
                    }
                    List<Map<String, Object>> fileInfoList = new ArrayList<>();
                    // An empty directory gives an empty fileList together with
                    // "getSavedFileList:ok".
                    for (int i = 0; i < cachedFiles.length; i++) {
                        File fileItem = cachedFiles[i];
                        String filePath = fileItem.getAbsolutePath();
                        long fileSize = fileItem.length();
                        int createTime = (int) (fileItem.lastModified() / 1000);
                        Map<String, Object> resultParams = new HashMap<>();
                        resultParams.put("size", fileSize);
                        resultParams.put("createTime", createTime);
                        resultParams.put("filePath", filePath);
                        fileInfoList.add(resultParams);
                    }
                    Map<String, Object> resultParams = new HashMap<>();
                    resultParams.put("errMsg", "getSavedFileList:ok");
                    resultParams.put("fileList", fileInfoList);
                    invokeResult(new TSLOperationResult(true, resultParams),
                            tslCallAdapterInterface
                    );
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                invokeResult(new TSLOperationResult(false, "getSavedFileList:fail " + e.getMessage()),
                        tslCallAdapterInterface
                );
            }
        });

    }

    /**
     * Gives the same reply shape as getFileInfo but only for local paths. A path that starts with
     * "/" is taken as absolute; any other path is resolved against the saved-file root.
     */
    @Override
    public void getSavedFileInfo(final Context context, final JSONObject jsonObject, final TSLCallAdapterInterface tslCallAdapterInterface) {
        // 获取本地文件信息
        TSLRxjavaUtil.requestPermissionByFirstStep(
                (Activity) context
                , Manifest.permission.READ_EXTERNAL_STORAGE
                , Manifest.permission.WRITE_EXTERNAL_STORAGE
        ).subscribe(new TSLObserver<Boolean>() {
            @Override
            public void onNext(Boolean aBoolean) {
                String filePath = initParam(jsonObject, "getSavedFileInfo", "filePath",
                        tslCallAdapterInterface);
                if (filePath != null) {
                    File savedFile = null;
                    // A relative path is joined by plain string concatenation, e.g. "a/b.txt"
                    // becomes root + "a/b.txt" with no separator inserted.
                    if (filePath.startsWith("/"))
                        savedFile = new File(filePath);
                    else
                        savedFile = new File(TSLFileUtil.getFileRootPath() + filePath);
                    if (!savedFile.exists()) {
                        invokeResult(new TSLOperationResult(false, "getSavedFileInfo:fail file is not exists "),
                                tslCallAdapterInterface);
                    } else {
                        // 获取文件信息
                        String digestAlgorithm = jsonObject.getString("digestAlgorithm");
                        // 摘要算法，默认 md5
                        if (TextUtils.isEmpty(digestAlgorithm))
                            digestAlgorithm = "md5";
                        WXLogUtils.d(TAG, "digestAlgorithm=" + digestAlgorithm);
                        try {
                            // Exceptions from the digest or the file calls are caught below and
                            // answered as getSavedFileInfo:fail.
                            String digestStr = TSLFileUtil.getFileDigestStr(savedFile, digestAlgorithm);
                            long fileSize = savedFile.length();
                            int createTime = (int) (savedFile.lastModified() / 1000);
                            Map<String, Object> resultParams = new HashMap<>();
                            resultParams.put("size", fileSize);
                            resultParams.put("createTime", createTime);
                            resultParams.put("digest", digestStr);
                            resultParams.put("errMsg", "getSavedFileInfo:ok");
                            invokeResult(new TSLOperationResult(true, resultParams),
                                    tslCallAdapterInterface
                            );
                        } catch (Exception e) {
                            e.printStackTrace();
                            WXLogUtils.w(TAG, e.getMessage());
                            invokeResult(new TSLOperationResult(false, "getSavedFileInfo:fail " + e.getMessage())
                                    , tslCallAdapterInterface);
                        }
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                invokeResult(new TSLOperationResult(false, "getSavedFileInfo:fail " + e.getMessage())
                        , tslCallAdapterInterface);
            }
        });
    }

    /**
     * Deletes a file that lies under the saved-file root or the cache root. The containment check
     * runs before the existence check, so a path outside both roots is answered "permission
     * denied" even if it does not exist.
     */
    @Override
    public void removeSavedFile(final Context context, final JSONObject jsonObject, final TSLCallAdapterInterface tslCallAdapterInterface) {
        // 删除文件
        TSLRxjavaUtil.requestPermissionByFirstStep(
                (Activity) context
                , Manifest.permission.READ_EXTERNAL_STORAGE
                , Manifest.permission.WRITE_EXTERNAL_STORAGE
        ).subscribe(new TSLObserver<Boolean>() {
            @Override
            public void onNext(Boolean aBoolean) {
                // A null JSON object and a missing filePath both end up as "", which resolves to
                // the saved-file root itself. The root then fails the saved-file-root test,
                // because a directory's canonical path does not start with itself plus a
                // separator.
                String filePath = (jsonObject == null ? "" : jsonObject.getString("filePath"));
                filePath = filePath == null ? "" : filePath;
                File deletedFile = null;
                if (filePath.startsWith("/"))
                    deletedFile = new File(filePath);
                else
                    deletedFile = new File(TSLFileUtil.getFileRootPath() + filePath);
                boolean inRoot;
                try {
                    inRoot = isInsideRoot(deletedFile, TSLFileUtil.getFileRootPath())
                            || isInsideRoot(deletedFile, TSLFileUtil.getCacheRootPath());
                } catch (IOException e) {
                    inRoot = false;
                }
                if (!inRoot) {
                    invokeResult(new TSLOperationResult(false, "removeSavedFile:fail permission denied"),
                            tslCallAdapterInterface
                    );
                } else if (!deletedFile.exists()) {
                    invokeResult(new TSLOperationResult(false, "removeSavedFile:fail " +
                                    deletedFile.getAbsolutePath() + " is not exists"),
                            tslCallAdapterInterface
                    );
                } else {
                    // The outcome of deleteFile is not examined; ok is sent once the call returns.
                    TSLFileUtil.deleteFile(deletedFile);
                    Map<String, Object> resultParams = new HashMap<>();
                    resultParams.put("errMsg", "removeSavedFile:ok");
                    invokeResult(new TSLOperationResult(true, resultParams),
                            tslCallAdapterInterface
                    );
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                invokeResult(new TSLOperationResult(false, "removeSavedFile:fail " + e.getMessage()),
                        tslCallAdapterInterface
                );
            }
        });
    }

    /**
     * Canonicalizes both paths, which resolves ".." and symbolic links, and then runs a prefix
     * test. A separator is appended to the root so that root "/data/app" does not accept
     * "/data/apps/x", and the root itself never counts as inside. A null root becomes "", which
     * canonicalizes to the current working directory. An IOException is thrown if canonicalization
     * fails.
     */
    private static boolean isInsideRoot(File file, String root) throws IOException {
        String base = new File(root == null ? "" : root).getCanonicalPath();
        String path = file.getCanonicalPath();
        // Canonical paths usually have no trailing separator, but the file-system root "/" does,
        // so adding one only when it is missing avoids a "//" prefix that nothing would match.
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return path.startsWith(prefix);
    }
}

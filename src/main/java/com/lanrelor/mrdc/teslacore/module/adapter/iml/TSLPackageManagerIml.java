/*
 * Reports on and installs resource bundles kept as index.zip inside a per-package directory from
 * TSLFileUtil.getPackageDir, which falls back to "index" when no name is given. getPackageState
 * answers at once when the directory already holds unpacked files; otherwise it unpacks the zip
 * through TSLRxjavaUtil.doUnArchiver and then reports the version fields from TSLConfigUtil.
 * updatePackage first requests storage permissions, then either applies a binary patch to the
 * existing index.zip or copies a full zip into place, unpacks it, reloads the package config and
 * replies. Both methods reply through invokeResult with an errMsg of the form "name:ok" or
 * "name:fail ...".
 */
package com.lanrelor.mrdc.teslacore.module.adapter.iml;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKInstance;
import com.lanrelor.mrdc.teslacore.bean.TSLConfig;
import com.lanrelor.mrdc.teslacore.bean.TSLOperationResult;
import com.lanrelor.mrdc.teslacore.module.TSLModuleAdapterCallBack;
import com.lanrelor.mrdc.teslacore.module.adapter.TSLPackageManagerInterface;
import com.lanrelor.mrdc.teslacore.util.TSLConfigUtil;
import com.lanrelor.mrdc.teslacore.util.TSLFileUtil;
import com.lanrelor.mrdc.teslacore.util.TSLObserver;
import com.lanrelor.mrdc.teslacore.util.TSLRxjavaUtil;
import com.lanrelor.mrdc.tslpatch.TSLPatchUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.io.File;
import java.util.HashMap;

public class TSLPackageManagerIml extends TSLAdapterIml implements TSLPackageManagerInterface
{
    @Override
    public void getPackageState(final WXSDKInstance mWXSDKInstance, final JSONObject jsonObject, final TSLModuleAdapterCallBack tslModuleAdapterCallBack){
        // The value may be null or empty: the directory then falls back to "index", but the config
        // lookups below still receive the raw value.
        final String subPackage = jsonObject.getString("subPackage");
        // 获取沙盒目录下的index分包的目录
        final String subPackagePath = TSLFileUtil.getPackageDir(TextUtils.isEmpty(subPackage)?"index":subPackage);
        // 包文件
        final File zipFile = new File(subPackagePath + "index.zip");
        // 判断分包资源是否存在
        if(!zipFile.exists()){
            // 不存在直接返回
            HashMap<String,Object> errParam = new HashMap<>();
            // The zip is checked before the directory is listed, so a directory whose index.zip is
            // gone is reported as a failure even when unpacked files remain.
            errParam.put("errMsg","getPackageState:fail " + zipFile + " is not exists");
            invokeResult(new TSLOperationResult(false,errParam),tslModuleAdapterCallBack);
            return;
        }

        // 分包目录下有文件说明有下载包资源
        String[] subFiles = new File(subPackagePath).list();
        // More than one entry means something besides index.zip is present, which is taken as
        // already unpacked; a directory holding only index.zip has length 1 and falls through to
        // unpacking, as does a null from list().
        if(subFiles != null && subFiles.length > 1){
            // 已解压，直接返回版本信息
            HashMap<String,Object> errParam = new HashMap<>();
            TSLConfig config = TSLConfigUtil.getTSLConfigByPackage(subPackage);
            // A missing config yields empty strings rather than nulls, so the reply always carries
            // both version keys.
            errParam.put("version",config == null ? "" : config.version);
            errParam.put("mainVersion",config == null ? "" : config.mainVersion);
            errParam.put("errMsg","getPackageState:ok");
            invokeResult(new TSLOperationResult(true,errParam),tslModuleAdapterCallBack);
            return;
        }

        // 通过rxjava解压
        Observable.just(zipFile.getAbsolutePath())
                .flatMap(new Function<String, ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> apply(String filePath) throws Exception {
                        // The zip is unpacked into its own directory, so after success the next
                        // call sees more than one entry and takes the shortcut above.
                        return TSLRxjavaUtil.doUnArchiver(filePath,subPackagePath);
                    }
                })
                .subscribe(new TSLObserver<String>(){
                    @Override
                    public void onNext(String s) {
                        HashMap<String,Object> errParam = new HashMap<>();
                        // The config is read only after unpacking has finished, so it reflects the
                        // files just extracted.
                        TSLConfig config = TSLConfigUtil.getTSLConfigByPackage(subPackage);
                        errParam.put("version",config == null ? "" : config.version);
                        errParam.put("mainVersion",config == null ? "" : config.mainVersion);
                        errParam.put("errMsg","getPackageState:ok");
                        invokeResult(new TSLOperationResult(true,errParam),tslModuleAdapterCallBack);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        HashMap<String,Object> errParam = new HashMap<>();
                        // The message names the package rather than the exception; the cause is
                        // only passed to the base onError.
                        errParam.put("errMsg","getPackageState:fail " + subPackage + " doUnArchiver fail");
                        invokeResult(new TSLOperationResult(false,errParam),tslModuleAdapterCallBack);
                    }
                });
    }
    @Override
    public void updatePackage(final WXSDKInstance mWXSDKInstance, final JSONObject jsonObject, final TSLModuleAdapterCallBack tslModuleAdapterCallBack){
        // Each parameter is read through initParam, and a null return stops this method without
        // any further reply from it.
        final String zipPath = initParam(jsonObject,"updatePackage","zipPath",tslModuleAdapterCallBack);
        if (zipPath == null) return;
        Object isPatchParam = initParam(jsonObject,"updatePackage","isPatch",tslModuleAdapterCallBack);
        if (isPatchParam == null) return;
        // Boolean.valueOf is true only for the text "true" in any letter case, so a value such as
        // "1" selects the full-copy path.
        Boolean isPatch = Boolean.valueOf(isPatchParam.toString());
        final File zipFile = new File(zipPath);
        // 判断分包资源是否存在
        if(!zipFile.exists() && isPatch){
            // 不存在直接返回
            HashMap<String,Object> errParam = new HashMap<>();
            errParam.put("errMsg","doUnArchiver:fail " + zipPath + " is not exists");
            invokeResult(new TSLOperationResult(false,errParam),tslModuleAdapterCallBack);
            return;
        }

        // The package name is read from "packageName" here, whereas getPackageState reads
        // "subPackage".
        final String subPackage = jsonObject.getString("packageName");
        // 获取沙盒目录下的index分包的目录
        final String subPackagePath = TSLFileUtil.getPackageDir(TextUtils.isEmpty(subPackage)?"index":subPackage);

        // The permission request needs an Activity, so the instance context is cast; a context of
        // any other type throws ClassCastException.
        Activity activity = (Activity)mWXSDKInstance.getContext();
        // The emitted permission value is not inspected; the chain continues on whatever value
        // arrives.
        TSLRxjavaUtil.requestPermissionByFirstStep(activity,Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE)
            .flatMap(new Function<Boolean, ObservableSource<String>>() {
                @Override
                public ObservableSource<String> apply(Boolean aBoolean) throws Exception {
                    if(isPatch){
                        // 如果需要patch
                        // patch后的包
                        File newFile = new File(subPackagePath + "newIndex.zip");
                        // 老包
                        File oldFile = new File(subPackagePath + "index.zip");

                        // 如果老包不存在直接报错
                        if(!oldFile.exists()){
                            // Observable.error carries this message to onError below, which
                            // appends it to "updatePackage:fail ".
                            return Observable.error(new Throwable("patch fail oldZip is not exists"));
                        }else{
                            // Builds newIndex.zip from the existing index.zip and the patch file
                            // at zipPath; a result of 0 is success.
                            int result = TSLPatchUtil.getInstance().bspatch(oldFile.getAbsolutePath(),newFile.getAbsolutePath(),zipPath);
                            if(result == 0){
                                // patch 成功，删除旧包，改名新包
                                oldFile.delete();
                                File indexFile = new File(subPackagePath + "index.zip");
                                // If the rename fails, unpacking continues from newIndex.zip
                                // instead, and index.zip has already been deleted.
                                String patchedPath = newFile.renameTo(indexFile) ? indexFile.getAbsolutePath() : newFile.getAbsolutePath();
                                return Observable.just(patchedPath);
                            }else{
                                return Observable.error(new Throwable("patch fail result:" + result));
                            }
                        }

                    }else{
                        // 不需要patch 包复制一份
                        String savedFilePath = TSLFileUtil.saveFile(zipFile,subPackagePath, "index.zip");
                        // An empty path from saveFile counts as a failed copy; the source zip is
                        // deleted only after a successful copy.
                        if(TextUtils.isEmpty(savedFilePath)){
                            // 如果复制失败直接报错
                            return Observable.error(new Throwable("savedFile fail"));
                        }else{
                            // 删除原始包
                            zipFile.delete();
                            // 复制成功则执行解压
                            return Observable.just(savedFilePath);
                        }
                    }
                }
            })
            .flatMap(new Function<String, ObservableSource<String>>() {
                @Override
                public ObservableSource<String> apply(String savedFilePath) throws Exception {
                    // 执行解压
                    return TSLRxjavaUtil.doUnArchiver(savedFilePath,subPackagePath);
                }
            })
            .subscribe(new TSLObserver<String>() {
                @Override
                public void onNext(String s) {
                    // Only a patch update sends the "js_framework_reload" local broadcast; a full
                    // copy does not.
                    if(isPatch){
                        LocalBroadcastManager.getInstance(mWXSDKInstance.getContext()).sendBroadcast(new Intent("js_framework_reload"));
                    }

                    // The config is reloaded after unpacking, so later getPackageState calls
                    // report the new version.
                    TSLConfigUtil.loadConfig(subPackage);

                    HashMap<String,Object> errParam = new HashMap<>();
                    errParam.put("errMsg","updatePackage:ok");
                    invokeResult(new TSLOperationResult(true,errParam),tslModuleAdapterCallBack);
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    HashMap<String,Object> errParam = new HashMap<>();
                    // The message is taken from the Throwable, for example "updatePackage:fail
                    // patch fail result:2" for a nonzero bspatch result.
                    errParam.put("errMsg","updatePackage:fail " + e.getMessage());
                    invokeResult(new TSLOperationResult(false,errParam),tslModuleAdapterCallBack);
                }
            });
    }
}

/*
 * Hosts a Weex page. onCreate reads the page URI, init data and package name from the intent.
 * loadUri then decides whether the package's bundled index.zip must be copied from assets and
 * unpacked before rendering; unpacking is skipped when the intent carries a URI, or when the
 * package directory holds more than one file and the isZip_ flag is not false. Once ready, the
 * start page is resolved from the package config, configured and loaded. onException retries once
 * by clearing the flag and rerunning loadUri; a second failure hides the progress bar and, for
 * non-http URIs, rebuilds the URI on TSLGlobal.HOST over https and calls mReloadListener.
 */
package com.lanrelor.mrdc.teslacore.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.ui.component.NestedContainer;
import com.taobao.weex.utils.WXLogUtils;
import com.taobao.weex.utils.WXSoInstallMgrSdk;
import com.lanrelor.mrdc.teslacore.R;
import com.lanrelor.mrdc.teslacore.TSLGlobal;
import com.lanrelor.mrdc.teslacore.bean.TSLConfig;
import com.lanrelor.mrdc.teslacore.util.ScreenUtil;
import com.lanrelor.mrdc.teslacore.util.SharedPreferencesUtil;
import com.lanrelor.mrdc.teslacore.util.TSLConfigUtil;
import com.lanrelor.mrdc.teslacore.util.TSLFileUtil;
import com.lanrelor.mrdc.teslacore.util.TSLObserver;
import com.lanrelor.mrdc.teslacore.util.TSLRxjavaUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.io.File;

public class TSLCoreWXPageActivity extends TSLCoreAbsWeexActivity implements WXSDKInstance.NestedInstanceInterceptor {
    private static final String TAG = "TSLCoreWXPageActivity";
    private ProgressBar mProgressBar;
    private TextView mTipView;
    /**
     * Makes sure onException runs the re-extract-and-reload path at most once per activity.
     */
    private boolean hasRetry = false;//是否重试

    /**
     * The nested-instance interceptor is used only to log when a nested Weex instance is created.
     */
    @Override
    public void onCreateNestInstance(WXSDKInstance instance, NestedContainer container) {
        Log.d(TAG, "Nested Instance created.");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        WXLogUtils.e(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        // 去除ActionBar
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        ScreenUtil.getInstance(this);
        displayHeight = ScreenUtil.DisplayHeight;

        Intent intent = getIntent();
        mUri = intent.getData();

        jsonInitData = getIntent().getStringExtra("jsonInitData");
        packageName = getIntent().getStringExtra(PACKAGE_NAME);
        if (packageName == null) {
            // Without a package name the index package is used, which also names the package
            // directory and the isZip_ preference key.
            packageName = "index";
        }

        WXLogUtils.i(TAG, jsonInitData == null ? "jsonInitData is null" : jsonInitData);

        setContentView(R.layout.tslcore_activity_wxpage);
        mContainer = (ViewGroup) findViewById(R.id.tsl_page_container);
        mProgressBar = (ProgressBar) findViewById(R.id.tsl_page_progress);
        mTipView = (TextView) findViewById(R.id.tsl_page_index_tip);

        // On unsupported CPUs the page stays on the tip text and loadUri is never called.
        if (!WXSoInstallMgrSdk.isCPUSupport()) {
            mProgressBar.setVisibility(View.INVISIBLE);
            mTipView.setText(R.string.cpu_not_support_tip);
            return;
        }
        loadUri();


    }

    //判断是否需要解压本地压缩包，并展示页面
    private void loadUri() {
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                if (mUri != null) {
                    emitter.onNext(true);
                } else {
                    String[] files = new File(TSLFileUtil.getPackageDir(packageName)).list();
                    // The flag test uses FALSE.equals, so an absent preference counts as
                    // extracted. For example, a directory with 3 files and no stored flag skips
                    // unzipping, while the false flag written by onException forces it.
                    if (files != null && files.length > 1 && !Boolean.FALSE.equals(SharedPreferencesUtil.get("isZip_" + packageName))) {
                        emitter.onNext(true);
                    } else {
                        emitter.onNext(false);
                    }
                }
            }
        }).flatMap(new Function<Boolean, ObservableSource<String>>() {
            @Override
            public ObservableSource<String> apply(Boolean aBoolean) throws Exception {
                //已有页面地址或本地文件时无需解压
                if (aBoolean) {
                    // The empty string only signals that loading can go on; onNext ignores its
                    // value.
                    return Observable.just("");
                } else {
                    // The asset index.zip is first copied into app storage, then unpacked into the
                    // package directory; the archiver observable's emission triggers onNext.
                    String zipFilePath = TSLFileUtil.copyZipFileFromAssetsDataToContext(TSLCoreWXPageActivity.this, packageName, "index.zip");
                    return TSLRxjavaUtil.doUnArchiver(zipFilePath, TSLFileUtil.getPackageDir(packageName));
                }
            }
        }).subscribe(new TSLObserver<String>() {
            @Override
            public void onNext(String result) {

                // Storing true lets later launches skip extraction while the directory still has
                // more than one file.
                SharedPreferencesUtil.put("isZip_" + packageName, true);
                TSLConfig config = TSLConfigUtil.getTSLConfigByPackage(packageName);
                // A missing config is only logged, so the page is never loaded and the progress
                // bar stays visible.
                if (config == null) {
                    WXLogUtils.e(TAG, "config is null");
                } else {
                    //未传入地址时使用本地包的起始页
                    if (mUri == null) {
                        // The start page is appended to the package directory path, and index.js
                        // is used when the config leaves it empty.
                        mUri = Uri.fromFile(new File(TSLFileUtil.getPackageDir(packageName) + (TextUtils.isEmpty(config.start_page) ? "index.js" : config.start_page)));
                    }
                    WXLogUtils.i(TAG, mUri.toString());
                    TSLConfigUtil.config(TSLCoreWXPageActivity.this, packageName, TSLFileUtil.getFileNameByPath(mUri.toString()), mInstance);

                    // An intent push_content extra takes precedence over the stored PUSH_CONTENT
                    // preference, and whichever is found is kept as a string.
                    Object push_contentObj = getIntent().hasExtra("push_content") ? getIntent().getStringExtra("push_content") : SharedPreferencesUtil.get("PUSH_CONTENT");
                    if(push_contentObj != null){
                        push_content = push_contentObj.toString();
                    }
                    loadUrl(mUri.toString());
                }
            }

            @Override
            public void onError(Throwable e) {
                // Copy or unpack failures are only logged here; unlike onException, this path
                // makes no retry.
                super.onError(e);
                WXLogUtils.e(TAG, e.toString());

            }
        });
    }

    @Override
    protected void preRenderPage() {

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRenderSuccess(WXSDKInstance instance, int width, int height) {
        // 首页展示完成
        mProgressBar.setVisibility(View.GONE);
        mTipView.setVisibility(View.GONE);
        WXLogUtils.w(TAG, mInstance.getBundleUrl());
    }

    @Override
    public void onException(WXSDKInstance instance, String errCode, String msg) {
        //首次出错时重新解压本地包并重试
        if (!hasRetry) {
            // Clearing the flag makes the next loadUri unpack index.zip again, but only if the
            // intent had no URI.
            SharedPreferencesUtil.put("isZip_" + packageName, false);
            // Resetting mUri to the intent data drops the local start page resolved earlier, so
            // loadUri takes the same branch it took at startup.
            mUri = getIntent().getData();
            loadUri();
            hasRetry = true;
        } else {
            mProgressBar.setVisibility(View.GONE);
            // Only URIs whose scheme lacks http fall back to a remote copy: with host H and intent
            // data D, the new URI is H/dist/D with its scheme forced to https.
            if (!mUri.getScheme().contains("http")) {
                //首页加载失败
                mUri = Uri.parse(TSLGlobal.HOST + "/dist/" + getIntent().getData()).buildUpon().scheme("https").build();
                //设置重载初始监听
                mReloadListener.onReload();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        WXLogUtils.w("222222:orientation=" + newConfig.orientation);
        WXLogUtils.w("222222:getInstanceId=" + mInstance.getInstanceId());
    }
}

/*
 * Decides at launch whether the bundled "index" and "YMZ" packages must be copied from assets and
 * unpacked again, then renders the index start page in the inherited Weex container. It re-copies
 * when the index directory cannot be listed or has at most two entries, when the own package info
 * is missing, or when the installed app version is newer than the stored "indexVersion". Otherwise
 * it shows the page after two seconds. compare and getVersionArray perform the dotted version
 * check, and the version is stored only after both unpacks succeed.
 */
package com.lanrelor.drws_jsry;

import android.Manifest;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.utils.WXLogUtils;
import com.lanrelor.mrdc.teslacore.bean.TSLConfig;
import com.lanrelor.mrdc.teslacore.ui.TSLCoreAbsWeexActivity;
import com.lanrelor.mrdc.teslacore.util.SharedPreferencesUtil;
import com.lanrelor.mrdc.teslacore.util.TSLConfigUtil;
import com.lanrelor.mrdc.teslacore.util.TSLFileUtil;
import com.lanrelor.mrdc.teslacore.util.TSLObserver;
import com.lanrelor.mrdc.teslacore.util.TSLRxjavaUtil;

import io.reactivex.ObservableSource;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Function;

import java.io.File;

/**
 * 首次启动时播放欢迎动画的Activity
 */
public class WelcomeActivity extends TSLCoreAbsWeexActivity {
    private String TAG = "WelcomeActivity";
    /**
     * Welcome overlay, hidden once the Weex page is shown.
     */
    private FrameLayout welcome;
    private String zipJSVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_welcome);
        mContainer = (ViewGroup) findViewById(R.id.page_container);
        welcome = (FrameLayout) findViewById(R.id.welcome);

        File indexDir = new File(TSLFileUtil.getPackageDir("index"));
        // list() gives null when the path is not a directory or cannot be read, which also
        // triggers the copy.
        String[] fileList = indexDir.list();
        //当本地文件列表不多于两个时，从assets中拷贝index.zip和YMZ.zip到context目录下，并进行解压
        if (fileList == null || fileList.length <= 2) {
            copyToContext();
        } else {
            try {
                String appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                Object indexVersion = SharedPreferencesUtil.get("indexVersion");
                // A missing stored version becomes "", which compare ranks below any non-empty app
                // version, forcing a copy. Example: app "1.3" with stored "1.2.9" gives 1, so the
                // copy runs; equal versions give 0 and the page shows after 2000 ms.
                if (compare(appVersion, indexVersion == null ? "" : indexVersion.toString()) <= 0) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showTeslaPage();
                        }
                    }, 2000);
                } else {
                    copyToContext();
                }
                //如果有版本更新进行 拷贝 和解压zip包
            } catch (PackageManager.NameNotFoundException e) {
                // If the app's own package info cannot be read, the packages are copied and
                // unpacked again.
                e.printStackTrace();
                copyToContext();
            }

        }
    }

    private JSONObject getAppConfig() {
        String appConfigString = TSLFileUtil.loadAsset("app.json", this);
        return JSON.parseObject(appConfigString);
    }

    private void showTeslaPage() {
        welcome.setVisibility(View.GONE);
        TSLConfig config = TSLConfigUtil.getTSLConfigByPackage("index");
        // Falls back to "index.js" when the package config names no start page.
        mUri = Uri.fromFile(new File(TSLFileUtil.getPackageDir("index") + (TextUtils.isEmpty(config.start_page) ? "index.js" : config.start_page)));
        loadUrl(mUri.toString());
    }


    /**
     * 从assets中拷贝index.zip和YMZ.zip到context目录并解压
     */
    private void copyToContext() {
        try {
            TSLRxjavaUtil
                    .requestPermissionByFirstStep(this, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE)
                    .flatMap(
                            new Function<Boolean, ObservableSource<String>>() {
                                @Override
                                public ObservableSource<String> apply(@NonNull Boolean aBoolean) throws Exception {
                                    // Both zips are copied before any unpack. The index zip is
                                    // unpacked first, and the YMZ unpack below follows its
                                    // emission.
                                    TSLFileUtil.copyZipFileFromAssetsDataToContext(WelcomeActivity.this, "index", "index.zip");
                                    TSLFileUtil.copyZipFileFromAssetsDataToContext(WelcomeActivity.this, "YMZ", "YMZ.zip");
                                    return TSLRxjavaUtil.doUnArchiver(TSLFileUtil.getPackageZipFielPath("index"), TSLFileUtil.getPackageDir("index"));
                                }
                            })
                    .flatMap(new Function<String, ObservableSource<String>>() {
                        @Override
                        public ObservableSource<String> apply(@NonNull String s) throws Exception {
                            return TSLRxjavaUtil.doUnArchiver(TSLFileUtil.getPackageZipFielPath("YMZ"), TSLFileUtil.getPackageDir("YMZ"));
                        }
                    })
                    .subscribe(new TSLObserver<String>() {
                        @Override
                        public void onNext(String s) {
                            WelcomeActivity.this.showTeslaPage();
                            PackageInfo packageInfo = null;
                            try {
                                packageInfo = WelcomeActivity.this.getPackageManager().getPackageInfo(WelcomeActivity.this.getPackageName(), 0);
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                            }
                            // Records the app version behind this unpack, so later launches with
                            // the same version get 0 from compare and skip the copy.
                            SharedPreferencesUtil.put("indexVersion", packageInfo.versionName);

                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            WXLogUtils.w("下载zip" + e.getMessage());
                            // A failure in permission, copy or unpack closes the activity without
                            // recording a version.
                            finish();
                        }
                    });

        } catch (Exception e) {
            // Exceptions thrown while building the chain are only printed.
            e.printStackTrace();
        }

    }

    /**
     * Returns 1, 0 or -1. Empty strings rank lowest. Segments are compared numerically from the
     * left, and at the first difference the larger wins: "1.10" vs "1.9" gives 1. If all shared
     * segments match, the longer version wins: "1.2" vs "1.2.0" gives -1.
     */
    public int compare(String version1, String version2) {

        if (version1.isEmpty() && version2.isEmpty())
            return 0;
        if (version1.isEmpty())
            return -1;
        if (version2.isEmpty())
            return 1;

        int[] varr1 = getVersionArray(version1);
        int[] varr2 = getVersionArray(version2);

        int lim = Math.min(varr1.length, varr2.length);
        for (int k = 0; k < lim; k++) if (varr1[k] != varr2[k])
            return varr1[k] > varr2[k] ? 1 : -1;

        if (varr1.length == varr2.length)
            return 0;

        return varr1.length > varr2.length ? 1 : -1;
    }

    public int[] getVersionArray(String version) {
        // Splits on a literal dot, so "2.0.1" becomes [2, 0, 1]. A non-numeric or empty segment,
        // as in "1..2", makes parseInt throw NumberFormatException.
        String[] sarray = version.split("\\.");
        int[] varray = new int[sarray.length];

        for (int k = 0; k < sarray.length; k++)
            varray[k] = Integer.parseInt(sarray[k]);

        return varray;
    }
}

/*
 * Fades in the splash view, then opens the Weex page activity on the "index" package's start page
 * if that file already exists locally. If it does not, it builds a remote address and picks a
 * route by its suffix: merge a downloaded patch into the current zip, download a full zip, or
 * fetch only a config file. Each route first requests storage and phone-state permissions, then
 * runs download and unpack work through RxJava before launching. Each launch passes
 * "from"="splash", forwards any "push_content" extra and finishes the splash. On failure the patch
 * and full-zip routes only finish, while the config route opens the remote address anyway.
 */
package com.lanrelor.drws_jsry;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;

import com.taobao.weex.utils.WXLogUtils;
import com.lanrelor.mrdc.teslacore.TSLGlobal;
import com.lanrelor.mrdc.teslacore.ui.TSLCoreWXPageActivity;
import com.lanrelor.mrdc.teslacore.util.TSLConfigUtil;
import com.lanrelor.mrdc.teslacore.util.TSLFileUtil;
import com.lanrelor.mrdc.teslacore.util.TSLObserver;
import com.lanrelor.mrdc.teslacore.util.TSLRxjavaUtil;
import com.lanrelor.mrdc.tslpatch.TSLPatchUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

/**
 * 开屏页面
 */

public class SplashActivity extends AppCompatActivity {

    private String TAG = "SplashActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full-screen is set before the layout is inflated, so the splash is first drawn without
        // the status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);

        View rootView = findViewById(R.id.fullscreen_content);
        // Fades from transparent to opaque over 1500 ms; the duration is set on the set, which
        // applies it to the alpha animation it holds.
        AlphaAnimation animation = new AlphaAnimation(0, 1);
        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(animation);
        animationSet.setDuration(1500);
        rootView.startAnimation(animationSet);

        getIntent().getData();

        // The config must be loaded before getStartPage is read; the local entry path is the
        // package directory joined with the configured start page name.
        TSLConfigUtil.loadConfig("");
        File file = new File(TSLFileUtil.getPackageDir("index") + TSLConfigUtil.getStartPage("index"));
        if (file.exists()) {

            TSLConfigUtil.loadConfig("");

            // Forwards the local start page as a file Uri, so the page activity renders from disk
            // without any network step.
            Intent intent = new Intent(this, TSLCoreWXPageActivity.class);
            intent.setData(Uri.fromFile(new File(TSLFileUtil.getPackageDir("index") + TSLConfigUtil.getStartPage("index"))));
            intent.putExtra("from", "splash");
            // push_content is copied only when the launching intent carries it, so a normal launch
            // adds no empty extra.
            if (getIntent().getStringExtra("push_content") != null) {
                WXLogUtils.w("SplashActivity", "推送内容:" + getIntent().getStringExtra("push_content"));
                intent.putExtra("push_content", getIntent().getStringExtra("push_content"));
            }
            startActivity(intent);
            finish();
        } else {
            // "patch.zip" is tested before "zip" because a patch name also ends in "zip" and would
            // otherwise be sent to the full download. The address built here ends in ".zip" but
            // not "patch.zip", so downloadFile runs.
            String url = TSLGlobal.HOST + "/AppView/b0de96f4e4da47259709555a41c50ae1.zip";
            if (url.endsWith("patch.zip")) {
                downloadPatchFile(url);
            } else if (url.endsWith("zip")) {
                downloadFile(url);
            } else if (url.endsWith("js")) {
                downloadConfiFile(url);
            }

        }
    }


    /**
     * Chain: permissions, then download the patch to the package patch path, then merge it with
     * the existing package zip into newIndex.zip, then unpack that into the package directory,
     * then launch the start page.
     */
    private void downloadPatchFile(final String url) {
        TSLRxjavaUtil.
                requestPermissionByFirstStep(this, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE)
                .flatMap(new Function<Boolean, ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> apply(Boolean aBoolean) throws Exception {
                        // The permission result is not read; the download starts once the
                        // permission step emits.
                        return TSLRxjavaUtil.downloadFile(url, TSLFileUtil.getPackagePatchFilePath("index"));
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(new Function<String, ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> apply(String s) throws Exception {
                        // Arguments are the old package zip, the output path for the merged zip,
                        // and the downloaded patch file path emitted by the previous step.
                        int result = TSLPatchUtil.getInstance().bspatch(TSLFileUtil.getPackageZipFielPath("index"), TSLFileUtil.getPackageDir("index") + "newIndex.zip", s);
                        if (result == TSLPatchUtil.OK) {
                            return Observable.just(TSLFileUtil.getPackageDir("index") + "newIndex.zip");
                        } else {
                            // A non-OK merge result becomes an error, which skips the unpack and
                            // lands in onError.
                            return Observable.error(new Throwable("合并差分包出错"));
                        }
                    }
                })
                .flatMap(new Function<String, ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> apply(String s) throws Exception {
                        // The merged zip is unpacked into the same directory that the start page
                        // is resolved from.
                        return TSLRxjavaUtil.doUnArchiver(s, TSLFileUtil.getPackageDir("index"));
                    }
                })
                .subscribe(new TSLObserver<String>() {
                    @Override
                    public void onNext(String s) {
                        // The config is reloaded after unpacking and before the start page is
                        // resolved for the intent.
                        TSLConfigUtil.loadConfig("");
                        Intent intent = new Intent(SplashActivity.this, TSLCoreWXPageActivity.class);
                        intent.setData(Uri.fromFile(new File(TSLFileUtil.getPackageDir("index") + TSLConfigUtil.getStartPage("index"))));
                        intent.putExtra("from", "splash");
                        if (getIntent().getStringExtra("push_content") != null) {
                            WXLogUtils.w("SplashActivity", "推送内容:" + getIntent().getStringExtra("push_content"));
                            intent.putExtra("push_content", getIntent().getStringExtra("push_content"));
                        }
                        startActivity(intent);
                        finish();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // Any failure in permission, download, merge or unpack closes the splash
                        // without opening a page.
                        finish();
                    }
                });
    }

    /**
     * Downloads the package config to the config file path, then opens the given address itself as
     * the page, whether or not the download succeeded.
     */
    private void downloadConfiFile(final String url) {
        TSLRxjavaUtil.
                requestPermissionByFirstStep(this, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE)
                .flatMap(new Function<Boolean, ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> apply(Boolean aBoolean) throws Exception {
                        // The source is a fixed app.json path under the host, not the url
                        // argument; url is used only as the page address afterwards.
                        return TSLRxjavaUtil.downloadFile(TSLGlobal.HOST + "/dist/index/app.json", TSLFileUtil.getPackageConfigFilePath("index"));
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new TSLObserver<String>() {
                    @Override
                    public void onNext(String s) {
                        TSLConfigUtil.loadConfig("");
                        Intent intent = new Intent(SplashActivity.this, TSLCoreWXPageActivity.class);
                        // The page is the remote address, not a local file.
                        intent.setData(Uri.parse(url));
                        intent.putExtra("from", "splash");
                        if (getIntent().getStringExtra("push_content") != null) {
                            WXLogUtils.w("SplashActivity", "推送内容:" + getIntent().getStringExtra("push_content"));
                            intent.putExtra("push_content", getIntent().getStringExtra("push_content"));
                        }
                        startActivity(intent);
                        finish();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // On failure the remote address is still opened, but the config is not
                        // reloaded first.
                        Intent intent = new Intent(SplashActivity.this, TSLCoreWXPageActivity.class);
                        intent.setData(Uri.parse(url));
                        intent.putExtra("from", "splash");
                        if (getIntent().getStringExtra("push_content") != null) {
                            WXLogUtils.w("SplashActivity", "推送内容:" + getIntent().getStringExtra("push_content"));
                            intent.putExtra("push_content", getIntent().getStringExtra("push_content"));
                        }
                        startActivity(intent);
                        finish();
                    }
                });
    }

    /**
     * Chain: permissions, download the full zip to the package zip path, unpack it into the
     * package directory, then launch the local start page.
     */
    public void downloadFile(final String address) {
        TSLRxjavaUtil.
                requestPermissionByFirstStep(this, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE)
                .flatMap(new Function<Boolean, ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> apply(Boolean aBoolean) throws Exception {
                        // Logs the permission result; the download proceeds regardless of its
                        // value.
                        WXLogUtils.w("下载zip" + aBoolean.toString());
                        return TSLRxjavaUtil.downloadFile(address, TSLFileUtil.getPackageZipFielPath("index"));
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(new Function<String, ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> apply(String string) throws Exception {
                        // The emitted path is ignored; the unpack reads the package zip path,
                        // which is the download target above.
                        return TSLRxjavaUtil.doUnArchiver(TSLFileUtil.getPackageZipFielPath("index"), TSLFileUtil.getPackageDir("index"));
                    }
                }).subscribe(new TSLObserver<String>() {
            @Override
            public void onNext(String s) {
                TSLConfigUtil.loadConfig("");
                Intent intent = new Intent(SplashActivity.this, TSLCoreWXPageActivity.class);
                intent.setData(Uri.fromFile(new File(TSLFileUtil.getPackageDir("index") + TSLConfigUtil.getStartPage("index"))));
                intent.putExtra("from", "splash");
                if (getIntent().getStringExtra("push_content") != null) {
                    WXLogUtils.w("SplashActivity", "推送内容:" + getIntent().getStringExtra("push_content"));
                    intent.putExtra("push_content", getIntent().getStringExtra("push_content"));
                }
                startActivity(intent);
                finish();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                WXLogUtils.w("下载zip" + e.getMessage());
                // A failed download or unpack is logged and the splash closes without opening a
                // page.
                finish();
            }
        });
    }
}

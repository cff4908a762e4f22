/*
 * Shows a spinning, growing splash and acts on the URI the activity was launched with, storing its
 * scheme and authority in TSLGlobal.HOST. The URI's suffix picks one of three RxJava chains. Each
 * first asks for storage and phone-state permissions, does its download work on the io scheduler
 * and delivers to the main thread. A patch zip is downloaded, combined with the stored package zip
 * into newIndex.zip and unpacked. A full zip is downloaded and unpacked, and a js URL triggers a
 * download of app.json from HOST. On success the chains load the config, start
 * TSLCoreWXPageActivity with the page URI and any push_content extra, and finish the splash.
 */
package com.lanrelor.drws_jsry;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;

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

public class OldSplashActivity extends AppCompatActivity {
    private String TAG = "OldSplashActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);
        View view = findViewById(R.id.fullscreen_content);
        // Scale grows both axes from 0 to full size around the view's centre, and the rotation
        // below turns a full 360 degrees about the same pivot, so together they spin the view
        // outward.
        ScaleAnimation sa = new ScaleAnimation(0, 1.0f, 0, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        // 旋转动画
        RotateAnimation ra = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        // false lets each child keep its own interpolator; the 1500 ms duration set on the set is
        // applied to both children, so scale and rotation end together.
        AnimationSet set = new AnimationSet(false);
        // 添加我们的动画
        set.addAnimation(sa);
        set.addAnimation(ra);
        // 设置动画时长
        set.setDuration(1500);
        // 开始动画
        view.startAnimation(set);
        // The launch intent's data URI is read once here and drives both HOST and the branch taken
        // below.
        Uri uri = getIntent().getData();
        // HOST keeps just the scheme and authority, dropping path, query and fragment; the config
        // branch later appends a fixed path to it.
        TSLGlobal.HOST=new Uri.Builder().scheme(uri.getScheme()).encodedAuthority(uri.getEncodedAuthority()).build().toString();
        String url = uri.toString();
        // patch.zip is tested before plain zip because every patch.zip URL also ends in zip; a URL
        // matching none of the three suffixes starts no work, so the splash stays on screen.
        if(url.endsWith("patch.zip")){
            downloadPatchFile(url);
        }else if(url.endsWith("zip")){
            downloadFile(url);
        }else if(url.endsWith("js")){
            downloadConfiFile(url);
        }
    }

    /**
     * The patch is saved to the patch path, then bspatch is called with the stored package zip
     * path, a newIndex.zip target in the package dir and the downloaded patch path s. Any result
     * other than TSLPatchUtil.OK ends the chain with an error. The new zip is then unpacked into
     * the package dir and the configured start page is opened as a file URI; an error only closes
     * the splash.
     */
    private void downloadPatchFile(final String url){
        TSLRxjavaUtil.requestPermissionByFirstStep(this, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE)
                .flatMap(new Function<Boolean, ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> apply(Boolean aBoolean) throws Exception {
                        return TSLRxjavaUtil.downloadFile(url, TSLFileUtil.getPackagePatchFilePath("index"));
                    }
                }).subscribeOn(Schedulers.io())
                .flatMap(new Function<String, ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> apply(String s) throws Exception {

                        int code=TSLPatchUtil.getInstance().bspatch(TSLFileUtil.getPackageZipFielPath("index"), TSLFileUtil.getPackageDir("index")+"newIndex.zip", s);
                        if(code!=TSLPatchUtil.OK){
                            return Observable.error(new Throwable("合并差分包出错"));
                        }
                        // The emitted path is the freshly built zip, which the next step unpacks
                        // into the package dir.
                        return Observable.just(TSLFileUtil.getPackageDir("index")+"newIndex.zip");
                    }
                }).flatMap(new Function<String, ObservableSource<String>>() {
            @Override
            public ObservableSource<String> apply(String s) throws Exception {
                return TSLRxjavaUtil.doUnArchiver(s, TSLFileUtil.getPackageDir("index"));
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new TSLObserver<String>() {
            @Override
            public void onNext(String value) {
                // loadConfig runs before getStartPage, which then supplies the file name opened
                // below.
                TSLConfigUtil.loadConfig("");
                Intent mainIntent = new Intent(OldSplashActivity.this, TSLCoreWXPageActivity.class);
                mainIntent.setData(Uri.fromFile(new File(TSLFileUtil.getPackageDir("index") + TSLConfigUtil.getStartPage("index"))));
                mainIntent.putExtra("from", "splash");
                //推送处理
                if (getIntent().getStringExtra("push_content") != null) {
                    WXLogUtils.w(TAG, "推送内容:" + getIntent().getStringExtra("push_content"));
                    // push_content is copied from the launch intent so a notification payload
                    // reaches the page activity; without it the page gets only the from marker.
                    mainIntent.putExtra("push_content", getIntent().getStringExtra("push_content"));
                }
                //推送处理结束
                startActivity(mainIntent);
                // Finishing removes the splash from the back stack, so Back from the page does not
                // return here.
                OldSplashActivity.this.finish();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                OldSplashActivity.this.finish();
            }
        });
    }

    /**
     * The url argument is not what gets downloaded: the chain fetches HOST + /dist/index/app.json
     * into the config path, and url is only the page URI given to the page activity. Success and
     * error both open that URI, so a failed config download still shows the page, with loadConfig
     * run only on success.
     */
    private void downloadConfiFile(final String url){
        TSLRxjavaUtil.requestPermissionByFirstStep(this, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE)
                .flatMap(new Function<Boolean, ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> apply(Boolean aBoolean) throws Exception {
                        return TSLRxjavaUtil.downloadFile(TSLGlobal.HOST+"/dist/index/app.json", TSLFileUtil.getPackageConfigFilePath("index"));
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new TSLObserver<String>() {
                    @Override
                    public void onNext(String value) {
                        TSLConfigUtil.loadConfig("");
                        Intent mainIntent = new Intent(OldSplashActivity.this, TSLCoreWXPageActivity.class);
                        mainIntent.setData(Uri.parse(url));
                        mainIntent.putExtra("from", "splash");
                        //推送处理
                        if (getIntent().getStringExtra("push_content") != null) {
                            WXLogUtils.w(TAG, "推送内容:" + getIntent().getStringExtra("push_content"));
                            mainIntent.putExtra("push_content", getIntent().getStringExtra("push_content"));
                        }
                        //推送处理结束
                        startActivity(mainIntent);
                        OldSplashActivity.this.finish();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        Intent mainIntent = new Intent(OldSplashActivity.this, TSLCoreWXPageActivity.class);
                        mainIntent.setData(Uri.parse(url));
                        mainIntent.putExtra("from", "splash");
                        //推送处理
                        if (getIntent().getStringExtra("push_content") != null) {
                            WXLogUtils.w(TAG, "推送内容:" + getIntent().getStringExtra("push_content"));
                            mainIntent.putExtra("push_content", getIntent().getStringExtra("push_content"));
                        }
                        //推送处理结束
                        startActivity(mainIntent);
                        OldSplashActivity.this.finish();
                    }
                });
    }

    /**
     * Downloads a full package zip to the index zip path, unpacks it into the package dir and
     * opens the configured start page.
     */
    public void downloadFile(final String address){
        TSLRxjavaUtil.requestPermissionByFirstStep(this, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE)
                .flatMap(new Function<Boolean, ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> apply(Boolean aBoolean) throws Exception {
                        WXLogUtils.w("下载zip"+aBoolean.toString());
                        return TSLRxjavaUtil.downloadFile(address, TSLFileUtil.getPackageZipFielPath("index"));
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(new Function<String, ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> apply(String s) throws Exception {
                        // The unpack reads the fixed zip path rather than s, the path emitted by
                        // the download.
                        return TSLRxjavaUtil.doUnArchiver(TSLFileUtil.getPackageZipFielPath("index"), TSLFileUtil.getPackageDir("index"));
                    }
                }).subscribe(new TSLObserver<String>() {
            @Override
            public void onNext(String value) {
                TSLConfigUtil.loadConfig("");
                Intent mainIntent = new Intent(OldSplashActivity.this, TSLCoreWXPageActivity.class);
                mainIntent.setData(Uri.fromFile(new File(TSLFileUtil.getPackageDir("index") + TSLConfigUtil.getStartPage("index"))));
                mainIntent.putExtra("from", "splash");
                //推送处理
                if (getIntent().getStringExtra("push_content") != null) {
                    WXLogUtils.w(TAG, "推送内容:" + getIntent().getStringExtra("push_content"));
                    mainIntent.putExtra("push_content", getIntent().getStringExtra("push_content"));
                }
                //推送处理结束
                startActivity(mainIntent);
                OldSplashActivity.this.finish();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // The error message is logged before the splash closes; no page is opened on
                // failure.
                WXLogUtils.w("下载zip"+e.getMessage());
                OldSplashActivity.this.finish();
            }
        });
    }
}

/*
 * Reads QR and other barcodes in two ways. scanCode attaches a headless ScanFragment to the
 * activity and launches the zxing scan screen from it; the fragment's onActivityResult turns the
 * scan into a success map or a cancel error. decScan takes a file path, a file: URI or an http
 * address, downloads remote images to the cache, decodes the file with decode on an io thread, and
 * reports on the main thread. Both paths report the decoded text, its format name as scanType, and
 * an errMsg.
 */
package com.lanrelor.mrdc.teslacore.module.adapter.iml;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.lanrelor.mrdc.teslacore.module.adapter.TSLQRAdapterInterface;
import com.lanrelor.mrdc.teslacore.util.TSLFileUtil;
import com.lanrelor.mrdc.teslacore.util.TSLObserver;
import com.lanrelor.mrdc.teslacore.util.TSLRxjavaUtil;
import com.lanrelor.teslah5nativebrigelib.TSLCallAdapterInterface;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

/**
 * 二维码：scanCode用zxing的扫码界面扫描，结果经onActivityResult回到回调；decScan用zxing解析本地或网络图片中的码
 */
public class TSLQRAdapterIml extends TSLAdapterIml implements TSLQRAdapterInterface {

    /**
     * The tag lets scanCode find the fragment again, so repeated scans reuse one fragment instead
     * of adding another.
     */
    private static final String SCAN_FRAGMENT_TAG = "tsl_qr_scan";

    @Override
    public void scanCode(Context context, TSLCallAdapterInterface tslCallAdapterInterface) {
        // The context must be an Activity; otherwise the cast throws ClassCastException.
        FragmentManager manager = ((Activity) context).getFragmentManager();
        ScanFragment fragment = (ScanFragment) manager.findFragmentByTag(SCAN_FRAGMENT_TAG);
        if (fragment == null) {
            fragment = new ScanFragment();
            manager.beginTransaction().add(fragment, SCAN_FRAGMENT_TAG).commitAllowingStateLoss();
            // Runs the add immediately, so the fragment is attached before the integrator starts
            // the scan activity from it.
            manager.executePendingTransactions();
        }
        // Set on each call, so only the most recent caller's callback receives the next scan
        // result.
        fragment.callback = tslCallAdapterInterface;
        IntentIntegrator.forFragment(fragment).initiateScan();
    }

    @Override
    public void decScan(Context context, final String url, final TSLCallAdapterInterface tslCallAdapterInterface) {
        if (TextUtils.isEmpty(url)) {
            tslCallAdapterInterface.error("decScan:fail url is null");
            return;
        }
        // subscribeOn runs download and decode on an io thread, and observeOn moves onNext and
        // onError to the main thread, where the callback is called.
        Observable.just(url)
                .flatMap(new Function<String, ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> apply(String path) throws Exception {
                        // Any path beginning with "http" is downloaded to the cache root as "qr_"
                        // plus its file name, and the downloaded file's path flows on to decode.
                        if (path.startsWith("http")) {
                            return TSLRxjavaUtil.downloadFile(path, TSLFileUtil.getCacheRootPath()
                                    + "qr_" + TSLFileUtil.getFileNameByPath(path));
                        }
                        return Observable.just(path.startsWith("file:") ? Uri.parse(path).getPath() : path);
                    }
                })
                .map(new Function<String, Result>() {
                    @Override
                    public Result apply(String path) throws Exception {
                        return decode(path);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new TSLObserver<Result>() {
                    @Override
                    public void onNext(Result result) {
                        Map<String, Object> map = new HashMap<>();
                        map.put("result", result.getText());
                        map.put("scanType", result.getBarcodeFormat().toString());
                        map.put("errMsg", "decScan:ok");
                        tslCallAdapterInterface.success(map);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Failures from the download, an unreadable image or a missing code all
                        // arrive here, with their message appended after "decScan:fail ".
                        super.onError(e);
                        tslCallAdapterInterface.error("decScan:fail " + e.getMessage());
                    }
                });
    }

    /**
     * 解析图片文件中的码
     */
    static Result decode(String path) throws Exception {
        // decodeFile returns null for a missing or non-image file, which becomes an error here
        // instead of a null pointer later.
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            throw new Exception("can not read image " + path);
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        // Pixels are copied out as ARGB ints so the bitmap can be recycled before decoding; a
        // 100x50 image gives a 5000-element array.
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        bitmap.recycle();
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // TRY_HARDER gives up speed for accuracy, and UTF-8 is the character set used to read the
        // code's text.
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        try {
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(width, height, pixels))), hints);
        } catch (com.google.zxing.NotFoundException e) {
            // zxing's NotFoundException becomes a plain message, so the page sees "decScan:fail no
            // code found in image".
            throw new Exception("no code found in image");
        }
    }

    /**
     * 无界面的Fragment：替页面启动扫码界面并接收其结果
     */
    public static class ScanFragment extends Fragment {
        /**
         * Set by scanCode before each scan and cleared once a result is delivered.
         */
        TSLCallAdapterInterface callback;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
            // Results the integrator doesn't recognise, or that arrive with no pending callback,
            // go to the default handling.
            if (result == null || callback == null) {
                super.onActivityResult(requestCode, resultCode, data);
                return;
            }
            TSLCallAdapterInterface cb = callback;
            // Cleared before the call, so a repeated result can't invoke the same callback twice.
            callback = null;
            // Null contents means the scan screen was left without a code, which is reported as a
            // cancel.
            if (result.getContents() == null) {
                cb.error("scanCode:fail cancel");
            } else {
                Map<String, Object> map = new HashMap<>();
                map.put("result", result.getContents());
                map.put("scanType", result.getFormatName());
                map.put("errMsg", "scanCode:ok");
                cb.success(map);
            }
        }
    }
}

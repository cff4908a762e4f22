/*
 * Shows a toast dialog and a loading dialog for Weex pages, each built by the modal adapter and
 * kept in its own field so a later call can dismiss it. A toast closes itself: showToast posts
 * message 1 with a delay, and the handler calls hideToast when it arrives. Each show method first
 * dismisses the dialog it showed before, so only one of each kind is up at a time. Both show
 * methods cast the page's Context to Activity to reach its FragmentManager, so that Context must
 * be an Activity.
 */
package com.lanrelor.mrdc.teslacore.module;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ImageView;

import com.github.ybq.android.spinkit.SpinKitView;
import com.github.ybq.android.spinkit.style.FadingCircle;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.utils.WXUtils;
import com.lanrelor.mrdc.teslacore.ui.TSLCommonDialogFragment;

import java.util.Map;

public class TSLModalModule extends WXModule {

    /**
     * The toast on screen, or null once hideToast has run; showToast replaces it.
     */
    public TSLCommonDialogFragment toastDialog;
    /**
     * The loading dialog on screen, or null once hideLoading has run; showLoading replaces it.
     */
    public TSLCommonDialogFragment loadingDialog;

    /**
     * Any message hides the toast. The only message posted in this class is what = 1, which is
     * also the one onActivityDestroy removes.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            hideToast();

        }
    };

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        // Dropping the pending hide keeps it from reaching the dialog after the Activity is gone.
        if (handler != null) {
            handler.removeMessages(1);
        }
    }

    @JSMethod(uiThread = true)
    public void showToast(Map<String, Object> params) {
        if (toastDialog != null) {
            toastDialog.dismissAllowingStateLoss();
        }
        if (mWXSDKInstance.getContext() == null) return;
        int duration;
        // Duration is in milliseconds and defaults to 1500; a value such as "3000" is converted by
        // WXUtils.getInt.
        if (params.get("duration") == null) {
            duration = 1500;
        } else {
            duration = WXUtils.getInt(params.get("duration"));
        }
        ImageView imageView = null;
        // An ImageView is made only for a non-empty image value, and it is loaded through the
        // instance's image loader adapter.
        if (params.get("image") != null && !TextUtils.isEmpty(params.get("image").toString())) {
            imageView = new ImageView(mWXSDKInstance.getContext());
            mWXSDKInstance.getImgLoaderAdapter().setImage(params.get("image").toString(), imageView, null, null);
        }
        // mask counts only when its value equals the string "true"; a Boolean true fails equals
        // and is treated as false.
        toastDialog = TSLModuleAdapterManager.getInstance().getTslModalAdapterInterface()
                .makeDialog(mWXSDKInstance.getContext(), params.get("title") == null ? null : params.get("title").toString(),
                        params.get("mask") != null && params.get("mask").equals("true"), imageView);
        toastDialog.showAllowingStateLoss(((Activity) mWXSDKInstance.getContext()).getFragmentManager(), "toast");
        if (handler != null) {
            // An earlier toast's pending hide would close this toast too soon.
            handler.removeMessages(1);
            handler.sendEmptyMessageDelayed(1, duration);
        }
    }

    @JSMethod(uiThread = true)
    public void showLoading(Map<String, String> params) {
        if (loadingDialog != null) {
            loadingDialog.dismissAllowingStateLoss();

        }
        if (mWXSDKInstance.getContext() == null) return;
        SpinKitView spinKitView = new SpinKitView(mWXSDKInstance.getContext());
        FadingCircle fadingCircle = new FadingCircle();
        fadingCircle.setColor(Color.WHITE);
        spinKitView.setIndeterminateDrawable(fadingCircle);
        // The title goes through as given and no timer is posted, so this dialog stays up until
        // hideLoading runs or a later showLoading replaces it.
        loadingDialog = TSLModuleAdapterManager.getInstance().getTslModalAdapterInterface()
                .makeDialog(mWXSDKInstance.getContext(), params.get("title"), params.get("mask") == null ? false : params.get("mask").equals("true"), spinKitView);
        loadingDialog.showAllowingStateLoss(((Activity) mWXSDKInstance.getContext()).getFragmentManager(), "loading");
    }

    @JSMethod(uiThread = true)
    public void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismissAllowingStateLoss();
            loadingDialog = null;
        }
    }


    @JSMethod(uiThread = true)
    public void hideToast() {
        if (toastDialog != null) {
            toastDialog.dismissAllowingStateLoss();
            toastDialog = null;
        }
    }

}

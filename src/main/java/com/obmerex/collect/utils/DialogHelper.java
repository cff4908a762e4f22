/*
 * Builds dialogs for the collect module without showing them; the caller owns show and dismiss.
 */
package com.obmerex.collect.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Window;

import com.obmerex.collect.R;

/**
 * 对话框工具
 */
public class DialogHelper {

    /**
     * 加载中对话框（未显示，由调用者show/dismiss），可按返回键取消
     */
    public static Dialog loadingDialog(Activity activity) {
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.collect_dialog_loading);
        // Back cancels and fires any cancel listener, which FileDownloadUtils uses to cancel its
        // call. An outside touch does not cancel, so a stray tap cannot abort a download.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * 只有确定按钮的提示框（未显示）
     * @param listener 点击确定的回调，可为null（只关闭对话框）
     */
    public static Dialog confirm(Activity activity, String message, DialogInterface.OnClickListener listener) {
        // A null listener leaves the OK button only closing the dialog.
        return new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, listener)
                .create();
    }
}

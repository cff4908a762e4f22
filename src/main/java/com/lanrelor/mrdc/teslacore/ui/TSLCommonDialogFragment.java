/*
 * Shows a caller-supplied view as a transparent, undimmed dialog; the mask flag decides whether
 * touches outside it still reach the page. It is added through showAllowingStateLoss.
 */
package com.lanrelor.mrdc.teslacore.ui;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * 通用提示框（toast、loading）：显示传入的视图；mask为true时遮住页面、拦截触摸，否则页面仍可操作
 */
public class TSLCommonDialogFragment extends DialogFragment {

    private View contentView;
    private boolean mask;

    /**
     * 系统重建界面时使用；无内容视图的提示框会直接关闭
     */
    public TSLCommonDialogFragment() {
    }

    public TSLCommonDialogFragment(View contentView, Context context, boolean mask) {
        this.contentView = contentView;
        this.mask = mask;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Touches outside never cancel it, so it stays until it is dismissed in code.
        dialog.setCanceledOnTouchOutside(false);
        if (contentView == null) {
            // An instance rebuilt without its view closes itself; a bare dialog is still returned
            // because this method must return one.
            dismissAllowingStateLoss();
            return dialog;
        }
        // A view can have only one parent, so it is detached from any earlier one before
        // setContentView.
        if (contentView.getParent() instanceof ViewGroup) {
            ((ViewGroup) contentView.getParent()).removeView(contentView);
        }
        dialog.setContentView(contentView);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // With no dim and a transparent window, only the content view is visible; when mask is
            // true the window stays modal, so outside touches are consumed without dimming.
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            if (!mask) {
                // 不遮罩：提示框外的触摸交给下面的页面
                window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            }
        }
        return dialog;
    }

    /**
     * 显示提示框，允许在界面状态保存之后提交
     */
    public void showAllowingStateLoss(FragmentManager manager, String tag) {
        // Unlike show(), which uses commit(), this does not throw after the activity has saved its
        // state, but the add may then be lost on restore.
        manager.beginTransaction().add(this, tag).commitAllowingStateLoss();
    }
}

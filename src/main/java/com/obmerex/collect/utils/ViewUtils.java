package com.obmerex.collect.utils;

import android.view.View;

/**
 * View显示/隐藏工具
 */
public class ViewUtils {

    /**
     * @param gone true: GONE, false: VISIBLE
     */
    public static void setGone(View view, boolean gone) {
        if (view != null) {
            view.setVisibility(gone ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * @param invisible true: INVISIBLE, false: VISIBLE
     */
    public static void setInvisible(View view, boolean invisible) {
        if (view != null) {
            view.setVisibility(invisible ? View.INVISIBLE : View.VISIBLE);
        }
    }
}

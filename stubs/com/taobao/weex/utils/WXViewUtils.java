// Stand-in for the Weex SDK's WXViewUtils: view helpers callers use.
package com.taobao.weex.utils;

import android.view.View;

import com.taobao.weex.ui.view.border.BorderDrawable;

public class WXViewUtils {

    /** The view's background when it is a BorderDrawable, else null. */
    public static BorderDrawable getBorderDrawable(View view) {
        if (view != null && view.getBackground() instanceof BorderDrawable) {
            return (BorderDrawable) view.getBackground();
        }
        return null;
    }
}

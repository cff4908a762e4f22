// Stand-in for the Weex SDK's ImgURIUtil: resolves a "local:///name" image uri to the app's drawable
// resource of that name.
package com.taobao.weex.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;

import java.util.List;

public class ImgURIUtil {

    /** The drawable named by the uri's last path segment (or its host), or null if there is none. */
    public static Drawable getDrawableFromLoaclSrc(Context context, Uri rewrited) {
        if (context == null || rewrited == null) {
            return null;
        }
        List<String> segments = rewrited.getPathSegments();
        String name = segments.isEmpty() ? rewrited.getHost() : segments.get(segments.size() - 1);
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        int dot = name.lastIndexOf('.');
        if (dot > 0) {
            name = name.substring(0, dot);
        }
        Resources resources = context.getResources();
        int id = resources.getIdentifier(name, "drawable", context.getPackageName());
        if (id == 0) {
            return null;
        }
        try {
            return resources.getDrawable(id, context.getTheme());
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }
}

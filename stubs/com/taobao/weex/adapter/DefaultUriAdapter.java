// Stand-in for the Weex SDK's default URIAdapter: resolves a page's relative uri against the page's
// bundle url the way a browser resolves a link. An absolute uri (one with a scheme) stays as it is.
package com.taobao.weex.adapter;

import android.net.Uri;
import android.text.TextUtils;

import com.taobao.weex.WXSDKInstance;

import java.util.ArrayList;
import java.util.List;

public class DefaultUriAdapter implements URIAdapter {

    @Override
    public Uri rewrite(WXSDKInstance instance, String type, Uri uri) {
        String bundleUrl = instance == null ? null : instance.getBundleUrl();
        if (TextUtils.isEmpty(bundleUrl)) {
            return uri;
        }
        Uri base = Uri.parse(bundleUrl);
        if (uri == null || TextUtils.isEmpty(uri.toString())) {
            return base;
        }
        if (uri.isAbsolute()) {
            return uri;
        }
        Uri.Builder builder = uri.buildUpon();
        if (!TextUtils.isEmpty(uri.getEncodedAuthority())) {
            // "//host/path": only the scheme comes from the bundle url
            return builder.scheme(base.getScheme()).build();
        }
        builder.scheme(base.getScheme()).encodedAuthority(base.getEncodedAuthority());
        String path = uri.getEncodedPath();
        if (TextUtils.isEmpty(path)) {
            // only a query or fragment: the bundle's own path
            builder.encodedPath(base.getEncodedPath());
            if (uri.getEncodedQuery() == null) {
                builder.encodedQuery(base.getEncodedQuery());
            }
            return builder.build();
        }
        if (!path.startsWith("/")) {
            String basePath = base.getEncodedPath() == null ? "/" : base.getEncodedPath();
            path = basePath.substring(0, basePath.lastIndexOf('/') + 1) + path;
        }
        return builder.encodedPath(normalize(path)).build();
    }

    /** Drops "." segments and lets ".." remove the segment before it. */
    private static String normalize(String path) {
        String[] parts = path.split("/", -1);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < parts.length; i++) {
            String part = parts[i];
            boolean last = i == parts.length - 1;
            if (".".equals(part)) {
                if (last) {
                    out.add("");
                }
            } else if ("..".equals(part)) {
                if (out.size() > 1) {
                    out.remove(out.size() - 1);
                }
                if (last) {
                    out.add("");
                }
            } else {
                out.add(part);
            }
        }
        return TextUtils.join("/", out);
    }
}

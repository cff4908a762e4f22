// Stand-in for the Weex SDK's URIAdapter: rewrites a uri a page uses (by kind) before it is loaded.
package com.taobao.weex.adapter;

import android.net.Uri;

import com.taobao.weex.WXSDKInstance;

public interface URIAdapter {
    String BUNDLE = "bundle";

    Uri rewrite(WXSDKInstance instance, String type, Uri uri);
}

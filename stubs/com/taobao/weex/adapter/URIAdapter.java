// Stand-in for the Weex SDK's URIAdapter: rewrites a uri a page uses (by kind) before it is loaded.
package com.taobao.weex.adapter;

import android.net.Uri;

import com.taobao.weex.WXSDKInstance;

public interface URIAdapter {
    String FONT = "font";
    String IMAGE = "image";
    String LINK = "link";
    String MEDIA = "media";
    String VIDEO = "video";
    String WEB = "web";
    String BUNDLE = "bundle";
    String REQUEST = "request";
    String OTHERS = "others";

    Uri rewrite(WXSDKInstance instance, String type, Uri uri);
}

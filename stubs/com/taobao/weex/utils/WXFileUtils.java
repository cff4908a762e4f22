// Stand-in for the Weex SDK's WXFileUtils: reads a page bundle's text from a file or from the app's
// assets.
package com.taobao.weex.utils;

import android.content.Context;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class WXFileUtils {

    /** The text of a local file (a path or file:// url), else of the asset at path; null if neither exists. */
    public static String loadFileOrAsset(String path, Context context) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        String filePath = path.startsWith("file://") ? path.substring("file://".length()) : path;
        File file = new File(filePath);
        if (file.isFile()) {
            try {
                return readText(new FileInputStream(file));
            } catch (IOException e) {
                WXLogUtils.e("WXFileUtils", String.valueOf(e));
                return null;
            }
        }
        return loadAsset(path, context);
    }

    /** The text of an asset; null when the context is null or the asset does not exist. */
    private static String loadAsset(String path, Context context) {
        if (context == null || TextUtils.isEmpty(path)) {
            return null;
        }
        String assetPath = path.startsWith("/") ? path.substring(1) : path;
        try {
            return readText(context.getAssets().open(assetPath));
        } catch (IOException e) {
            return null;
        }
    }

    private static String readText(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}

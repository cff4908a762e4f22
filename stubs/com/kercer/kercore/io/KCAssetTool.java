// Stand-in for kercore's KCAssetTool: copies a directory of the app's assets to the file system.
package com.kercer.kercore.io;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class KCAssetTool {
    private final AssetManager mAssets;

    public KCAssetTool(Context context) {
        mAssets = context.getAssets();
    }

    /**
     * Copies the asset directory assetDir (recursively) into destDir, replacing existing files.
     */
    public void copyDir(String assetDir, String destDir) throws IOException {
        String[] names = mAssets.list(assetDir);
        File dest = new File(destDir);
        if (!dest.exists() && !dest.mkdirs()) {
            throw new IOException("cannot create " + destDir);
        }
        if (names == null) {
            return;
        }
        for (String name : names) {
            String assetPath = assetDir.isEmpty() ? name : assetDir + "/" + name;
            String[] children = mAssets.list(assetPath);
            File target = new File(dest, name);
            if (children != null && children.length > 0) {
                copyDir(assetPath, target.getAbsolutePath());
            } else {
                copyFile(assetPath, target);
            }
        }
    }

    private void copyFile(String assetPath, File target) throws IOException {
        InputStream in = mAssets.open(assetPath);
        try {
            OutputStream out = new FileOutputStream(target);
            try {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }
}

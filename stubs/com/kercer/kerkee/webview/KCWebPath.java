// Stand-in for kerkee's KCWebPath: where the web resources copied from the assets live.
package com.kercer.kerkee.webview;

import android.content.Context;

import java.io.File;

public class KCWebPath {
    private final Context mContext;

    public KCWebPath(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Root directory of the web resources (the assets' "html" directory is copied here).
     */
    public String getResRootPath() {
        return new File(mContext.getFilesDir(), "html").getAbsolutePath();
    }

    /**
     * The config file inside the resource root; it exists once the resources were copied.
     */
    public String getCfgPath() {
        return getResRootPath() + File.separator + "cfg.txt";
    }
}

/*
 * Loads each page package's app.json into a TSLConfig and applies a page's window settings to an
 * activity. Parsed configs are cached by config file path; getTSLConfigByPackage serves from the
 * cache and reads the file on a miss, while loadConfig forces a re-read of one package or, for an
 * empty name, clears the cache and re-reads every package directory. config picks the page entry,
 * falls back from the page's window to the package's window, and applyWindow turns those fields
 * into title, bar colours, background, system UI flags and keyboard mode.
 */
package com.lanrelor.mrdc.teslacore.util;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.alibaba.fastjson.JSON;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.utils.WXLogUtils;
import com.lanrelor.mrdc.teslacore.bean.TSLConfig;
import com.lanrelor.mrdc.teslacore.bean.TSLConfigPage;
import com.lanrelor.mrdc.teslacore.bean.TSLConfigWindow;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads each page package's app.json (TSLConfig) and applies a page's window settings to its
 * activity. Configs are kept, by config file path, after the first read; loadConfig reads them
 * again.
 */
public class TSLConfigUtil {
    private static final String TAG = "TSLConfigUtil";
    private static final String DEFAULT_PACKAGE = "index";
    private static final String DEFAULT_START_PAGE = "index.js";
    /**
     * Keyed by the full app.json path from TSLFileUtil, not the package name; only touched from
     * the synchronized methods and read, which they call.
     */
    private static final Map<String, TSLConfig> configs = new HashMap<>();

    /**
     * Reads the app.json of packageName again; an empty name reads every package on disk.
     */
    public static synchronized void loadConfig(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            // Clearing first drops configs of packages whose directories are gone, since only
            // directories still on disk are read back.
            configs.clear();
            File[] dirs = new File(TSLFileUtil.getTSLCodeRootPath()).listFiles();
            // listFiles gives null when the root cannot be listed; then the cache is simply left
            // empty.
            if (dirs != null) {
                for (File dir : dirs) {
                    if (dir.isDirectory()) {
                        read(dir.getName());
                    }
                }
            }
        } else {
            read(packageName);
        }
    }

    /**
     * The package's config, or null when it has no readable app.json. An empty name means the
     * "index" package.
     */
    public static synchronized TSLConfig getTSLConfigByPackage(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            // Here an empty name means the "index" package, whereas loadConfig treats it as all
            // packages.
            packageName = DEFAULT_PACKAGE;
        }
        TSLConfig config = configs.get(TSLFileUtil.getPackageConfigFilePath(packageName));
        // Failed reads are not cached, so a package with no app.json goes to disk on every lookup.
        return config != null ? config : read(packageName);
    }

    /**
     * The package's start page file name, "index.js" when its config names none.
     */
    public static String getStartPage(String packageName) {
        TSLConfig config = getTSLConfigByPackage(packageName);
        // A config with an empty start_page, or no config at all, gives "index.js".
        return config == null || TextUtils.isEmpty(config.start_page) ? DEFAULT_START_PAGE : config.start_page;
    }

    private static TSLConfig read(String packageName) {
        File file = new File(TSLFileUtil.getPackageConfigFilePath(packageName));
        // Evicting before reading means a missing, unreadable or unparsable file leaves no stale
        // config behind.
        configs.remove(file.getPath());
        if (!file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            // The buffer is sized from file.length(); read may return fewer bytes, so the loop
            // keeps reading until the buffer is full or the stream ends.
            byte[] data = new byte[(int) file.length()];
            int off = 0;
            while (off < data.length) {
                int n = in.read(data, off, data.length - off);
                if (n < 0) break;
                off += n;
            }
            // Only the off bytes actually read are decoded, so a file that shrank during the read
            // still parses what arrived.
            TSLConfig config = JSON.parseObject(new String(data, 0, off, StandardCharsets.UTF_8), TSLConfig.class);
            // A null parse result is returned without being cached.
            if (config != null) {
                configs.put(file.getPath(), config);
            }
            return config;
        } catch (IOException | RuntimeException e) {
            WXLogUtils.e(TAG, packageName + " app.json: " + e.getMessage());
            return null;
        }
    }

    /**
     * Applies the window settings of page pageName (a file name such as "index.js") of
     * packageName: the page's orientation and hardware acceleration, and its window (or else the
     * package's window): title, navigation bar colours, background, keyboard mode and drawing
     * under the status bar.
     */
    public static void config(Activity activity, String packageName, String pageName, WXSDKInstance instance) {
        TSLConfig config = getTSLConfigByPackage(packageName);
        if (config == null) {
            // Without a config the activity keeps its current window settings.
            return;
        }
        TSLConfigPage page = findPage(config, pageName);
        Window window = activity.getWindow();
        if (page != null) {
            // A missing or unknown orientation maps to UNSPECIFIED, leaving the choice to the
            // system.
            activity.setRequestedOrientation(orientation(page.screenOrientation));
            if (page.hardwareAccelerated) {
                window.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                        WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
            }
        }
        // A page's window replaces the package window as a whole; fields it leaves empty are not
        // taken from the package window.
        TSLConfigWindow windowConfig = page != null && page.window != null ? page.window : config.window;
        if (windowConfig != null) {
            applyWindow(activity, windowConfig);
        }
    }

    private static TSLConfigPage findPage(TSLConfig config, String pageName) {
        // Page entries come only from the android section; with no section, page map or page name,
        // only package-level window settings apply.
        if (config.android == null || config.android.page == null || pageName == null) {
            return null;
        }
        TSLConfigPage page = config.android.page.get(pageName);
        // Tries the exact name first, then without ".js": "index.js" matches a key "index.js", or
        // else "index".
        if (page == null && pageName.endsWith(".js")) {
            page = config.android.page.get(pageName.substring(0, pageName.length() - 3));
        }
        return page;
    }

    private static void applyWindow(Activity activity, TSLConfigWindow config) {
        Window window = activity.getWindow();
        // An empty title leaves the activity's current title.
        if (!TextUtils.isEmpty(config.navigationBarTitleText)) {
            activity.setTitle(config.navigationBarTitleText);
        }
        Integer barColor = color(config.navigationBarBackgroundColor);
        if (barColor != null) {
            // Only an AppCompat support action bar is recoloured; other activities get just the
            // status bar colour.
            if (activity instanceof AppCompatActivity) {
                ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
                if (actionBar != null) {
                    actionBar.setBackgroundDrawable(new ColorDrawable(barColor));
                }
            }
            // setStatusBarColor exists from API 21 on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.setStatusBarColor(barColor);
            }
        }
        Integer background = color(config.backgroundColor);
        if (background != null) {
            window.getDecorView().setBackgroundColor(background);
        }
        // Starting from the current flags keeps unrelated visibility bits; showContentInSystemUI
        // false adds nothing and clears nothing.
        int uiFlags = window.getDecorView().getSystemUiVisibility();
        if (config.showContentInSystemUI) {
            uiFlags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        }
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists from API 23; any other text style leaves the
        // current bit as it was.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // "black" text on the bar needs the light status bar style.
            if ("black".equals(config.navigationBarTextStyle)) {
                uiFlags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else if ("white".equals(config.navigationBarTextStyle)) {
                uiFlags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
        }
        window.getDecorView().setSystemUiVisibility(uiFlags);
        if (!TextUtils.isEmpty(config.softInputMode)) {
            window.setSoftInputMode(softInputMode(config.softInputMode));
        }
    }

    private static Integer color(String value) {
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        try {
            // parseColor takes forms such as #RRGGBB, #AARRGGBB and some colour names; anything
            // else throws, is logged and counts as no colour.
            return Color.parseColor(value);
        } catch (IllegalArgumentException e) {
            WXLogUtils.w(TAG, "bad color " + value);
            return null;
        }
    }

    private static int orientation(String value) {
        if ("landscape".equals(value)) return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        // "auto" and "sensor" are synonyms: both let the sensor choose the orientation.
        if ("auto".equals(value) || "sensor".equals(value)) return ActivityInfo.SCREEN_ORIENTATION_SENSOR;
        if ("portrait".equals(value)) return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        return ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    }

    /**
     * Turns "adjustResize|stateHidden" (Android's windowSoftInputMode names) into window flags.
     */
    static int softInputMode(String value) {
        // Starting at 0 means a value with no known part yields the unspecified state and
        // unspecified adjust mode.
        int mode = 0;
        // Example: "adjustResize | stateHidden" splits on the bar, trims to "adjustResize" and
        // "stateHidden", and ORs SOFT_INPUT_ADJUST_RESIZE with SOFT_INPUT_STATE_HIDDEN.
        for (String part : value.split("\\|")) {
            switch (part.trim()) {
                case "stateUnchanged": mode |= WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED; break;
                case "stateHidden": mode |= WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN; break;
                case "stateAlwaysHidden": mode |= WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN; break;
                case "stateVisible": mode |= WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE; break;
                // State values share one masked field, as do adjust values, so a string should
                // name at most one of each; two of the same kind OR into a different mode.
                case "stateAlwaysVisible": mode |= WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE; break;
                case "adjustResize": mode |= WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE; break;
                case "adjustPan": mode |= WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN; break;
                case "adjustNothing": mode |= WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING; break;
                // Unknown parts, including misspelled names, add nothing.
                default: break;
            }
        }
        return mode;
    }
}

package com.lanrelor.mrdc.teslacore.util;

import android.content.Context;
import android.text.TextUtils;

import com.lanrelor.mrdc.teslacore.TeslaManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Where the app keeps its files, and small file helpers. All directory paths end with "/".
 * <p>
 * Page packages live under getTSLCodeRootPath(), one directory per package: getPackageDir(pkg)
 * holds the package zip (index.zip), its unpacked pages and its app.json.
 */
public class TSLFileUtil {
    private static final String CODE_DIR = "tsl_code";
    private static final String FILE_DIR = "tsl_file";
    private static final String CACHE_DIR = "tsl_cache";

    private static String dir(File parent, String name) {
        File dir = new File(parent, name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath() + File.separator;
    }

    private static Context context() {
        return TeslaManager.getContext();
    }

    /**
     * Root of all page packages.
     */
    public static String getTSLCodeRootPath() {
        return dir(context().getFilesDir(), CODE_DIR);
    }

    /**
     * Root of the files pages save (saveFile of the file module).
     */
    public static String getFileRootPath() {
        return dir(context().getFilesDir(), FILE_DIR);
    }

    /**
     * Root of downloads and recordings.
     */
    public static String getCacheRootPath() {
        return dir(context().getCacheDir(), CACHE_DIR);
    }

    public static String getPackageDir(String packageName) {
        return dir(new File(getTSLCodeRootPath()), packageName);
    }

    public static String getPackageZipFielPath(String packageName) {
        return getPackageDir(packageName) + "index.zip";
    }

    public static String getPackagePatchFilePath(String packageName) {
        return getPackageDir(packageName) + "index.patch";
    }

    public static String getPackageConfigFilePath(String packageName) {
        return getPackageDir(packageName) + "app.json";
    }

    /**
     * Copies file into dirPath under fileName. Returns the new file's path, or null when it
     * cannot be copied.
     */
    public static String saveFile(File file, String dirPath, String fileName) {
        File dir = new File(dirPath);
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        File target = new File(dir, fileName);
        if (target.getAbsolutePath().equals(file.getAbsolutePath())) {
            return target.getAbsolutePath();
        }
        try (InputStream in = new FileInputStream(file)) {
            copy(in, target);
            return target.getAbsolutePath();
        } catch (IOException e) {
            target.delete();
            return null;
        }
    }

    /**
     * Hex digest of the file's content with the named algorithm, e.g. "md5" or "sha1".
     */
    public static String getFileDigestStr(File file, String algorithm) throws Exception {
        MessageDigest digest = MessageDigest.getInstance(algorithm);
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                digest.update(buffer, 0, n);
            }
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : digest.digest()) {
            sb.append(String.format("%02x", b & 0xFF));
        }
        return sb.toString();
    }

    /**
     * Deletes a file, or a directory with everything in it.
     */
    public static boolean deleteFile(File file) {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteFile(child);
                }
            }
        }
        return file.delete();
    }

    /**
     * True when path names an existing file on this device (not a url).
     */
    public static boolean isLocalFile(String path) {
        return !TextUtils.isEmpty(path) && !path.startsWith("http") && new File(path).isFile();
    }

    /**
     * The last segment of a path or url, without query or fragment: ".../dist/index/a.js?x=1"
     * gives "a.js".
     */
    public static String getFileNameByPath(String path) {
        if (path == null) {
            return "";
        }
        int end = path.length();
        int query = path.indexOf('?');
        if (query >= 0) end = query;
        int fragment = path.indexOf('#');
        if (fragment >= 0 && fragment < end) end = fragment;
        String clean = path.substring(0, end);
        return clean.substring(clean.lastIndexOf('/') + 1);
    }

    /**
     * The text of an asset, or null when it cannot be read.
     */
    public static String loadAsset(String name, Context context) {
        try (InputStream in = context.getAssets().open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Copies the bundled zip asset assetName to the package's zip path and returns that path.
     */
    public static String copyZipFileFromAssetsDataToContext(Context context, String packageName, String assetName) throws IOException {
        String zipPath = getPackageZipFielPath(packageName);
        try (InputStream in = context.getAssets().open(assetName)) {
            copy(in, new File(zipPath));
        }
        return zipPath;
    }

    private static void copy(InputStream in, File target) throws IOException {
        try (OutputStream out = new FileOutputStream(target)) {
            copy(in, out);
        }
    }

    /**
     * Writes everything the stream holds to out; neither stream is closed.
     */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
    }
}

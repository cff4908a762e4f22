package com.lanrelor.mrdc.teslacore.util.zip;

import com.lanrelor.mrdc.teslacore.util.TSLFileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Unpacks zip archives, on the calling thread, reporting start, per-entry progress and the end or
 * the error to an IArchiverListener.
 */
public class ArchiverManager {
    private static final ArchiverManager instance = new ArchiverManager();

    private ArchiverManager() {
    }

    public static ArchiverManager getInstance() {
        return instance;
    }

    /**
     * Unpacks the zip at srcFile into destDir, replacing files of the same name. The app's
     * archives have no password; java.util.zip reports an encrypted one as an error.
     */
    public void doUnArchiver(String srcFile, String destDir, String password, IArchiverListener listener) {
        listener.onStartArchiver();
        try (ZipFile zip = new ZipFile(srcFile)) {
            File dest = new File(destDir);
            int total = zip.size();
            int current = 0;
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File target = new File(dest, entry.getName());
                if (entry.isDirectory()) {
                    target.mkdirs();
                } else {
                    target.getParentFile().mkdirs();
                    try (InputStream in = zip.getInputStream(entry);
                         OutputStream out = new FileOutputStream(target)) {
                        TSLFileUtil.copy(in, out);
                    }
                }
                listener.onProgressArchiver(++current, total);
            }
        } catch (IOException e) {
            listener.onArchiverError(srcFile + " " + e.getMessage());
            return;
        }
        listener.onEndArchiver();
    }
}

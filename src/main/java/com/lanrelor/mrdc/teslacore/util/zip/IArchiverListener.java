/*
 * Callbacks for an archive job's start, end, progress as current against total, and error message.
 */
package com.lanrelor.mrdc.teslacore.util.zip;

public interface IArchiverListener {
    void onStartArchiver();
    void onEndArchiver();
    void onProgressArchiver(int currentProgress, int totalSize);
    void onArchiverError(String message);
}

/*
 * Declares file-system operations mostly in pairs: an asynchronous form that reports through a
 * bridge callback and a Sync form that returns a String. Every method takes a Context and names
 * its target as a java.io.File.
 */
package com.lanrelor.mrdc.teslacore.module.adapter;

import android.content.Context;

import com.lanrelor.teslah5nativebrigelib.TSLCallAdapterInterface;

import java.io.File;

public interface TSLFileSystemManagerInterface {
    void mkdir(Context context, File dirPath, TSLCallAdapterInterface tslCallAdapterInterface);

    String mkdirSync(Context context, File dirPath);

    String readFileSync(Context context, File filePath);

    /**
     * Unlike the other callback forms, this signature also returns a String, so a result can come
     * back both directly and through the callback.
     */
    String readFile(Context context, File filePath, TSLCallAdapterInterface tslCallAdapterInterface);

    void writeFile(Context context, File file, TSLCallAdapterInterface tslCallAdapterInterface);

    String writeFileSync(Context context, File file);

    void readdir(Context context, File path, TSLCallAdapterInterface tslCallAdapterInterface);

    String readdirSync(Context context, File path);

    void rename(Context context, File file, TSLCallAdapterInterface tslCallAdapterInterface);

    void rmdir(Context context, File file, TSLCallAdapterInterface tslCallAdapterInterface);

    String rmdirSync(Context context, File file);

    String renameSync(Context context, File file);
}

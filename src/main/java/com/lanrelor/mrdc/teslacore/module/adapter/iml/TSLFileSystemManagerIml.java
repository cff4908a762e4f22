/*
 * Reads text files for the bridge. readFile reads a file line by line, returns the text and, if a
 * callback is given, sends the same text to it; readFileSync calls readFile with no callback and
 * only returns the result.
 */
package com.lanrelor.mrdc.teslacore.module.adapter.iml;

import android.content.Context;

import com.lanrelor.mrdc.teslacore.module.adapter.TSLFileSystemManagerInterface;
import com.lanrelor.teslah5nativebrigelib.TSLCallAdapterInterface;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class TSLFileSystemManagerIml implements TSLFileSystemManagerInterface {
    /**
     * Every line read gets "\n" appended, so the text always ends with a newline and "\r\n" line
     * endings come back as "\n". An empty file gives "". Any failure returns null and sends
     * "readFile:fail " plus the message to a non-null callback.
     */
    @Override
    public String readFile(Context context, File file, TSLCallAdapterInterface tslCallAdapterInterface) {
        StringBuilder sb = new StringBuilder();
        try {
            // FileReader decodes the bytes with the platform's default charset.
            BufferedReader br = new BufferedReader(new FileReader(file));
            String tempStr;
            while ((tempStr = br.readLine()) != null) {
                sb.append(tempStr + "\n");
            }
            br.close();
            String text = sb.toString();
            if (tslCallAdapterInterface != null) {
                tslCallAdapterInterface.success(text);
            }
            return text;
        } catch (FileNotFoundException fileNotFoundException) {
            if (tslCallAdapterInterface != null) {
                tslCallAdapterInterface.error("readFile:fail " + fileNotFoundException.getMessage());
            }
            return null;
        } catch (IOException e) {
            if (tslCallAdapterInterface != null) {
                tslCallAdapterInterface.error("readFile:fail " + e.getMessage());
            }
            return null;
        }

    }

    @Override
    public String readFileSync(Context context, File file) {
        // With a null callback, readFile only returns the text, or null on failure.
        return readFile(null, file, null);
    }

    @Override
    public void mkdir(Context context, File file, TSLCallAdapterInterface tslCallAdapterInterface) {

    }

    @Override
    public String mkdirSync(Context context, File file) {
        return null;
    }

    @Override
    public void readdir(Context context, File file, TSLCallAdapterInterface tslCallAdapterInterface) {

    }

    @Override
    public String readdirSync(Context context, File file) {
        return null;
    }

    @Override
    public void writeFile(Context context, File file, TSLCallAdapterInterface tslCallAdapterInterface) {

    }

    @Override
    public String writeFileSync(Context context, File file) {
        return null;
    }

    @Override
    public void rmdir(Context context, File file, TSLCallAdapterInterface tslCallAdapterInterface) {

    }

    @Override
    public String rmdirSync(Context context, File file) {
        return null;
    }

    @Override
    public void rename(Context context, File file, TSLCallAdapterInterface tslCallAdapterInterface) {

    }

    @Override
    public String renameSync(Context context, File file) {
        return null;
    }
}

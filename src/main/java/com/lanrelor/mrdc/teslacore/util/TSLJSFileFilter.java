/*
 * Accepts only file names ending in .js, for listing script files in a directory; the match is
 * case-sensitive, so a name ending in .JS is rejected.
 */
package com.lanrelor.mrdc.teslacore.util;

import java.io.File;
import java.io.FilenameFilter;

/**
 * 针对打开的App目录获取指定类型的文件
 */
public class TSLJSFileFilter implements FilenameFilter {


    @Override
    public boolean accept(File dir, String name) {
        if (name != null
                && name.endsWith(".js")) { //筛选所有js文件
            return true;
        }
        return false;
    }

}

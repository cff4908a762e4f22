/*
 * Opens or creates a WCDB database by name with an optional password; creation and upgrade hooks
 * do nothing, so pages build their own tables.
 */
package com.lanrelor.mrdc.teslacore.tesladb;

import android.content.Context;

import com.tencent.wcdb.DatabaseErrorHandler;
import com.tencent.wcdb.database.SQLiteDatabase;
import com.tencent.wcdb.database.SQLiteOpenHelper;

/**
 * 数据库打开帮助类：按名称打开（或新建）一个数据库，表由页面用execSQL自行建立
 */
public class WCDBHelper extends SQLiteOpenHelper {

    /**
     * Resolved once from the name, so DatabaseManager can tell helpers for the same file apart
     * from others.
     */
    private final String databasePath;

    /**
     * @param version 数据库版本，小于1时按1处理（调用方传0，而打开帮助类只接受1及以上）
     */
    public WCDBHelper(Context context, String name, byte[] password, SQLiteDatabase.CursorFactory factory,
                      int version, DatabaseErrorHandler errorHandler) {
        // The version is clamped to at least 1, so 0 becomes 1 and 3 stays 3; since onUpgrade does
        // nothing, raising the version changes no tables.
        super(context, name, password, factory, Math.max(version, 1), errorHandler);
        databasePath = context.getDatabasePath(name).getAbsolutePath();
    }

    /**
     * @return 数据库文件的绝对路径，同一文件即同一数据库
     */
    public String getDatabasePath() {
        return databasePath;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // 表结构由页面通过execSQL建立
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // 版本固定，无需升级
    }
}

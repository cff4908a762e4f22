/*
 * Keeps one manager per database file path, created on the first request, and hands out the
 * readable and writable databases of the helper it was first created with. getInstance is
 * synchronized so that concurrent callers share one map entry.
 */
package com.lanrelor.mrdc.teslacore.tesladb;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.HashMap;
import java.util.Map;

/**
 * 数据库管理类：每个数据库（按名称所在的文件）对应一个实例，同一数据库的后续调用复用首次打开的帮助类
 */
public class DatabaseManager {

    /**
     * Keyed by absolute file path; entries are only ever added, so they last as long as the class.
     */
    private static final Map<String, DatabaseManager> managers = new HashMap<>();

    private final WCDBHelper helper;

    private DatabaseManager(WCDBHelper helper) {
        this.helper = helper;
    }

    /**
     * @param helper 数据库帮助类，其名称决定返回哪个实例
     * @return 该名称的数据库管理实例
     */
    public static synchronized DatabaseManager getInstance(WCDBHelper helper) {
        // A later helper for the same path is not kept, so its settings, such as its password, are
        // ignored in favour of the first helper's.
        String path = helper.getDatabasePath();
        DatabaseManager manager = managers.get(path);
        if (manager == null) {
            manager = new DatabaseManager(helper);
            managers.put(path, manager);
        }
        return manager;
    }

    public SQLiteDatabase getReadableDatabase() {
        return helper.getReadableDatabase();
    }

    public SQLiteDatabase getWritableDatabase() {
        return helper.getWritableDatabase();
    }
}

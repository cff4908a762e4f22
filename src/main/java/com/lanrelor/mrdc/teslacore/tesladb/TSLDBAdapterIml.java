/*
 * Runs SQL against a named, password-protected WCDB database opened through DatabaseManager and
 * WCDBHelper, and reports outcomes through a DBCallbackInterface. Both methods build a helper
 * whose corruption handler sends "db is broken" to the callback's onFail. They then get a database
 * handle and wrap the statement in a transaction that is marked successful only after the
 * statement finishes. execSQL reports a fixed success message, while rawQuery turns every row into
 * a JSON object keyed by column name and returns the rows as a JSON array string.
 */
package com.lanrelor.mrdc.teslacore.tesladb;

import android.content.Context;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.DatabaseErrorHandler;
import com.tencent.wcdb.SQLException;
import com.tencent.wcdb.database.SQLiteDatabase;
import com.lanrelor.mrdc.teslacore.module.adapter.iml.TSLAdapterIml;

/**
 * 数据库操作适配器实现类
 */
public class TSLDBAdapterIml extends TSLAdapterIml implements TSLDBAdapterInterface {

    /**
     * 执行SQL
     *
     * @param context       上下文
     * @param dbName        数据库名称
     * @param password      数据库密码
     * @param sql           SQL语句
     * @param bindArgs      预编译参数
     * @param callBack      回调接口
     */
    @Override
    public void execSQL(Context context, String dbName, byte[] password, String sql, Object[] bindArgs, DBCallbackInterface callBack) {

        DatabaseManager databaseManager = DatabaseManager.getInstance(new WCDBHelper(context, dbName, password, null, 0, new DatabaseErrorHandler() {
            @Override
            public void onCorruption(SQLiteDatabase dbObj) {
                if (callBack != null)
                    callBack.onFail("db is broken");
            }
        }));


        SQLiteDatabase db = databaseManager.getReadableDatabase();
        db.beginTransaction();
        try {
            // An empty bindArgs array runs the statement without bindings; otherwise the values
            // fill the ? placeholders in order.
            if (bindArgs.length == 0) {
                db.execSQL(sql);
            } else {
                db.execSQL(sql, bindArgs);
            }
            // The success mark is set only after the statement returns; if execSQL throws, the
            // mark is skipped, so endTransaction in finally rolls back instead of committing.
            db.setTransactionSuccessful();
            if (callBack != null)
                callBack.onSuccess("执行成功");
        } catch (SQLException e) {
            e.printStackTrace();
            if (callBack != null)
                callBack.onFail(e.getMessage());
        } finally {
            db.endTransaction();
        }

    }

    /**
     * 查询SQL
     *
     * @param context       上下文
     * @param dbName        数据库名称
     * @param password      数据库密码
     * @param sql           SQL语句
     * @param selectionArgs 预编译参数
     * @param callBack      回调接口
     */
    @Override
    public void rawQuery(Context context, String dbName, byte[] password, String sql, String[] selectionArgs, DBCallbackInterface callBack) {

        DatabaseManager databaseManager = DatabaseManager.getInstance(new WCDBHelper(context, dbName, password, null, 0, new DatabaseErrorHandler() {
            @Override
            public void onCorruption(SQLiteDatabase dbObj) {
                if (callBack != null)
                    callBack.onFail("db is broken");
            }
        }));

        SQLiteDatabase db = databaseManager.getWritableDatabase();
        db.beginTransaction();
        Cursor c = null;
        try {
            // An empty selectionArgs array is passed as null, so queries without placeholders
            // still run.
            c = db.rawQuery(sql, selectionArgs.length == 0 ? null : selectionArgs);
            JSONArray array = new JSONArray();
            while (c.moveToNext()) {
                JSONObject jsonObject = new JSONObject();
                for (int i = 0; i < c.getColumnCount(); i++) {
                    // Every column is read as a string, so a row (id=1, name=a) becomes
                    // {"id":"1","name":"a"}; a repeated column name overwrites the earlier value
                    // in the same object.
                    jsonObject.put(c.getColumnName(i), c.getString(i));
                }
                array.add(jsonObject);
            }
            db.setTransactionSuccessful();
            if (callBack != null)
                callBack.onSuccess(array.toJSONString());
        } catch (SQLException e) {
            if (callBack != null)
                callBack.onFail(e.getMessage());
        } finally {
            // The cursor is closed before the transaction ends, and only if rawQuery returned one.
            if (c != null)
                c.close();
            db.endTransaction();
        }
    }
}

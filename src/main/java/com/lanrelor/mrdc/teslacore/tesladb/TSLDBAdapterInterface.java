/*
 * Contract for database adapters: execSQL runs a statement with bound arguments, rawQuery returns
 * rows, and both report through DBCallbackInterface.
 */
package com.lanrelor.mrdc.teslacore.tesladb;

import android.content.Context;

/**
 * 数据库操作适配器接口
 */
public interface TSLDBAdapterInterface {
    public void execSQL(Context context, String dbName, byte[] password, String sql, Object[] bindArgs, DBCallbackInterface callBack);

    public void rawQuery(Context context, String dbName, byte[] password, String sql, String[] selectionArgs, DBCallbackInterface callBack);
}

/*
 * Exposes database calls to Weex JavaScript. Each method reads dbname, password, sql and an
 * argument array from the JSON parameter, then runs the adapter call on a new background thread.
 * The adapter comes from TSLDBModuleManager, so replacing it there changes how both methods
 * behave. Results go back through a TSLModuleAdapterCallBack that wraps the success, failure and
 * complete callbacks. A missing sql fails at once, without starting a thread.
 */
package com.lanrelor.mrdc.teslacore.tesladb;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.lanrelor.mrdc.teslacore.module.TSLModuleAdapterCallBack;

import java.util.HashMap;

/**
 * TSL数据库模块
 */

public class TSLDBModule extends WXModule {

    /**
     * 执行SQL
     *
     * @param jsonObject 参数
     * @param success    成功回调
     * @param failure    失败回调
     * @param complete   完成回调
     */
    @JSMethod(uiThread = false)
    public void execSQL(final JSONObject jsonObject, JSCallback success, JSCallback failure, JSCallback complete) {
        String name;
        // A missing dbname falls back to default_db, so all calls without a name use that same
        // database name.
        if (jsonObject.getString("dbname") == null) {
            name = "default_db";
        } else {
            name = jsonObject.getString("dbname");//数据库名称
        }
        String password;
        // A missing password defaults to an empty string, which is later turned into the byte
        // array given to the adapter.
        if (jsonObject.getString("password") == null) {
            password = "";
        } else {
            password = jsonObject.getString("password");//数据库密码
        }


        TSLModuleAdapterCallBack callBack = new TSLModuleAdapterCallBack(success, failure, complete);
        if (jsonObject.getString("sql") == null) {
            callBack.error("execSQL:fail sql is null");
        } else {
            //主线程
            final String sql = jsonObject.getString("sql");
            // Absent bindArgs becomes an empty array, which the adapter runs without bindings;
            // values keep their parsed JSON types, so [1, "a"] gives an Integer and a String.
            final Object[] bindArgs = (jsonObject.getJSONArray("bindArgs") == null ? new JSONArray() : jsonObject.getJSONArray("bindArgs")).toArray(new Object[0]);
            // name and password are assigned in branches, so they are copied into final locals
            // that the anonymous Runnable can capture.
            final String finalName = name;
            final String finalPassword = password;
            //异步线程
            new Thread(new Runnable() {
                @Override
                public void run() {
                    TSLDBModuleManager.getInstance().getTSLDBAdapterInterface().execSQL(mWXSDKInstance.getContext(), finalName, finalPassword.getBytes(), sql, bindArgs, new DBCallbackInterface() {
                        @Override
                        public void onSuccess(String data) {

                            // The adapter's message is prefixed, giving for example execSQL:ok
                            // followed by the adapter's success text.
                            callBack.success("execSQL:ok " + data);
                        }

                        @Override
                        public void onFail(String data) {
                            callBack.error("execSQL:fail " + data);
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * 查询SQL
     *
     * @param jsonObject 参数
     * @param success    成功回调
     * @param failure    失败回调
     * @param complete   完成回调
     */
    @JSMethod(uiThread = false)
    public void rawQuery(final JSONObject jsonObject, JSCallback success, JSCallback failure, JSCallback complete) {
        String name;
        if (jsonObject.getString("dbname") == null) {
            name = "default_db";
        } else {
            name = jsonObject.getString("dbname");//数据库名称
        }
        String password;
        if (jsonObject.getString("password") == null) {
            password = "";
        } else {
            password = jsonObject.getString("password");//数据库密码
        }


        final TSLModuleAdapterCallBack callBack = new TSLModuleAdapterCallBack(success, failure, complete);
        if (jsonObject.getString("sql") == null) {
            callBack.error("rawQuery:fail sql is null");
        } else {
            //主线程
            final String sql = jsonObject.getString("sql");
            // The arguments are converted to strings through toJavaList, so [1, "a"] becomes {"1",
            // "a"}; absent arguments give an empty array, which the adapter passes on as null.
            final String[] selectionArgs = (jsonObject.getJSONArray("selectionArgs") == null ? new JSONArray() : jsonObject.getJSONArray("selectionArgs")).toJavaList(String.class).toArray(new String[0]);
            final String finalName = name;
            final String finalPassword = password;
            //异步线程
            new Thread(new Runnable() {
                @Override
                public void run() {
                    TSLDBModuleManager.getInstance().getTSLDBAdapterInterface().rawQuery(mWXSDKInstance.getContext(), finalName, finalPassword.getBytes(), sql, selectionArgs, new DBCallbackInterface() {
                        @Override
                        public void onSuccess(String data) {
                            // The adapter's JSON array string is parsed back into objects, so
                            // JavaScript receives data as an array of row objects next to errMsg
                            // ok rather than as raw text.
                            HashMap result = new HashMap<>();

                            result.put("errMsg", "ok");
                            result.put("data", JSON.parseArray(data));

                            callBack.success(result);
                        }

                        @Override
                        public void onFail(String data) {
                            callBack.error("rawQuery:fail " + data);
                        }
                    });
                }
            }).start();
        }
    }
}

/*
 * Result callback for database calls; each path delivers a single message string.
 */
package com.lanrelor.mrdc.teslacore.tesladb;

/**
 * DB回调接口
 */
public interface DBCallbackInterface {
    public void onSuccess(String result);

    public void onFail(String result);
}

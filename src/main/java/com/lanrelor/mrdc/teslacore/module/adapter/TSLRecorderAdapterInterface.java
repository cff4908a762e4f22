/*
 * Declares a start and stop recording pair, each taking a Context and reporting through a bridge
 * callback.
 */
package com.lanrelor.mrdc.teslacore.module.adapter;

import android.content.Context;

import com.lanrelor.teslah5nativebrigelib.TSLCallAdapterInterface;

public interface TSLRecorderAdapterInterface {
    void startRecord(Context context, TSLCallAdapterInterface tslCallAdapterInterface);

    void stopRecord(Context context, TSLCallAdapterInterface tslCallAdapterInterface);
}

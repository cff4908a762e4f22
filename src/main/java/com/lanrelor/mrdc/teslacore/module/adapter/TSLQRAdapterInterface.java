/*
 * Declares two scanning calls, one taking only a Context and one decoding from a given url string,
 * both reporting through a bridge callback.
 */
package com.lanrelor.mrdc.teslacore.module.adapter;

import android.content.Context;

import com.lanrelor.teslah5nativebrigelib.TSLCallAdapterInterface;

public interface TSLQRAdapterInterface {
    void scanCode(Context context, TSLCallAdapterInterface tslCallAdapterInterface);

    void decScan(Context context, String url, TSLCallAdapterInterface tslCallAdapterInterface);
}

/*
 * Declares one payment call that takes an order string and reports its outcome through a bridge
 * callback.
 */
package com.lanrelor.mrdc.teslacore.module.adapter;

import android.content.Context;

import com.lanrelor.teslah5nativebrigelib.TSLCallAdapterInterface;

public interface TSLAlipayAdapterInterface {

    void aliPay(Context context, String orderInfo, TSLCallAdapterInterface tslCallAdapterInterface);

}

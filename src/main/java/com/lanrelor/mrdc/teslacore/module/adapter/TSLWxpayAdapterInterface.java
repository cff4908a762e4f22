/*
 * Declares one payment call that takes a JSON object and reports back through a bridge callback.
 */
package com.lanrelor.mrdc.teslacore.module.adapter;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.lanrelor.teslah5nativebrigelib.TSLCallAdapterInterface;

public interface TSLWxpayAdapterInterface {
    void wxPay(Context context, JSONObject wxResult, TSLCallAdapterInterface tslCallAdapterInterface);
}

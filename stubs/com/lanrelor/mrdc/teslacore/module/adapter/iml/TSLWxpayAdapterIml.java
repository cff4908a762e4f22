// Stand-in for the WeChat Pay payment adapter: the payment service is not rebuilt, so every
// order is answered as unpaid through the callback's failure path.
package com.lanrelor.mrdc.teslacore.module.adapter.iml;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.lanrelor.mrdc.teslacore.module.adapter.TSLWxpayAdapterInterface;
import com.lanrelor.teslah5nativebrigelib.TSLCallAdapterInterface;

import java.util.HashMap;
import java.util.Map;

public class TSLWxpayAdapterIml implements TSLWxpayAdapterInterface {

    @Override
    public void wxPay(Context context, JSONObject wxResult, TSLCallAdapterInterface tslCallAdapterInterface) {
        Map<String, Object> res = new HashMap<>();
        res.put("errMsg", "wxPay:fail payment is not available");
        tslCallAdapterInterface.error(res);
    }
}

// Stand-in for the Alipay payment adapter: the payment service is not rebuilt, so every order
// is answered as unpaid through the callback's failure path.
package com.lanrelor.mrdc.teslacore.module.adapter.iml;

import android.content.Context;

import com.lanrelor.mrdc.teslacore.module.adapter.TSLAlipayAdapterInterface;
import com.lanrelor.teslah5nativebrigelib.TSLCallAdapterInterface;

import java.util.HashMap;
import java.util.Map;

public class TSLAlipayAdapterIml implements TSLAlipayAdapterInterface {

    @Override
    public void aliPay(Context context, String orderInfo, TSLCallAdapterInterface tslCallAdapterInterface) {
        Map<String, Object> res = new HashMap<>();
        res.put("errMsg", "aliPay:fail payment is not available");
        tslCallAdapterInterface.error(res);
    }
}

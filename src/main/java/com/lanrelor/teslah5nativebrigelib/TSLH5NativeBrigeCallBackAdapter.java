/*
 * Routes a native call's outcome to up to three page callbacks: success or error, always followed
 * by complete. Instances are created empty and filled in by the bridge's argument parsing before
 * the target method runs.
 */
package com.lanrelor.teslah5nativebrigelib;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

public class TSLH5NativeBrigeCallBackAdapter implements TSLCallAdapterInterface {

    /**
     * Public and possibly null; initCallBack sets only the callbacks the page supplied.
     */
    public TSLH5NativeBrigeCallBack successCallBack;
    public TSLH5NativeBrigeCallBack errorCallBack;
    public TSLH5NativeBrigeCallBack completeCallBack;

    public TSLH5NativeBrigeCallBackAdapter() {
    }

    public TSLH5NativeBrigeCallBackAdapter(TSLH5NativeBrigeCallBack success, TSLH5NativeBrigeCallBack fail, TSLH5NativeBrigeCallBack complete) {
        this.successCallBack = success;
        this.errorCallBack = fail;
        this.completeCallBack = complete;
    }

    @Override
    public void success(Map<String, Object> data) {
        invokeCallBack(data, this.successCallBack, this.completeCallBack);
    }

    @Override
    public void success(String message) {
        // A plain message is wrapped as {"errMsg": message}, the same shape error(String) uses, so
        // the page reads both outcomes from one key.
        JSONObject map = new JSONObject();
        try {
            map.put(TSLH5NativeBrigeGlobal.ERRMSG, message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        invokeCallBack(map, this.successCallBack, this.completeCallBack);
    }

    @Override
    public void error(Map<String, Object> data) {
        invokeCallBack(data, this.errorCallBack, this.completeCallBack);
    }

    @Override
    public void error(String message) {
        JSONObject map = new JSONObject();
        try {
            map.put(TSLH5NativeBrigeGlobal.ERRMSG, message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        invokeCallBack(map, this.errorCallBack, this.completeCallBack);
    }

    /**
     * Runs the callbacks in the order given (the outcome callback first, then complete) and skips
     * nulls, so an adapter with nothing set does nothing.
     */
    protected void invokeCallBack(Map<String, Object> data, TSLH5NativeBrigeCallBack ... callBacks){
        for (TSLH5NativeBrigeCallBack callBack: callBacks){
            if(callBack!=null){
                callBack.invoke(data);
            }
        }
    }
}

/*
 * Base class whose protected helpers forward unchanged to static TSLModuleUtil methods for reading
 * parameters, requesting runtime permissions and delivering results. Subclasses can therefore call
 * them without naming the utility.
 */
package com.lanrelor.mrdc.teslacore.module.adapter.iml;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.lanrelor.mrdc.teslacore.bean.TSLOperationResult;
import com.lanrelor.mrdc.teslacore.util.TSLModuleUtil;
import com.lanrelor.teslah5nativebrigelib.TSLCallAdapterInterface;
import com.yanzhenjie.permission.PermissionListener;

public class TSLAdapterIml{
    /**
     * The log tag is "TSL-" followed by the simple class name, giving "TSL-TSLAdapterIml".
     */
    public static final String TAG = "TSL-" + TSLAdapterIml.class.getSimpleName();

    /**
     * Returns whatever String TSLModuleUtil.initParam derives from paramObject for paramKey; the
     * method name and callback are passed along unchanged.
     */
    protected String initParam(JSONObject paramObject, String methodName, String paramKey, TSLCallAdapterInterface callAdapterInterface){
       return TSLModuleUtil.initParam(paramObject,methodName,paramKey,callAdapterInterface);
    }

    protected void requestPermission(Context context, String[] permission, PermissionListener listener){
        TSLModuleUtil.requestPermission(context,permission,listener);
    }

    protected void invokeResult (TSLOperationResult optResult, TSLCallAdapterInterface callback){
        TSLModuleUtil.invokeResult(optResult,callback);
    }
}

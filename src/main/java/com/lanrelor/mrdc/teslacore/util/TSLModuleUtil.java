/*
 * Shared helpers for native modules called from JavaScript. initParam extracts a required option
 * and reports the failure itself when the option is missing. invokeResult routes a
 * TSLOperationResult to the success or error callback, and requestPermission asks for runtime
 * permissions through AndPermission.
 */
package com.lanrelor.mrdc.teslacore.util;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.utils.WXLogUtils;
import com.lanrelor.mrdc.teslacore.bean.TSLOperationResult;
import com.lanrelor.teslah5nativebrigelib.TSLCallAdapterInterface;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;

import java.util.HashMap;

public class TSLModuleUtil {

    /**
     * Returns the option as a string, or null after the error callback has already run, so callers
     * only need to stop on null. For example, methodName open and paramKey url with no url entry
     * send errMsg "open:fail missing parameter url".
     */
    public static String initParam(JSONObject paramObject, String methodName, String paramKey, TSLCallAdapterInterface callAdapterInterface){
        String value = null;
        HashMap map = new HashMap<String,String>();
        if (paramObject == null){
            map.put("errMsg",methodName+":fail options is null");
            TSLModuleUtil.invokeResult(new TSLOperationResult(false,map),callAdapterInterface);
        }else {
            WXLogUtils.w("TSLModuleUtil",paramObject.toJSONString());
            Object object = paramObject.get(paramKey);
            // A value whose string form is empty counts as missing, the same as an absent key.
            if (object == null||TextUtils.isEmpty(object.toString())){
                map.put("errMsg", methodName+":fail missing parameter "+paramKey);
                TSLModuleUtil.invokeResult(new TSLOperationResult(false,map),callAdapterInterface);
            }else {
                value = object.toString();
            }
        }
        return value;
    }

    /**
     * 对结果处理后回调js
     * @param operationResult
     * @param callAdapterInterface
     */
    public static void invokeResult(TSLOperationResult operationResult,TSLCallAdapterInterface callAdapterInterface){
        // With a null callback nothing is reported in either case.
        if (operationResult.result){
            if (callAdapterInterface != null) callAdapterInterface.success(operationResult.map);
        }else {
            if (callAdapterInterface != null)  callAdapterInterface.error(operationResult.map);
        }
    }

    /**
     * Uses the fixed request code 20000, shows AndPermission's rationale dialog when the system
     * asks for one, and hands the outcome to permissionListener.
     */
    public static void requestPermission(Context context, String[] permission, PermissionListener permissionListener){
        AndPermission.with(context)
                .requestCode(20000)
                .permission(permission)
                .rationale(new RationaleListener() {
                    @Override
                    public void showRequestPermissionRationale(int i, Rationale rationale) {
                        AndPermission.rationaleDialog(context, rationale).show();
                    }
                })
                .callback(permissionListener)
                .start();
    }

}

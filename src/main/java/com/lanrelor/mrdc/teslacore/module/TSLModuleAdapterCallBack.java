package com.lanrelor.mrdc.teslacore.module;

import com.taobao.weex.bridge.JSCallback;
import com.lanrelor.teslah5nativebrigelib.TSLCallAdapterInterface;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands an adapter's result to the JS callbacks of a module call: success or fail first, then
 * complete with the same data. A String result is sent as {errMsg: message}. Null callbacks are
 * skipped.
 */
public class TSLModuleAdapterCallBack implements TSLCallAdapterInterface {
    private JSCallback success;
    private JSCallback fail;
    private JSCallback complete;

    public TSLModuleAdapterCallBack(JSCallback success, JSCallback fail, JSCallback complete) {
        this.success = success;
        this.fail = fail;
        this.complete = complete;
    }

    @Override
    public void success(Map<String, Object> data) {
        invoke(success, data);
    }

    @Override
    public void success(String message) {
        invoke(success, errMsg(message));
    }

    @Override
    public void error(Map<String, Object> data) {
        invoke(fail, data);
    }

    @Override
    public void error(String message) {
        invoke(fail, errMsg(message));
    }

    private static Map<String, Object> errMsg(String message) {
        Map<String, Object> map = new HashMap<>();
        map.put("errMsg", message);
        return map;
    }

    private void invoke(JSCallback first, Map<String, Object> data) {
        if (first != null) {
            first.invoke(data);
        }
        if (complete != null) {
            complete.invoke(data);
        }
    }
}

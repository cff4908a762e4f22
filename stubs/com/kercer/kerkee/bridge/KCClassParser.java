// Stand-in for kerkee's KCClassParser: splits a bridge call string sent by the page
// (JSON: {"clz": "ClassName", "method": "methodName", "args": {"name": value, ...}})
// into its class name, method name and arguments. Anything else gives a null class name.
package com.kercer.kerkee.bridge;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

public class KCClassParser {
    private String mJSClzName;
    private String mJSMethodName;
    private final KCArgList mArgList = new KCArgList();

    public KCClassParser(String callString) {
        JSONObject call;
        try {
            Object parsed = JSON.parse(callString);
            if (!(parsed instanceof JSONObject)) {
                return;
            }
            call = (JSONObject) parsed;
        } catch (RuntimeException e) {
            return;
        }
        String clz = call.getString("clz");
        String method = call.getString("method");
        if (clz == null || clz.isEmpty() || method == null || method.isEmpty()) {
            return;
        }
        mJSClzName = clz;
        mJSMethodName = method;
        Object args = call.get("args");
        if (args instanceof JSONObject) {
            for (Map.Entry<String, Object> entry : ((JSONObject) args).entrySet()) {
                Object value = entry.getValue();
                mArgList.addArg(new KCArg(entry.getKey(),
                        value instanceof JSONObject ? value : value == null ? null : String.valueOf(value)));
            }
        }
    }

    public String getJSClzName() {
        return mJSClzName;
    }

    public String getJSMethodName() {
        return mJSMethodName;
    }

    public KCArgList getArgList() {
        return mArgList;
    }
}

/*
 * Entry point the page calls through the injected bridge object. call splits a dotted name into
 * namespace and method, looks up the handler object registered with the manager, and finds the
 * method by reflection, preferring the asynchronous (JSONObject, adapter) form over the
 * synchronous (JSONObject) form. Callback names in the argument JSON are first turned into an
 * adapter, so every failure after the empty-name check is reported both to the debug console and
 * to the page's fail and complete callbacks. hasNativeMethod runs the same lookup without invoking
 * anything.
 */
package com.lanrelor.teslah5nativebrigelib;

import android.content.Context;
import android.os.Build;
import android.support.annotation.Keep;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import java.lang.reflect.Method;

public class TSLH5NativeBrigeJsInterface {
    String TAG = "TSLH5NativeBrige";

    private Context context;
    private WebView webView;
    private TSLH5NativeBrigeManager tslh5NativeBrigeManager;

    public TSLH5NativeBrigeJsInterface(Context context, WebView webView, TSLH5NativeBrigeManager tslh5NativeBrigeManager) {
        this.context = context;
        this.webView = webView;
        this.tslh5NativeBrigeManager = tslh5NativeBrigeManager;
    }

    /**
     * Splits at the last dot: "ns.sub.pay" gives ["ns.sub", "pay"], while "pay" gives ["", "pay"],
     * which selects the default namespace.
     */
    private String[] parseNamespace(String method) {
        int pos = method.lastIndexOf('.');
        String clazz = "";
        if (pos != -1) {
            clazz = method.substring(0, pos);
            method = method.substring(pos + 1);
        }

        return new String[]{clazz, method};
    }

    @JavascriptInterface
    @Keep
    public String call(String methodName, String argsString) {
        if (TextUtils.isEmpty(methodName)) {
            TSLH5NativeBrigeManager.printDebugInfo(context, webView, "method is null");
            return "-1";
        }
        // Missing arguments are treated as an empty JSON object so callback parsing and invocation
        // still get an object.
        if(TextUtils.isEmpty(argsString)){
            argsString = "{}";
        }
        TSLH5NativeBrigeCallBackAdapter tslh5NativeBrigeCallBackAdapter = new TSLH5NativeBrigeCallBackAdapter();
        //方法参数
        JSONObject args = null;

        // If parsing fails, args stays null, no callbacks are attached, and the target method
        // later receives null.
        try {
            args = JSON.parseObject(argsString);
            initCallBack(args, webView, tslh5NativeBrigeCallBackAdapter);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //判断是否声明命名空间
        String[] nameStr = parseNamespace(methodName);
        Object jsObject = tslh5NativeBrigeManager.getJavaScriptObject(nameStr[0]);
        if (jsObject == null) {
            TSLH5NativeBrigeManager.printDebugInfo(context, webView, "not found jsApi in nameSpace=" + nameStr[0]);
            // Reaches the page only if it supplied fail or complete callbacks.
            tslh5NativeBrigeCallBackAdapter.error(methodName + ":fail not found jsApi");
            return "-1";
        }
        Class<?> jsClass = jsObject.getClass();

        boolean use_async = true;
        Method jsMethod = null;
        // When a handler declares both forms, the two-argument form is used.
        try {
            jsMethod = jsClass.getMethod(nameStr[1], JSONObject.class, TSLH5NativeBrigeCallBackAdapter.class);
        } catch (NoSuchMethodException e) {
            try {
                jsMethod = jsClass.getMethod(nameStr[1], JSONObject.class);
                use_async = false;
            } catch (NoSuchMethodException e1) {
                e1.printStackTrace();
            }
        }
        if (jsMethod == null) {
            TSLH5NativeBrigeManager.printDebugInfo(context, webView, "not found method: " + methodName);
            tslh5NativeBrigeCallBackAdapter.error(methodName + ":fail not found method");
            return "-1";
        }

        // From API 17 the target must carry @JavascriptInterface; below that the annotation is not
        // checked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            JavascriptInterface annotation = jsMethod.getAnnotation(JavascriptInterface.class);
            if (annotation == null) {
                String err = "Method " + methodName + " is not invoked, since  it is not declared with JavascriptInterface annotation! ";
                TSLH5NativeBrigeManager.printDebugInfo(context, webView, err);
                tslh5NativeBrigeCallBackAdapter.error(methodName + ":fail not found annotation:JavascriptInterface");
                return "-1";
            }
        }
        // Lets reflection invoke public methods of handlers whose class is not public.
        jsMethod.setAccessible(true);
        Object ret = "0";
        try {
            if (use_async) {
                jsMethod.invoke(jsObject, args, tslh5NativeBrigeCallBackAdapter);
            } else {
                ret = jsMethod.invoke(jsObject, args);
            }
        } catch (Exception e) {
            e.printStackTrace();
            String err = String.format("Call failed：The parameter of \"%s\" in Java is invalid.", methodName);
            TSLH5NativeBrigeManager.printDebugInfo(context, webView, err);
            tslh5NativeBrigeCallBackAdapter.error(methodName + ":fail method invoke fail " + e.getMessage());
            return "-1";
        }

        // A void or null synchronous result becomes "null".
        return String.valueOf(ret);
    }

    @JavascriptInterface
    @Keep
    public boolean hasNativeMethod(String methodName) {
        //判断是否声明命名空间
        String[] nameStr = parseNamespace(methodName);
        Object jsObject = tslh5NativeBrigeManager.getJavaScriptObject(nameStr[0]);
        if (jsObject == null) {
            TSLH5NativeBrigeManager.printDebugInfo(context, webView, "not found jsApi in nameSpace=" + nameStr[0]);
            return false;
        }
        Class<?> jsClass = jsObject.getClass();

        Method jsMethod = null;
        try {
            jsMethod = jsClass.getMethod(nameStr[1], JSONObject.class, TSLH5NativeBrigeCallBackAdapter.class);
        } catch (NoSuchMethodException e) {
            try {
                jsMethod = jsClass.getMethod(nameStr[1], JSONObject.class);
            } catch (NoSuchMethodException e1) {
                e1.printStackTrace();
            }
        }
        if (jsMethod == null) {
            return false;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            JavascriptInterface annotation = jsMethod.getAnnotation(JavascriptInterface.class);
            return annotation != null;
        }
        return false;
    }

    /**
     * Removes the callback keys after reading them so the handler sees only its own parameters:
     * {"a":1,"success":"cb1"} attaches a success callback named cb1 and leaves {"a":1}.
     */
    private void initCallBack(JSONObject args, WebView webView, TSLH5NativeBrigeCallBackAdapter callBackAdapter) throws JSONException {
        if (args.containsKey(TSLH5NativeBrigeGlobal.CALLBACK_SUCCESS)) {
            callBackAdapter.successCallBack = new TSLSimpleH5NativeBrigeCallBack(context, webView, args.getString(TSLH5NativeBrigeGlobal.CALLBACK_SUCCESS));
            args.remove(TSLH5NativeBrigeGlobal.CALLBACK_SUCCESS);
        }
        if (args.containsKey(TSLH5NativeBrigeGlobal.CALLBACK_FAIL)) {
            callBackAdapter.errorCallBack = new TSLSimpleH5NativeBrigeCallBack(context, webView, args.getString(TSLH5NativeBrigeGlobal.CALLBACK_FAIL));
            args.remove(TSLH5NativeBrigeGlobal.CALLBACK_FAIL);
        }
        if (args.containsKey(TSLH5NativeBrigeGlobal.CALLBACK_COMPLETE)) {
            callBackAdapter.completeCallBack = new TSLSimpleH5NativeBrigeCallBack(context, webView, args.getString(TSLH5NativeBrigeGlobal.CALLBACK_COMPLETE));
            args.remove(TSLH5NativeBrigeGlobal.CALLBACK_COMPLETE);
        }
    }


}

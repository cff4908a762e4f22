/*
 * Handles page navigation requests. push and redirectTo turn a URL into a page Intent through
 * jumpActivity. pop, exit and moveToback act on the app through TSLActivityManager, and
 * getCurrentPagesSync describes the activity stack. jumpActivity rewrites the URL with the
 * instance's URI adapter, drops the query, makes sure the path ends in ".js", and starts the
 * configured load activity with the init data and the package name as extras. redirectTo also
 * finishes the calling page after the new one has been started.
 */
package com.lanrelor.mrdc.teslacore.module.adapter.iml;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.adapter.URIAdapter;
import com.taobao.weex.utils.WXLogUtils;
import com.lanrelor.mrdc.teslacore.TSLActivityManager;
import com.lanrelor.mrdc.teslacore.bean.TSLOperationResult;
import com.lanrelor.mrdc.teslacore.bean.TSLPageInfo;
import com.lanrelor.mrdc.teslacore.module.TSLModuleAdapterManager;
import com.lanrelor.mrdc.teslacore.module.adapter.TSLNavigatorAdapterInterface;
import com.lanrelor.mrdc.teslacore.ui.TSLCoreWXPageActivity;
import com.lanrelor.mrdc.teslacore.util.TSLUriUtil;
import com.lanrelor.teslah5nativebrigelib.TSLCallAdapterInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TSLNavigatorAdapterIml extends TSLAdapterIml implements TSLNavigatorAdapterInterface {

    /**
     * Opens the target page and keeps the current one below it. jumpActivity in this class ends by
     * returning true, so when it completes without throwing, the "push:ok" branch is the one
     * taken.
     */
    @Override
    public void push(WXSDKInstance mWXSDKInstance, JSONObject jsonObject, TSLCallAdapterInterface tslModuleAdapterCallBack) {
        // If initParam returns null, this method sends no reply.
        String url = initParam(jsonObject, "push", "url", tslModuleAdapterCallBack);
        if (url != null) {
            // option is optional; a missing key gives null, and that null goes to jumpActivity and
            // on to TSLUriUtil.
            JSONObject optionJson = jsonObject.getJSONObject("option");
            if (jumpActivity(mWXSDKInstance, url, optionJson)) {
                Map<String, Object> resultParams = new HashMap<>();
                resultParams.put("errMsg", "push:ok");
                invokeResult(new TSLOperationResult(true, resultParams),
                        tslModuleAdapterCallBack
                );
            } else {
                Map<String, Object> resultParams = new HashMap<>();
                resultParams.put("errMsg", "push:fail");
                invokeResult(new TSLOperationResult(true, resultParams),
                        tslModuleAdapterCallBack
                );
            }
        }
    }

    /**
     * delta defaults to 1, and only a positive value replaces it, so 0, negative numbers or a
     * missing key close just the current page. For example, {"delta":3} asks TSLActivityManager to
     * finish 3 activities.
     */
    @Override
    public void pop(Context context, JSONObject jsonObject) {
        int delta = 1;
        if (jsonObject != null) {
            WXLogUtils.i(TAG, jsonObject.toJSONString());
            Integer d = jsonObject.getInteger("delta");
            if (d != null && d > 0)
                delta = d;
        }
        if (delta == 1)
            TSLActivityManager.finishCurrentActivity();
        else
            TSLActivityManager.finishActivity(delta);
    }

    @Override
    public void redirectTo(WXSDKInstance mWXSDKInstance, JSONObject jsonObject, TSLCallAdapterInterface tslModuleAdapterCallBack) {
        String url = initParam(jsonObject, "redirectTo", "url", tslModuleAdapterCallBack);
        if (url != null) {
            JSONObject optionJson = jsonObject.getJSONObject("option");
            // The ok reply is sent before the calling page is closed. The instance's context must
            // be an Activity for the finish cast that follows.
            if (jumpActivity(mWXSDKInstance, url, optionJson)) {
                Map<String, Object> resultParams = new HashMap<>();
                resultParams.put("errMsg", "redirectTo:ok");
                invokeResult(new TSLOperationResult(true, resultParams),
                        tslModuleAdapterCallBack
                );
                // 关闭发起跳转的当前页面
                ((Activity) mWXSDKInstance.getContext()).finish();
            } else {
                Map<String, Object> resultParams = new HashMap<>();
                resultParams.put("errMsg", "redirectTo:fail");
                invokeResult(new TSLOperationResult(true, resultParams),
                        tslModuleAdapterCallBack
                );
            }
        }
    }

    @Override
    public void exit(WXSDKInstance mWXSDKInstance, JSONObject jsonObject) {
        TSLActivityManager.appExit(mWXSDKInstance.getContext());
    }

    @Override
    public void moveToback(WXSDKInstance mWXSDKInstance, JSONObject jsonObject) {
        TSLActivityManager.moveToBack(mWXSDKInstance.getContext());
    }

    /**
     * Walks the stack in the order TSLActivityManager returns it. TSLCoreWXPageActivity pages
     * report type "weex" and their mUri; every other activity reports "native" and its class name
     * relative to the application package.
     */
    @Override
    public Object getCurrentPagesSync(WXSDKInstance mWXSDKInstance) {
        List<TSLPageInfo> tslPageInfoList = new ArrayList<>();
        List<Activity> activityStack = TSLActivityManager.getActivityStack();
        for (Activity activity : activityStack) {
            TSLPageInfo tslPageInfo = new TSLPageInfo();
            if (activity instanceof TSLCoreWXPageActivity) {
                tslPageInfo.pagetype = "weex";
                // mUri must be set on each TSLCoreWXPageActivity in the stack, or toString throws
                // NullPointerException.
                tslPageInfo.route = ((TSLCoreWXPageActivity) activity).mUri.toString();
            } else {
                tslPageInfo.pagetype = "native";
                tslPageInfo.route = activity.getLocalClassName();
            }
            tslPageInfoList.add(tslPageInfo);
        }
        return tslPageInfoList;
    }

    /**
     * Example: "pages/home?id=2" is first rewritten by the instance's URI adapter. Its query,
     * merged with optionJson by TSLUriUtil, becomes the jsonInitData string. The part before the
     * "?" then gets ".js" appended, and ".../pages/home.js" is set as the Intent data.
     */
    @Override
    public boolean jumpActivity(WXSDKInstance wxsdkInstance, String url, JSONObject optionJson) {
        Uri uri = Uri.parse(url);
        uri = wxsdkInstance.rewriteUri(uri, URIAdapter.BUNDLE);
        // packageName 解析
        String packageName = TSLUriUtil.getPackageNameByUri(uri);
        String jsonInitData = TSLUriUtil.getJsonInitDataInUri(uri, optionJson).toJSONString();
        // split on "?" keeps only the text before the first question mark, and a path that already
        // ends in ".js" is left as it is.
        String targetUrl = uri.toString().split("\\?")[0];
        if (!targetUrl.endsWith(".js"))
            targetUrl += ".js";
        // The class to start comes from TSLModuleAdapterManager rather than being fixed here, so
        // the page host is chosen there.
        Intent intent = new Intent(wxsdkInstance.getContext(), TSLModuleAdapterManager.getInstance().getTslLoadActivity());
        intent.setData(Uri.parse(targetUrl));
        intent.putExtra("jsonInitData", jsonInitData);
        // The package name parsed from the rewritten URI travels under the PACKAGE_NAME key so the
        // started page can read it.
        intent.putExtra(TSLCoreWXPageActivity.PACKAGE_NAME, packageName);
        wxsdkInstance.getContext().startActivity(intent);
        return true;
    }
}

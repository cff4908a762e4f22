/*
 * Forwards page navigation calls from Weex scripts to the navigator adapter obtained from
 * TSLModuleAdapterManager, packing the script's success, error and complete callbacks into one
 * TSLModuleAdapterCallBack where a method takes them. pop, exit and moveToback pass no callbacks,
 * and pop hands the adapter only the page's Android context. killAllPageExcept alone works
 * locally, matching page URLs against TSLActivityManager's activity stack and passing the matches
 * to killActivitiesExcept.
 */
package com.lanrelor.mrdc.teslacore.module;

import android.app.Activity;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.lanrelor.mrdc.teslacore.TSLActivityManager;
import com.lanrelor.mrdc.teslacore.ui.TSLCoreWXPageActivity;

import java.util.ArrayList;
import java.util.List;

public class TSLNavigatorModule extends WXModule {

  @JSMethod
  public void push(JSONObject obj, JSCallback success, JSCallback error, JSCallback complete) {
    TSLModuleAdapterCallBack callBack = new TSLModuleAdapterCallBack(success, error, complete);
    TSLModuleAdapterManager.getInstance()
        .getNavigatorAdapter()
        .push(mWXSDKInstance, obj, callBack);
  }

  @JSMethod
  public void pop(JSONObject obj) {
    TSLModuleAdapterManager.getInstance()
        .getNavigatorAdapter()
        .pop(mWXSDKInstance.getContext(), obj);

  }

  @JSMethod
  public void redirectTo(JSONObject obj, JSCallback success, JSCallback error, JSCallback complete) {
    TSLModuleAdapterCallBack callBack = new TSLModuleAdapterCallBack(success, error, complete);

    TSLModuleAdapterManager.getInstance()
        .getNavigatorAdapter()
        .redirectTo(mWXSDKInstance, obj, callBack);

  }

  @JSMethod
  public void exit(JSONObject obj) {
    TSLModuleAdapterManager.getInstance()
        .getNavigatorAdapter()
        .exit(mWXSDKInstance, obj);
  }

  @JSMethod
  public void moveToback(JSONObject obj) {
    TSLModuleAdapterManager.getInstance()
        .getNavigatorAdapter()
        .moveToback(mWXSDKInstance, obj);
  }

  /**
   * With uiThread = false Weex calls this on its script thread and returns the adapter's result
   * directly to the script instead of through a callback.
   */
  @JSMethod(uiThread = false)
  public Object getCurrentPagesSync() {
    return TSLModuleAdapterManager.getInstance()
        .getNavigatorAdapter()
        .getCurrentPagesSync(mWXSDKInstance);
  }

  @JSMethod
  public void killAllPageExcept(JSONObject obj) {
    JSONArray pages = obj.getJSONArray("pages");
    // Without a pages array the activity stack is left untouched.
    if (pages != null) {
      // Round-tripping the array through JSON text gives a plain list of Java strings for the
      // substring test below.
      String pagesStr = JSONObject.toJSONString(pages,
          SerializerFeature.WriteClassName);
      List<String> collection = JSONObject.parseArray(pagesStr, String.class);
      List<Activity> activities = new ArrayList<>();
      for (Activity activity : TSLActivityManager.getActivityStack()) {
        if (activity instanceof TSLCoreWXPageActivity) {
          for (String s : collection) {
            String url = (((TSLCoreWXPageActivity) activity).mUri).toString();
            // This is a substring test, so the entry "home" selects both .../home.js and
            // .../homeDetail.js; activities that are not TSLCoreWXPageActivity are never selected.
            if (url.contains(s)) {
              activities.add(activity);
            }
          }
        }
      }

      TSLActivityManager.killActivitiesExcept(
          activities.toArray(new Activity[activities.size()]));


    }
  }
}

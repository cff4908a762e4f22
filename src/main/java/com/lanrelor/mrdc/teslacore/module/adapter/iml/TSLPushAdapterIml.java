/*
 * Bridges page calls to the push service and to local notifications. Each async method takes the
 * page instance, its JSON arguments and a callback, forwards the work to PushService or
 * TSLNotificationUtil using the application context, and answers with an "…:ok" string or a map
 * that carries errMsg. Argument checks run before any service call, so a failed check reports
 * through jsCallback.error and leaves the service untouched. The two *Sync methods skip the
 * callback and return their value directly.
 */
package com.lanrelor.mrdc.teslacore.module.adapter.iml;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.pushservice.PushService;
import com.taobao.weex.WXSDKInstance;
import com.lanrelor.mrdc.teslacore.module.TSLModuleAdapterCallBack;
import com.lanrelor.mrdc.teslacore.module.adapter.TSLPushAdapterInterface;
import com.lanrelor.mrdc.teslacore.util.TSLNotificationUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 推送适配器：注册、账号和标签交给推送服务，本地通知由TSLNotificationUtil显示。
 */
public class TSLPushAdapterIml extends TSLAdapterIml implements TSLPushAdapterInterface {

    @Override
    public void register(WXSDKInstance instance, JSONObject jsobject, TSLModuleAdapterCallBack jsCallback) {
        String token = PushService.register(context(instance));
        Map<String, Object> map = new HashMap<>();
        map.put("token", token);
        map.put("errMsg", "register:ok");
        jsCallback.success(map);
    }

    @Override
    public void unregister(WXSDKInstance instance, JSONObject jsobject, TSLModuleAdapterCallBack jsCallback) {
        PushService.unregister(context(instance));
        jsCallback.success("unregister:ok");
    }

    @Override
    public void getToken(WXSDKInstance instance, JSONObject jsobject, TSLModuleAdapterCallBack jsCallback) {
        String token = PushService.getToken(context(instance));
        // Unlike getTokenSync, this async form treats a null token as not registered and reports
        // an error instead of returning it.
        if (token == null) {
            jsCallback.error("getToken:fail not registered");
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("token", token);
        map.put("errMsg", "getToken:ok");
        jsCallback.success(map);
    }

    @Override
    public String getTokenSync(WXSDKInstance instance) {
        // Returns null unchanged when the service has no token, so callers must check.
        return PushService.getToken(context(instance));
    }

    @Override
    public int getPushSdkTypeSync(WXSDKInstance instance) {
        return PushService.SDK_TYPE;
    }

    @Override
    public void bindAccount(WXSDKInstance instance, JSONObject jsobject, TSLModuleAdapterCallBack jsCallback) {
        // initParam also receives jsCallback and the method name; when it yields null, this method
        // returns without calling the callback itself.
        String account = initParam(jsobject, "bindAccount", "account", jsCallback);
        if (account == null) return;
        PushService.bindAccount(context(instance), account);
        jsCallback.success("bindAccount:ok");
    }

    @Override
    public void deleteAccount(WXSDKInstance instance, JSONObject jsobject, TSLModuleAdapterCallBack jsCallback) {
        PushService.unbindAccount(context(instance));
        jsCallback.success("deleteAccount:ok");
    }

    @Override
    public void setTag(WXSDKInstance instance, JSONObject jsobject, TSLModuleAdapterCallBack jsCallback) {
        // Tags come from either a "tags" array or a single "tag". An empty result, such as from
        // {"tags":[],"tag":"vip"}, fails here before the service is called.
        List<String> tags = tags(jsobject);
        if (tags.isEmpty()) {
            jsCallback.error("setTag:fail missing parameter tags");
            return;
        }
        PushService.addTags(context(instance), tags);
        jsCallback.success("setTag:ok");
    }

    @Override
    public void deleteTag(WXSDKInstance instance, JSONObject jsobject, TSLModuleAdapterCallBack jsCallback) {
        List<String> tags = tags(jsobject);
        if (tags.isEmpty()) {
            jsCallback.error("deleteTag:fail missing parameter tags");
            return;
        }
        PushService.deleteTags(context(instance), tags);
        jsCallback.success("deleteTag:ok");
    }

    @Override
    public void showLocalNotification(WXSDKInstance instance, JSONObject jsobject, TSLModuleAdapterCallBack jsCallback) {
        String title = initParam(jsobject, "showLocalNotification", "title", jsCallback);
        if (title == null) return;
        Context context = context(instance);
        // Checked after the title, so a missing title is reported first; when the user has turned
        // notifications off, nothing is shown.
        if (!TSLNotificationUtil.isNotificationOpened(context)) {
            jsCallback.error("showLocalNotification:fail notification is closed");
            return;
        }
        Object payload = jsobject.get("payload");
        // The payload is passed on as text: null stays null, a string passes unchanged, and any
        // other value is serialized, so the object {"a":1} becomes the string {"a":1}.
        String payloadText = payload == null || payload instanceof String ? (String) payload : JSON.toJSONString(payload);
        // An absent id becomes 0, and content may be null when that argument is missing.
        Integer id = jsobject.getInteger("id");
        TSLNotificationUtil.showLocalNotification(context, title, jsobject.getString("content"), payloadText,
                id == null ? 0 : id);
        jsCallback.success("showLocalNotification:ok");
    }

    private static Context context(WXSDKInstance instance) {
        // Uses the application context rather than the page's own context, so what is passed on is
        // not tied to the page's activity.
        return instance.getContext().getApplicationContext();
    }

    /**
     * 标签参数：tags数组，或单个tag
     */
    private static List<String> tags(JSONObject jsobject) {
        // A null argument object yields an empty list, which both callers report as a missing
        // parameter.
        List<String> tags = new ArrayList<>();
        if (jsobject == null) return tags;
        JSONArray array = jsobject.getJSONArray("tags");
        // When a "tags" array exists, the single "tag" is ignored even if the array yields
        // nothing. Null and empty items are dropped and other values become strings, so
        // ["a","",null,5] gives [a, 5].
        if (array != null) {
            for (Object tag : array) {
                if (tag != null && !TextUtils.isEmpty(tag.toString())) tags.add(tag.toString());
            }
        } else if (!TextUtils.isEmpty(jsobject.getString("tag"))) {
            tags.add(jsobject.getString("tag"));
        }
        return tags;
    }
}

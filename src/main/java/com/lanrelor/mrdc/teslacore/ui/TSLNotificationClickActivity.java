/*
 * Handles a tap on a local notification without showing any screen. onCreate stores the intent's
 * payload text, posts it on the default EventBus as a JSON object, then starts the app's
 * SplashActivity in a new task with the payload as push_content and finishes itself.
 */
package com.lanrelor.mrdc.teslacore.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lanrelor.mrdc.teslacore.bean.TSLNotificationClickEvent;
import com.lanrelor.mrdc.teslacore.util.SharedPreferencesUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * 本地通知的点击入口（无界面）：保存推送内容为"PUSH_CONTENT"，发出TSLNotificationClickEvent，然后打开应用的开屏页
 * SplashActivity，推送内容作为push_content交给它打开的页面
 */
public class TSLNotificationClickActivity extends Activity {

    /**
     * Extra key under which TSLNotificationUtil puts the payload.
     */
    public static final String EXTRA_PAYLOAD = "payload";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String payload = getIntent().getStringExtra(EXTRA_PAYLOAD);
        if (payload != null) {
            // A null payload leaves any earlier PUSH_CONTENT in place.
            SharedPreferencesUtil.put("PUSH_CONTENT", payload);
        }
        EventBus.getDefault().post(new TSLNotificationClickEvent(toJson(payload)));
        // The class is named inside the app's own package, so for package com.example the target
        // is com.example.SplashActivity.
        Intent launch = new Intent().setClassName(this, getPackageName() + ".SplashActivity");
        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        launch.putExtra("push_content", payload);
        startActivity(launch);
        // Finishing right after starting keeps this activity off the back stack.
        finish();
    }

    private static JSONObject toJson(String payload) {
        try {
            JSONObject json = JSON.parseObject(payload);
            // A null result falls through to the wrapper like a parse error, so the event always
            // carries an object.
            if (json != null) return json;
        } catch (RuntimeException ignored) {
            // 不是JSON文本：原样放在content里
        }
        JSONObject json = new JSONObject();
        json.put("content", payload);
        return json;
    }
}

/*
 * Tests that a Weex page's calls to the tsl-bragent module reach the agent with the right
 * arguments, checked through Robolectric's captured log. The first test sends start settings and
 * then member, page, event and user calls, and searches the logged text. The second calls start
 * with no settings and expects defaults to be filled in. Only messages whose tag starts with the
 * agent's prefix are collected.
 */
package com.lanrelor.mrdc.call;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKInstance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * A page drives the APM agent module "tsl-bragent"; the agent (a stand-in) logs what it is given.
 */
@RunWith(RobolectricTestRunner.class)
public class BRAgentModuleTest {

    @Test
    public void pageReportsToTheAgent() {
        // A fresh page on a set-up activity is enough; each module method is looked up by the
        // module name and method name.
        WXSDKInstance page = new WXSDKInstance(Robolectric.buildActivity(Activity.class).setup().get());
        // Page numbers arrive as Integer (or BigDecimal), not Float.
        page.callModuleMethod("tsl-bragent", "start",
                JSONObject.parseObject("{\"token\":\"t1\",\"RateOfLaunch\":1,\"channelId\":\"web\",\"NougatEnable\":false}"));
        page.callModuleMethod("tsl-bragent", "onMemberId", "m-9");
        page.callModuleMethod("tsl-bragent", "onPageStart", JSONObject.parseObject("{\"pageId\":\"p1\",\"pageName\":\"home\"}"));
        page.callModuleMethod("tsl-bragent", "onPageEnd", JSONObject.parseObject("{\"pageId\":\"p1\",\"pageName\":\"home\"}"));
        page.callModuleMethod("tsl-bragent", "onEvent", JSONObject.parseObject("{\"eventId\":\"e1\",\"eventName\":\"tap\"}"));
        page.callModuleMethod("tsl-bragent", "setUserInfo", JSONObject.parseObject("{\"level\":\"gold\"}"));

        String text = agentLog();
        // The integer 1 sent as RateOfLaunch must be logged as 1.0, and keys change form
        // (NougatEnable becomes nougat). configUrl is never sent by the page, so it must come from
        // the module itself.
        assertTrue(text, text.contains("token=t1") && text.contains("rateOfLaunch=1.0") && text.contains("nougat=false")
                && text.contains("channelId=web") && text.contains("configUrl=https://apm.example/config"));
        assertTrue(text, text.contains("onMemberId m-9") && text.contains("onPageStart p1 home")
                && text.contains("onPageEnd p1 home") && text.contains("onEvent e1 tap") && text.contains("setUserInfo {\"level\":\"gold\"}"));
    }

    @Test
    public void startWithoutSettingsUsesTheDefaults() {
        // start is called with no argument at all, so the token and configUrl must fall back to
        // the module's defaults.
        new WXSDKInstance(Robolectric.buildActivity(Activity.class).setup().get()).callModuleMethod("tsl-bragent", "start");
        String text = agentLog();
        assertTrue(text, text.contains("token=YOUR_APP_TOKEN") && text.contains("configUrl=https://apm.example/config"));
    }

    /**
     * Joins every captured message with the agent tag prefix, one per line, so the asserts can
     * search with contains and print the whole log when they fail.
     */
    private static String agentLog() {
        StringBuilder log = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.tag.startsWith("Bonree")) log.append(item.msg).append('\n');
        }
        return log.toString();
    }
}

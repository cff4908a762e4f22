// Stand-in for the Bonree APM agent's Statistics: the analytics service is not rebuilt; each call is
// only logged (android.util.Log). Nothing is collected and nothing connects anywhere.
package com.bonree.agent.android.harvest;

import android.util.Log;

import java.util.Map;

public class Statistics {

    private static final String TAG = "Bonree.Statistics";

    public static void onMemberId(String memberId) {
        Log.i(TAG, "onMemberId " + memberId);
    }

    public static void onPageStart(String pageId, String pageName) {
        Log.i(TAG, "onPageStart " + pageId + " " + pageName);
    }

    public static void onPageEnd(String pageId, String pageName) {
        Log.i(TAG, "onPageEnd " + pageId + " " + pageName);
    }

    public static void onEvent(String eventId, String eventName) {
        Log.i(TAG, "onEvent " + eventId + " " + eventName);
    }

    public static void setUserInfo(Map<String, ?> userInfo) {
        Log.i(TAG, "setUserInfo " + userInfo);
    }
}

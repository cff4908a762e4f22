/*
 * Carries the JSON payload of a clicked push notification in a single public field, set by the
 * constructor.
 */
package com.lanrelor.mrdc.teslacore.bean;

import com.alibaba.fastjson.JSONObject;

/**
 * 推送消息点击参数JavaBean
 */

public class TSLNotificationClickEvent {
  public JSONObject jsonObject;

    public TSLNotificationClickEvent(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }
}

/*
 * Builds one notification model from one of three sources: an offline push notification, a
 * received TIMMessage, or an incoming call notification. doNotify posts a local notification only
 * when notifications are enabled and TSLActivityManager reports fewer than one activity. The
 * conversation must also be C2C or Group, and the message neither self-sent nor custom. Entries
 * whose ext equals CallNotification are posted with the call sound from the raw resources.
 */
package com.lanrelor.mrdc.im;

import android.app.Application;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.utils.WXLogUtils;
import com.tencent.TIMConversationType;
import com.tencent.TIMElemType;
import com.tencent.TIMMessage;
import com.tencent.TIMOfflinePushNotification;
import com.tencent.callsdk.ILVIncomingNotification;
import com.lanrelor.mrdc.R;
import com.lanrelor.mrdc.TIMModuleManager;
import com.lanrelor.mrdc.im.utils.PushUtil;
import com.lanrelor.mrdc.teslacore.TSLActivityManager;
import com.lanrelor.mrdc.teslacore.util.TSLNotificationUtil;

public class TeslaImNotification {
    public String title;
    public String content;
    public TIMConversationType conversationType;
    public String conversationId;
    public String senderIdentifier;
    public String senderNickName;
    public String groupName;
    public String customParam;
    public String ext;
    public boolean isSelf;
    public boolean isCustomMessage;
    public int callType;
    public int callId;

    public TeslaImNotification(TIMOfflinePushNotification timOfflinePushNotification){
        title = timOfflinePushNotification.getTitle();
        content = timOfflinePushNotification.getContent();
        conversationType = timOfflinePushNotification.getConversationType();
        conversationId = timOfflinePushNotification.getConversationId();
        senderIdentifier = timOfflinePushNotification.getSenderIdentifier();
        senderNickName = timOfflinePushNotification.getSenderNickName();
        groupName = timOfflinePushNotification.getGroupName();
        // ext is set only when the push carries ext bytes, so an empty ext leaves it null and the
        // call check below fails.
        if(timOfflinePushNotification.getExt().length>0)
            ext = new String(timOfflinePushNotification.getExt());
        // A call push gets a fixed call-request title and a content naming the nickname, or the
        // identifier when the nickname is empty.
        if(ext!=null&&ext.equals("CallNotification")){
            title="通话请求";
            content=   (TextUtils.isEmpty(senderNickName)?senderIdentifier:senderNickName)+"邀请您进行通话";
        }
        isSelf = false;
        isCustomMessage=false;
    }

    /**
     * Title order is title_self first, replaced by the profile nickname whenever a profile exists,
     * then by the sender id if still empty; so title_self "A" with an empty profile nickname ends
     * as the sender id.
     */
    public TeslaImNotification(TIMMessage timMessage, String title_self){
        if(!TextUtils.isEmpty(title_self))
            title = title_self;
        if(timMessage.getSenderProfile()!=null)
        title = timMessage.getSenderProfile().getNickName();
        if(TextUtils.isEmpty(title))
            title = timMessage.getSender();
        content = TIMModuleManager.getInstance().getSummary(timMessage);
        conversationType = timMessage.getConversation().getType();
        conversationId = timMessage.getConversation().getPeer();
        senderIdentifier = timMessage.getSender();
        senderNickName = timMessage.getSenderProfile()==null ? "" : timMessage.getSenderProfile().getNickName();
        groupName = timMessage.getSender();
        isSelf = timMessage.isSelf();
        // Only the first element is checked; a custom first element stops doNotify from posting.
        if(timMessage.getElement(0).getType()== TIMElemType.Custom){
            isCustomMessage = true;
        }
    }
    /**
     * Call notifications are always C2C and carry ext CallNotification, so doNotify adds the call
     * sound.
     */
    public TeslaImNotification(int cId, int cType, ILVIncomingNotification iLVIncomingNotification){
        title="通话请求";
        content = iLVIncomingNotification.getNotifDesc();
        conversationType = TIMConversationType.C2C;
        conversationId = iLVIncomingNotification.getSponsorId();
        senderIdentifier = iLVIncomingNotification.getSender();
        ext = "CallNotification";
        isSelf = false;
        isCustomMessage=false;
        callId=cId;
        callType=cType;
        customParam=iLVIncomingNotification.getUserInfo();

    }

    public void	doNotify(Application context){
        if (!TSLNotificationUtil.isNotificationOpened(context)) {
            WXLogUtils.w("showLocalNotification", "通知栏关闭");
            return;
        }
        if (TSLActivityManager.getLength()<1 &&
                (conversationType == TIMConversationType.Group || conversationType == TIMConversationType.C2C)&&
                !isSelf && !isCustomMessage) // 由于消息可能是自己发的
        {
            // The payload goes to showLocalNotification as a JSON string carrying the click event,
            // the conversation id and the type name.
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("event", "IM_NOTIFICATION_CLICK");
            jsonObj.put("identify", conversationId);
            jsonObj.put("type", conversationType.name());
            // A callId of 0 counts as no call, so the call fields are left out of the payload.
            if(callId!=0){
                jsonObj.put("callId", callId);
                jsonObj.put("callType", callType);
                jsonObj.put("customParam", customParam);
            }
            if (ext!=null&&ext.equals("CallNotification")){
                TSLNotificationUtil.showLocalNotification(context, title, content,jsonObj.toJSONString(), PushUtil.IM_NOTIFICATION_ID, Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.call));
            }
            else{
                TSLNotificationUtil.showLocalNotification(context, title, content, jsonObj.toJSONString(), PushUtil.IM_NOTIFICATION_ID);
            }
        }
    }
}

/*
 * Bridges Weex JavaScript pages to the Tencent IM and ILive SDKs: JS calls initIM, then loginIM,
 * then the conversation, message, profile and group methods. Most methods answer through a
 * TSLModuleAdapterCallBack built from the success, failure and complete callbacks, while the group
 * methods answer through one callback carrying a success flag. Two static fields are shared by
 * every module instance: the callbacks each page registers through onMessageRefresh, and the
 * message list of the open chat. The static observer, sendMessage and asyncConversationToJs push
 * incoming messages, send results and new conversations to every registered refresh callback,
 * marked with isSend. getMessageList fills the shared list, and sendMessage, deleteMessage and the
 * media getters look messages up in it.
 */
package com.lanrelor.mrdc;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.utils.WXLogUtils;
import com.tencent.TIMCallBack;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMFriendshipManager;
import com.tencent.TIMGroupDetailInfo;
import com.tencent.TIMGroupManager;
import com.tencent.TIMGroupMemberResult;
import com.tencent.TIMImage;
import com.tencent.TIMImageElem;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageStatus;
import com.tencent.TIMSoundElem;
import com.tencent.TIMTextElem;
import com.tencent.TIMUserProfile;
import com.tencent.TIMUserStatusListener;
import com.tencent.TIMValueCallBack;
import com.tencent.callsdk.ILVCallConfig;
import com.tencent.callsdk.ILVCallManager;
import com.tencent.ilivesdk.ILiveCallBack;
import com.tencent.ilivesdk.ILiveSDK;
import com.tencent.ilivesdk.core.ILiveLog;
import com.tencent.ilivesdk.core.ILiveLoginManager;
import com.lanrelor.mrdc.im.TeslaIMMessage;
import com.lanrelor.mrdc.im.TeslaImConveration;
import com.lanrelor.mrdc.im.event.FriendshipEvent;
import com.lanrelor.mrdc.im.event.GroupEvent;
import com.lanrelor.mrdc.im.event.MessageEvent;
import com.lanrelor.mrdc.im.event.RefreshEvent;
import com.lanrelor.mrdc.im.utils.PushUtil;
import com.lanrelor.mrdc.im.utils.TimeUtil;
import com.lanrelor.mrdc.teslacore.module.TSLModuleAdapterCallBack;
import com.lanrelor.mrdc.teslacore.util.TSLModuleUtil;
import com.lanrelor.mrdc.teslacore.util.TSLObserver;

import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The only per-instance state used here is the offline-status callback; the refresh callbacks and
 * the message list are static, so they outlive any single page.
 */
public class TSLIMModule extends WXModule implements Serializable {
    public static final String TAG = "TSLIMModule";
    /**
     * Keyed by Weex instance id, so each page holds at most one refresh callback: onMessageRefresh
     * replaces it and onActivityDestroy drops it. Values are called with invokeAndKeepAlive, which
     * lets one callback receive many events.
     */
    private static HashMap<String, JSCallback> onMessageRefreshs = new HashMap<>();
    /**
     * Shared by every module instance, this holds the messages of the chat currently loaded
     * through getMessageList. The peer of element 0 decides whether incoming messages are
     * appended. The lookups by message id in sendMessage, deleteMessage and the media getters
     * search only this list. It is copy-on-write, as sendMessage and deleteMessage walk it off the
     * UI thread while messages arrive and pages load.
     */
    private static CopyOnWriteArrayList<TIMMessage> messages = new CopyOnWriteArrayList<>();
    private String oldMsgId = "";
    /**
     * Set by onUserOffLine and read by the status listener that loginIM installs; while it is
     * null, forced-offline and expired-signature events are dropped.
     */
    private JSCallback onUserOffline;

    //收到新消息的监听
    public static java.util.Observer observer = new java.util.Observer() {
        @Override
        public void update(Observable o, final Object data) {

            // Only TIMMessage payloads are handled; any other object passed to update is ignored.
            if (data instanceof TIMMessage) {
                final TIMMessage timMessage = (TIMMessage) data;
                WXLogUtils.e("收到新消息:" + timMessage.toString());

                //把收到的消息放到聊天窗口的消息列表中
                if (messages.size() > 0 && messages.get(0).getConversation().getPeer().equals(timMessage.getConversation().getPeer())) {
                    messages.add(timMessage);
                }
                //获取之前会话列表中对应的会话
                final TIMConversation conversation = TIMModuleManager.getInstance().getConversitionByIdentify(timMessage.getConversation().getPeer());

                // One map travels through the chain: it may gain a conversation entry, then always
                // gains the message entry, before dispatch.
                HashMap hashMap = new HashMap();
                //转为tesla格式
                io.reactivex.Observable.just(hashMap).flatMap(new Function<HashMap, ObservableSource<HashMap>>() {
                    @Override
                    public ObservableSource<HashMap> apply(HashMap hashMap) throws Exception {
                        // A peer not yet in the manager's conversation list gets its converted
                        // conversation attached, so JS receives the new entry; for a known peer
                        // the map carries only the message.
                        if (conversation == null) {
                            return TSLIMModule.getTeslaImConveration(hashMap, timMessage.getConversation());
                        } else {
                            return io.reactivex.Observable.just(hashMap);
                        }
                    }
                }).flatMap(new Function<HashMap, ObservableSource<HashMap>>() {
                    @Override
                    public ObservableSource<HashMap> apply(HashMap hashMap) throws Exception {
                        TeslaIMMessage teslaIMMessage = new TeslaIMMessage(timMessage);
                        hashMap.put("message", teslaIMMessage);
                        return io.reactivex.Observable.just(hashMap);
                    }
                }).subscribe(new TSLObserver<HashMap>() {
                    @Override
                    public void onNext(HashMap hashMap) {

                        WXLogUtils.e(TSLIMModule.TAG, "dispatch im message " + hashMap.toString());
                        // isSend false marks a received message; sendMessage and
                        // asyncConversationToJs send true instead.
                        hashMap.put("isSend", false);
                        // Every page registered through onMessageRefresh gets the same map.
                        for (JSCallback call : onMessageRefreshs.values()) {
                            call.invokeAndKeepAlive(hashMap);
                        }
                    }
                });


            }
        }
    };


    /**
     * Adapts the manager's callback lookup to an RxJava source. Both outcomes emit the map once,
     * so the chain in the observer goes on either way; after an error the map simply has no
     * conversation key.
     */
    private static ObservableSource<HashMap> getTeslaImConveration(final HashMap map, final TIMConversation conversation) {


        return new ObservableSource<HashMap>() {
            @Override
            public void subscribe(io.reactivex.Observer observer) {
                TIMModuleManager.getInstance().getTeslaImConveration(conversation, new TIMModuleManager.GetCoversationCallBack() {
                    @Override
                    public void onSuccess(HashMap<String, TeslaImConveration> list) {
                        // The result is keyed by peer; a peer missing from it puts a null
                        // conversation into the map.
                        map.put("conversation", list.get(conversation.getPeer()));
                        observer.onNext(map);

                    }

                    @Override
                    public void onError(String errMsg) {
                        observer.onNext(map);

                    }
                });
            }
        };
    }

    /**
     * Drops this page's refresh callback so later events are no longer sent to the destroyed
     * instance.
     */
    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        onMessageRefreshs.remove(mWXSDKInstance.getInstanceId());
    }

    /**
     * Initialises the ILive SDK and then the call manager with the given appid and type, both
     * required; when initParam yields null the method returns before touching any SDK. Success is
     * reported right after the init calls, without waiting for any SDK result.
     */
    @JSMethod
    public void initIM(JSONObject param, final JSCallback success, final JSCallback failure, final JSCallback complete) {

        final TSLModuleAdapterCallBack tslModuleAdapterCallBack = new TSLModuleAdapterCallBack(success, failure, complete);
        String method = "initIM";
        Object appidObject = TSLModuleUtil.initParam(param, method, "appid", tslModuleAdapterCallBack);

        if (appidObject == null) {
            return;
        }
        // A non-numeric appid becomes 0 rather than failing: "12345" gives 12345, "abc" gives 0.
        // The same holds for type below.
        int appid = this.getIntValue(appidObject.toString(), 0);

        String typeS = TSLModuleUtil.initParam(param, method, "type", tslModuleAdapterCallBack);
        if (typeS == null) {
            return;
        }
        int type = this.getIntValue(typeS, 0);


        String timeoutS = param.getString("timeOut");
        // Falls back to a timeout of 30 when timeOut is missing or not a number.
        int timeout = this.getIntValue(timeoutS, 30);
        String autoBusyS = param.getString("autoBusy");
        // parseBoolean is true only for "true" in any letter case, so a missing or other value
        // turns auto-busy off.
        boolean autobusy = Boolean.parseBoolean(autoBusyS);
        // Beacon reporting is disabled before the ILive init and auto reporting after the call
        // manager init.
        TIMManager.getInstance().disableBeaconReport();
        ILiveLog.setLogPrint(true);
        // 初始化ILiveSDK
        ILiveSDK.getInstance().initSdk(mWXSDKInstance.getContext(), appid, type);
        //初始化ILiveCallSDK
        ILVCallConfig config = new ILVCallConfig().setTimeOut(timeout).setAutoBusy(autobusy);

        ILVCallManager.getInstance().init(config);
        TIMManager.getInstance().disableAutoReport();
        tslModuleAdapterCallBack.success("initIM:ok");
        WXLogUtils.e(TAG, "initIM--->this is hotfix log!!!!!");
    }

    /**
     * Returns the parsed value, or the default when parsing throws. Integer.parseInt throws
     * NumberFormatException for null as well, so a missing key also yields the default: ("45", 30)
     * gives 45, (null, 30) gives 30.
     */
    private int getIntValue(String value, int defaultValue) {
        try {
            defaultValue = Integer.parseInt(value);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return defaultValue;
    }

    /**
     * Logs in with identifier and sig, both required. A login error reports the SDK message
     * through failure; on success the user-status listener is installed first and success is
     * reported after it.
     */
    @JSMethod
    public void loginIM(JSONObject param, final JSCallback success, final JSCallback failure, final JSCallback complete) {

        final TSLModuleAdapterCallBack tslModuleAdapterCallBack = new TSLModuleAdapterCallBack(success, failure, complete);
        String method = "loginIM";
        Object sigObject = TSLModuleUtil.initParam(param, method, "sig", tslModuleAdapterCallBack);
        if (sigObject == null) {
            return;
        }
        String sig = sigObject.toString();

        Object idObject = TSLModuleUtil.initParam(param, method, "identifier", tslModuleAdapterCallBack);
        if (idObject == null) {
            return;
        }
        String id = idObject.toString();
        // The refresh, friendship, group and message event singletons are created or initialised
        // before the login call, so their setup is done by the time login completes.
        RefreshEvent.getInstance();
        FriendshipEvent.getInstance().init();
        GroupEvent.getInstance().init();
        MessageEvent.getInstance();
        ILiveLoginManager.getInstance().iLiveLogin(id, sig, new ILiveCallBack() {
            @Override
            public void onSuccess(Object data) {
                //初始化事件监听
                TIMManager.getInstance().setUserStatusListener(new TIMUserStatusListener() {
                    @Override
                    public void onForceOffline() {
                        if (onUserOffline != null) {
                            HashMap map = new HashMap();
                            map.put("type", "onForceOffline");
                            onUserOffline.invoke(map);
                        }
                    }

                    @Override
                    public void onUserSigExpired() {
                        if (onUserOffline != null) {
                            HashMap map = new HashMap();
                            map.put("type", "onUserSigExpired");
                            onUserOffline.invoke(map);
                        }
                    }
                });
                // Success follows the listener setup, so offline events from this point on reach
                // onUserOffline.
                tslModuleAdapterCallBack.success("loginIM:ok");
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                tslModuleAdapterCallBack.error("loginIM:fail " + errMsg);
            }
        });
    }


    /**
     * Stores the callback the status listener reports to. It affects only this module instance and
     * may be set before or after login, as the listener reads the field only when an event fires.
     */
    @JSMethod
    public void onUserOffLine(final JSCallback onUserOffline) {
        this.onUserOffline = onUserOffline;
    }

    /**
     * Starts the ILive logout and ignores both outcomes, so JS gets no confirmation either way.
     */
    @JSMethod
    public void logoutIM() {
        ILiveLoginManager.getInstance().iLiveLogout(new ILiveCallBack() {
            @Override
            public void onSuccess(Object data) {
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
            }
        });
    }

    /**
     * Runs off the UI thread. Resets PushUtil, then asks the manager for every conversation and
     * returns the map's values, so JS gets a collection without the peer keys.
     */
    @JSMethod(uiThread = false)
    public void asyncConversationList(final JSCallback success, final JSCallback failure, final JSCallback complete) {
        PushUtil.getInstance().reset();
        final TSLModuleAdapterCallBack tslModuleAdapterCallBack = new TSLModuleAdapterCallBack(success, failure, complete);
        TIMModuleManager.getInstance().getAllConversitions(new TIMModuleManager.GetCoversationCallBack() {
            @Override
            public void onSuccess(HashMap<String, TeslaImConveration> list) {
                WXLogUtils.e(TAG, list.toString());
                HashMap map = new HashMap();
                map.put("conversationList", list.values());
                map.put("errMsg", "asyncConversationList:ok");
                tslModuleAdapterCallBack.success(map);
            }

            @Override
            public void onError(String errMsg) {
                tslModuleAdapterCallBack.error("asyncConversationList:fail->" + errMsg);
            }
        });
    }

    /**
     * Loads one page of messages for the chat named by identify, creating a conversation from type
     * when the manager has none. The page is appended to the shared list and also returned in
     * converted form.
     */
    @JSMethod
    public void getMessageList(JSONObject param, final JSCallback success, final JSCallback failure, final JSCallback complete) {
        final TSLModuleAdapterCallBack tslModuleAdapterCallBack = new TSLModuleAdapterCallBack(success, failure, complete);
        String method = "getMessageList";
        Object id = TSLModuleUtil.initParam(param, method, "identify", tslModuleAdapterCallBack);
        if (id == null) {
            return;
        }
        // fastjson's getIntValue gives 0 for a missing key, so both a missing count and 0 mean a
        // page of 20.
        int length = param.getIntValue("count");
        if (length == 0) length = 20;
        int index = param.getIntValue("index");
        // Index 0 starts a chat afresh: clearing the shared list makes the anchor below null, so
        // getMessage fetches without an anchor. Any other index takes the anchor from the list;
        // after a first page of 20, index 19 anchors on the last message of that page.
        if (index == 0) {
            messages.clear();
        }
        TIMConversation conv = TIMModuleManager.getInstance().getConversitionByIdentify(id.toString());

        if (conv == null) {
            String type = param.getString("type");
            conv = TIMModuleManager.getInstance().createTIMConversition(id.toString(), type, false);
        }
        conv.getMessage(length,
                messages.size() == 0 ? null : messages.get(index),
                new TIMValueCallBack<List<TIMMessage>>() {
                    @Override
                    public void onError(int i, String s) {
                        tslModuleAdapterCallBack.error("getMessageList:fail 获取消息失败:->" + s + "," + i);
                    }

                    @Override
                    public void onSuccess(List<TIMMessage> timMessages) {
                        ArrayList<TeslaIMMessage> teslaIMMessages = new ArrayList<>();
                        for (int i = 0; i < timMessages.size(); i++) {
                            // Messages with HasDeleted status are skipped, so they reach neither
                            // the shared list nor JS.
                            if (timMessages.get(i).status() != TIMMessageStatus.HasDeleted) {
                                messages.add(timMessages.get(i));
                                TeslaIMMessage teslaIMMessage = new TeslaIMMessage(timMessages.get(i));
                                teslaIMMessages.add(teslaIMMessage);

                            }
                        }
                        HashMap map = new HashMap();
                        map.put("errMsg", "getMessageList;ok");
                        map.put("messages", teslaIMMessages);
                        tslModuleAdapterCallBack.success(map);
                    }
                });

    }


    /**
     * Sends a message to identify, off the UI thread. With messageId set, the message of that id
     * in the shared list is sent again; otherwise a new message is built from the parameters by
     * createMessage. startSend fires before the SDK call, and the outcome then goes to success or
     * failure and to every refresh callback with isSend true.
     */
    @JSMethod(uiThread = false)
    public void sendMessage(JSONObject param, final JSCallback startSend, final JSCallback success, final JSCallback failure, final JSCallback complete) {
        final TSLModuleAdapterCallBack tslModuleAdapterCallBack = new TSLModuleAdapterCallBack(success, failure, complete);
        String method = "sendMessage";
        Object id = TSLModuleUtil.initParam(param, method, "identify", tslModuleAdapterCallBack);
        if (id == null) {
            return;
        }
        TIMMessage timMessage = null;
        String msgId = param.getString("messageId");
        // A message id selects a resend; an id not in the shared list, such as one from a chat no
        // longer loaded, fails at once.
        if (!TextUtils.isEmpty(msgId)) {
            for (TIMMessage message : messages) {
                if (message.getMsgId().equals(msgId)) {
                    timMessage = message;
                    break;
                }
            }
            if (timMessage == null) {
                tslModuleAdapterCallBack.error("sendMessage:fail message not found");
                return;
            }

        } else {
            timMessage = new TIMMessage();
            // createMessage returns null on success or a reason otherwise, and the reason is
            // passed on in the failure text.
            String result = createMessage(timMessage, param);
            if (result != null) {
                tslModuleAdapterCallBack.error("sendMessage:fail " + result);
                return;
            }
        }

        TIMConversation con = TIMModuleManager.getInstance().getConversitionByIdentify(id.toString());
        // A missing conversation is created with the third argument true and pushed to the refresh
        // callbacks through asyncConversationToJs, so JS can list it.
        if (con == null) {
            String type = param.getString("type");
            con = TIMModuleManager.getInstance().createTIMConversition(id.toString(), type, true);
            //并且更新到会话列表js;
            asyncConversationToJs(con);

        }

        final TeslaIMMessage teslaIMMessage = new TeslaIMMessage(timMessage);
        // The message passed to startSend carries the peer id in otherSideIdentify.
        teslaIMMessage.otherSideIdentify = id.toString();
        HashMap map = new HashMap();
        map.put("message", teslaIMMessage);
        startSend.invoke(map);

        // timMessage is assigned on two branches, so a final copy is needed for use inside the
        // callback.
        final TIMMessage finalTimMessage = timMessage;
        con.sendMessage(timMessage, new TIMValueCallBack<TIMMessage>() {
            @Override
            public void onError(int i, String s) {
                // A failed message is kept in the shared list, so a later sendMessage with its
                // messageId can find and resend it; the contains check keeps a resent message from
                // being added twice.
                if (!messages.contains(finalTimMessage)) {
                    messages.add(finalTimMessage);
                }
                // The startSend copy is marked SendFail. The map then goes to failure and, with
                // isSend added, to every refresh callback.
                teslaIMMessage.messageStatus = "SendFail";
                HashMap map = new HashMap();
                map.put("errMsg", "sendMessage:fail code: " + i + " errmsg: " + s);
                map.put("message", teslaIMMessage);
                tslModuleAdapterCallBack.error(map);
                map.put("isSend", true);
                for (JSCallback call : onMessageRefreshs.values()) {
                    call.invokeAndKeepAlive(map);
                }
            }

            @Override
            public void onSuccess(TIMMessage timMessage) {
                // The message returned by the SDK takes the place of the local one at the same
                // index, so list order is kept; a resend of the message at index 5 leaves the
                // returned message at index 5. A message not yet in the list, as on a first send,
                // is appended.
                if (messages.contains(finalTimMessage)) {
                    int index = messages.indexOf(finalTimMessage);
                    messages.remove(finalTimMessage);
                    messages.add(index, timMessage);
                } else {
                    messages.add(timMessage);
                }
                TeslaIMMessage teslaIMMessage = new TeslaIMMessage(timMessage);
                HashMap map = new HashMap();
                map.put("errMsg", "sendMessage:ok");
                map.put("message", teslaIMMessage);
                tslModuleAdapterCallBack.success(map);
                map.put("isSend", true);
                for (JSCallback call : onMessageRefreshs.values()) {
                    call.invokeAndKeepAlive(map);
                }
            }

        });
    }

    /**
     * Looks up the converted form of a conversation and pushes it to every refresh callback with
     * isSend true. Errors are ignored, so in that case JS hears nothing.
     */
    private void asyncConversationToJs(final TIMConversation conversation) {
        TIMModuleManager.getInstance().getTeslaImConveration(conversation, new TIMModuleManager.GetCoversationCallBack() {
            @Override
            public void onSuccess(HashMap<String, TeslaImConveration> list) {
                TeslaImConveration converation = list.get(conversation.getPeer());
                HashMap map = new HashMap();
                map.put("isSend", true);
                map.put("conversation", converation);
                for (JSCallback call : onMessageRefreshs.values()) {
                    call.invokeAndKeepAlive(map);
                }
            }

            @Override
            public void onError(String errMsg) {

            }
        });
    }


    /**
     * Returns the converted form of the conversation with identify, creating it from type with the
     * third argument false when the manager has none. The conversation is null when the returned
     * map has no entry for the peer.
     */
    @JSMethod
    public void getTeslaImConversation(JSONObject param, final JSCallback success, final JSCallback failure, final JSCallback complete) {
        final TSLModuleAdapterCallBack tslModuleAdapterCallBack = new TSLModuleAdapterCallBack(success, failure, complete);
        String method = "getTeslaImConversation";
        Object id = TSLModuleUtil.initParam(param, method, "identify", tslModuleAdapterCallBack);
        if (id == null) {
            return;
        }

        TIMConversation con = TIMModuleManager.getInstance().getConversitionByIdentify(id.toString());
        if (con == null) {
            String type = param.getString("type");
            con = TIMModuleManager.getInstance().createTIMConversition(id.toString(), type, false);
        }
        final TIMConversation finalConversation = con;
        TIMModuleManager.getInstance().getTeslaImConveration(con, new TIMModuleManager.GetCoversationCallBack() {
            @Override
            public void onSuccess(HashMap<String, TeslaImConveration> list) {

                TeslaImConveration converation = list.get(finalConversation.getPeer());
                HashMap map = new HashMap();
                map.put("conversation", converation);
                tslModuleAdapterCallBack.success(map);
            }

            @Override
            public void onError(String errMsg) {
                tslModuleAdapterCallBack.error("getTeslaImConversation:fail " + errMsg);
            }
        });
    }


    /**
     * Registers this page's listener for message and conversation updates. There is one callback
     * per Weex instance, and a second call replaces the first.
     */
    @JSMethod(uiThread = false)
    public void onMessageRefresh(JSCallback callback) {
        if (onMessageRefreshs.containsKey(mWXSDKInstance.getInstanceId())) {
            onMessageRefreshs.remove(mWXSDKInstance.getInstanceId());
        }
        onMessageRefreshs.put(mWXSDKInstance.getInstanceId(), callback);
    }

    /**
     * 创建消息实体
     */
    private String createMessage(TIMMessage message, JSONObject param) {
        // Fills message with one element chosen by messageType and returns null when done or a
        // reason otherwise; sendMessage stops on a returned reason. Types other than Text, Image
        // and Sound add no element and still return null.
        String messageType = param.getString("messageType");
        if (TextUtils.isEmpty(messageType)) {
            return "messageType is null";
        }
        switch (messageType) {
            case "Text": {
                String content = param.getString("messageContent");
                if (TextUtils.isEmpty(content)) {
                    return "messageContent is null";
                }
                TIMTextElem text = new TIMTextElem();
                text.setText(content);
                // addElement returning anything but 0 is taken as failure.
                if (message.addElement(text) != 0) {
                    return "消息创建失败";
                }
                break;
            }
            case "Image": {
                TIMImageElem imageElem = new TIMImageElem();
                String path = param.getString("imagePath");
                if (TextUtils.isEmpty(path)) return "imagePath is null";
                if (path.startsWith("file://")) {
                    path = path.replace("file://", "");
                }
                Boolean isOri = param.getBoolean("isOri");
                // A missing isOri counts as false, which picks level 1; true picks level 0.
                if (isOri == null) isOri = false;
                File f = new File(path);

                // A missing or empty file is refused before any element is added.
                if (f.exists() && f.length() > 0) {
                    imageElem.setPath(path);
                    imageElem.setLevel(isOri ? 0 : 1);
                    if (message.addElement(imageElem) != 0) {
                        return "消息创建失败";
                    }
                } else {
                    return "文件不存在，发送失败";
                }
                break;
            }
            case "Sound": {

                String path = param.getString("soundPath");
                if (TextUtils.isEmpty(path)) return "voicePath is null";
                if (path.startsWith("file://")) {
                    path = path.replace("file://", "");
                }
                // The duration is required: a missing duration or 0 is refused.
                int duration = param.getIntValue("duration");
                if (duration == 0) return "duration is 0";
                TIMSoundElem soundElem = new TIMSoundElem();
                File f = new File(path);

                if (f.exists() && f.length() > 0) {
                    soundElem.setPath(path);
                    soundElem.setDuration(duration);
                    if (message.addElement(soundElem) != 0) {
                        return "消息创建失败";
                    }
                } else {
                    return "文件不存在，发送失败";
                }
                break;
            }
            default:
                break;

        }
        return null;
    }

    @JSMethod
    public void deleteConversation(JSONObject param, final JSCallback success, final JSCallback failure, final JSCallback complete) {
        final TSLModuleAdapterCallBack tslModuleAdapterCallBack = new TSLModuleAdapterCallBack(success, failure, complete);
        String method = "deleteConversation";
        Object id = TSLModuleUtil.initParam(param, method, "identify", tslModuleAdapterCallBack);
        if (id == null) {
            return;
        }


        // A missing type means C2C. Only the exact string Group selects a group conversation, and
        // any other value falls back to C2C.
        TIMConversationType type = !param.containsKey("type") ? TIMConversationType.C2C : (param.getString("type").equals("Group") ? TIMConversationType.Group : TIMConversationType.C2C);

        // The returned boolean alone decides between success and failure.
        boolean result = TIMManager.getInstance().deleteConversationAndLocalMsgs(type, id.toString());
        if (result) {
            tslModuleAdapterCallBack.success("deleteConversation:ok");
        } else {
            tslModuleAdapterCallBack.error("deleteConversation:fail");
        }
    }

    /**
     * Marks the conversation with identify as read. Success is reported even when no such
     * conversation exists, in which case nothing changes.
     */
    @JSMethod
    public void setReadMesage(JSONObject param, final JSCallback success, final JSCallback failure, final JSCallback complete) {
        final TSLModuleAdapterCallBack tslModuleAdapterCallBack = new TSLModuleAdapterCallBack(success, failure, complete);
        String method = "setReadMesage";
        Object id = TSLModuleUtil.initParam(param, method, "identify", tslModuleAdapterCallBack);
        if (id == null) {
            return;
        }
        TIMConversation con = TIMModuleManager.getInstance().getConversitionByIdentify(id.toString());
        if (con != null) {
            con.setReadMessage();
        }
        tslModuleAdapterCallBack.success("setReadMesage:ok");
    }

    /**
     * Returns the count straight to JS; an empty identify or an unknown conversation gives 0.
     */
    @JSMethod(uiThread = false)
    public long getUnreadMessageNumSync(String identify) {
        if (!TextUtils.isEmpty(identify)) {
            TIMConversation con = TIMModuleManager.getInstance().getConversitionByIdentify(identify);
            if (con != null) {
                return con.getUnreadMessageNum();
            }
        }
        return 0;
    }

    /**
     * Gives JS a file URI for an image named by msgId and uuid. A non-empty cached file named by
     * the uuid in the image cache directory is returned without any SDK call. Otherwise the
     * message is found in the shared list and the matching image is downloaded to that same path,
     * so the next call is served from the cache.
     */
    @JSMethod
    public void getImImageData(JSONObject param, final JSCallback success, final JSCallback failure, final JSCallback complete) {
        final TSLModuleAdapterCallBack tslModuleAdapterCallBack = new TSLModuleAdapterCallBack(success, failure, complete);

        String method = "getImImageData";
        Object id = TSLModuleUtil.initParam(param, method, "msgId", tslModuleAdapterCallBack);
        if (id == null) {
            return;
        }
        Object uuid = TSLModuleUtil.initParam(param, method, "uuid", tslModuleAdapterCallBack);
        if (uuid == null) {
            return;
        }
        final String path = TSLIMCacheUtil.getImageFilePath() + uuid;
        File f = new File(path);

        if (f.exists() && f.length() > 0) {
            HashMap hashMap = new HashMap();
            hashMap.put("errMsg", "getImImageData:ok");
            hashMap.put("localPath", Uri.fromFile(f).toString());
            tslModuleAdapterCallBack.success(hashMap);

        } else {

            for (int i = 0; i < messages.size(); i++) {
                if (messages.get(i).getMsgId().equals(id)) {
                    // Element 0 is cast to an image element, so msgId must name an image message.
                    TIMImageElem elem = (TIMImageElem) messages.get(i).getElement(0);
                    for (TIMImage timImage : elem.getImageList()) {
                        // Only images whose uuid matches are downloaded, each to the single cache
                        // path.
                        if (timImage.getUuid().equals(uuid)) {

                            timImage.getImage(path, new TIMCallBack() {
                                @Override
                                public void onError(int i, String s) {
                                    tslModuleAdapterCallBack.error("getImImageData:fail " + s + " uuid=" + uuid + ",");
                                }

                                @Override
                                public void onSuccess() {
                                    HashMap hashMap = new HashMap();
                                    hashMap.put("errMsg", "getImImageData:ok");
                                    hashMap.put("localPath", Uri.fromFile(new File(path)).toString());
                                    tslModuleAdapterCallBack.success(hashMap);
                                }
                            });
                        }
                    }


                }
            }
        }
    }

    /**
     * Same flow as getImImageData, for sound: a non-empty cached file in the sound cache directory
     * wins. Otherwise element 0 of the matching message in the shared list is downloaded to that
     * path.
     */
    @JSMethod
    public void getImSoundData(JSONObject param, final JSCallback success, final JSCallback failure, final JSCallback complete) {
        final TSLModuleAdapterCallBack tslModuleAdapterCallBack = new TSLModuleAdapterCallBack(success, failure, complete);

        String method = "getImSoundData";
        Object id = TSLModuleUtil.initParam(param, method, "msgId", tslModuleAdapterCallBack);
        if (id == null) {
            return;
        }
        Object uuid = TSLModuleUtil.initParam(param, method, "uuid", tslModuleAdapterCallBack);
        if (uuid == null) {
            return;
        }
        final String path = TSLIMCacheUtil.getSoundFilePath() + uuid;
        File f = new File(path);

        if (f.exists() && f.length() > 0) {
            HashMap hashMap = new HashMap();
            hashMap.put("errMsg", "getImSoundData:ok");
            hashMap.put("localPath", Uri.fromFile(f).toString());
            tslModuleAdapterCallBack.success(hashMap);

        } else {

            for (int i = 0; i < messages.size(); i++) {
                if (messages.get(i).getMsgId().equals(id)) {
                    TIMSoundElem elem = (TIMSoundElem) messages.get(i).getElement(0);
                    // A matching uuid starts the download and skips the failure below; a message
                    // with another uuid reports not found.
                    if (elem.getUuid().equals(uuid)) {

                        elem.getSoundToFile(path, new TIMCallBack() {
                            @Override
                            public void onError(int i, String s) {
                                tslModuleAdapterCallBack.error("getImSoundData:fail " + s + " uuid=" + uuid + ",");
                            }

                            @Override
                            public void onSuccess() {
                                HashMap hashMap = new HashMap();
                                hashMap.put("errMsg", "getImSoundData:ok");
                                hashMap.put("localPath", Uri.fromFile(new File(path)).toString());
                                tslModuleAdapterCallBack.success(hashMap);
                            }
                        });
                        continue;
                    }
                    tslModuleAdapterCallBack.error("getImSoundData:fail not found uuid=" + uuid + ",");

                }
            }
        }
    }

    /**
     * Sets the logged-in user's face URL. On failure, errMsg carries the SDK error code and
     * description.
     */
    @JSMethod
    public void setFaceUrl(JSONObject param, final JSCallback success, final JSCallback failure, final JSCallback complete) {
        final TSLModuleAdapterCallBack tslModuleAdapterCallBack = new TSLModuleAdapterCallBack(success, failure, complete);
        String method = "setFaceUrl";
        Object url = TSLModuleUtil.initParam(param, method, "faceUrl", tslModuleAdapterCallBack);
        if (url == null) {
            return;
        }
        TIMFriendshipManager.getInstance().setFaceUrl(url.toString(), new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                HashMap hashMap = new HashMap();
                hashMap.put("errMsg", "setFaceUrl:failed: " + code + " desc" + desc);
                tslModuleAdapterCallBack.error(hashMap);
            }

            @Override
            public void onSuccess() {
                HashMap hashMap = new HashMap();
                hashMap.put("errMsg", "setFaceUrl:ok");
                tslModuleAdapterCallBack.success(hashMap);
            }
        });
    }

    /**
     * Sets the logged-in user's nick name, with errMsg built the same way as in setFaceUrl.
     */
    @JSMethod
    public void setNickName(JSONObject param, final JSCallback success, final JSCallback failure, final JSCallback complete) {
        final TSLModuleAdapterCallBack tslModuleAdapterCallBack = new TSLModuleAdapterCallBack(success, failure, complete);
        String method = "setNickName";
        Object nickName = TSLModuleUtil.initParam(param, method, "nickName", tslModuleAdapterCallBack);
        if (nickName == null) {
            return;
        }
        TIMFriendshipManager.getInstance().setNickName(nickName.toString(), new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                HashMap hashMap = new HashMap();
                hashMap.put("errMsg", "setNickName:failed: " + code + " desc" + desc);
                tslModuleAdapterCallBack.error(hashMap);
            }

            @Override
            public void onSuccess() {
                HashMap hashMap = new HashMap();
                hashMap.put("errMsg", "setNickName:ok");
                tslModuleAdapterCallBack.success(hashMap);
            }
        });


    }


    /**
     * Reads the logged-in user's profile and returns its nick name and face URL.
     */
    @JSMethod
    public void getSelfProfile(final JSCallback success, final JSCallback failure, final JSCallback complete) {
        final TSLModuleAdapterCallBack tslModuleAdapterCallBack = new TSLModuleAdapterCallBack(success, failure, complete);
        TIMFriendshipManager.getInstance().getSelfProfile(new TIMValueCallBack<TIMUserProfile>() {
            @Override
            public void onError(int i, String s) {
                HashMap hashMap = new HashMap();
                hashMap.put("errMsg", "getSelfProfile:failed: " + i + " desc:" + s);
                tslModuleAdapterCallBack.error(hashMap);
            }

            @Override
            public void onSuccess(TIMUserProfile timUserProfile) {
                HashMap hashMap = new HashMap();
                hashMap.put("errMsg", "getSelfProfile:ok");
                hashMap.put("nickName", timUserProfile.getNickName());
                hashMap.put("faceUrl", timUserProfile.getFaceUrl());
                tslModuleAdapterCallBack.success(hashMap);
            }
        });
    }

    /**
     * Fetches the profile of one user by id, off the UI thread. An empty profile list from the SDK
     * counts as failure, and only the first profile is used.
     */
    @JSMethod(uiThread = false)
    public void getUsersProfile(JSONObject param, final JSCallback success, final JSCallback failure, final JSCallback complete) {
        final TSLModuleAdapterCallBack tslModuleAdapterCallBack = new TSLModuleAdapterCallBack(success, failure, complete);
        String method = "getUsersProfile";
        Object id = TSLModuleUtil.initParam(param, method, "id", tslModuleAdapterCallBack);
        if (id == null) {
            return;
        }

        List<String> users = new ArrayList<>();

        users.add(id.toString());

        TIMFriendshipManager.getInstance().getUsersProfile(users, new TIMValueCallBack<List<TIMUserProfile>>() {
            @Override
            public void onError(int i, String s) {
                HashMap hashMap = new HashMap();
                hashMap.put("errMsg", "getSelfProfile:failed: " + i + " desc:" + s);
                tslModuleAdapterCallBack.error(hashMap);
            }

            @Override
            public void onSuccess(List<TIMUserProfile> timUserProfiles) {
                if (timUserProfiles.size() > 0) {
                    HashMap hashMap = new HashMap();
                    hashMap.put("errMsg", "getSelfProfile:ok");
                    hashMap.put("nickName", timUserProfiles.get(0).getNickName());
                    hashMap.put("faceUrl", timUserProfiles.get(0).getFaceUrl());
                    tslModuleAdapterCallBack.success(hashMap);
                } else {
                    HashMap hashMap = new HashMap();
                    hashMap.put("errMsg", "getSelfProfile:failed");
                    tslModuleAdapterCallBack.error(hashMap);
                }
            }
        });

    }

    /**
     * Returns the SDK's login user straight to JS.
     */
    @JSMethod(uiThread = false)
    public String checkLoginStatusSync() {
        return TIMManager.getInstance().getLoginUser();
    }


    /**
     * The group methods use one callback instead of success, failure and complete. It gets success
     * as the string true or false, plus the SDK code and message on failure. The per-member
     * results are not passed on.
     */
    @JSMethod
    public void inviteGroupMember(String groupId, List<String> user, final JSCallback callback) {
        TIMGroupManager.getInstance().inviteGroupMember(groupId, user, new TIMValueCallBack<List<TIMGroupMemberResult>>() {
            @Override
            public void onError(int i, String s) {
                JSONObject ret = new JSONObject();
                ret.put("success", "false");
                ret.put("code", i);
                ret.put("message", s);
                callback.invoke(ret);
            }

            @Override
            public void onSuccess(List<TIMGroupMemberResult> timGroupMemberResults) {
                JSONObject ret = new JSONObject();
                ret.put("success", "true");
                callback.invoke(ret);
            }
        });
    }

    /**
     * Sends a join request for the group with the given reason.
     */
    @JSMethod
    public void applyJoinGroup(@NonNull String groupId, String reason, final JSCallback callback) {
        TIMGroupManager.getInstance().applyJoinGroup(groupId, reason, new TIMCallBack() {
            @Override
            public void onError(int i, String s) {
                JSONObject ret = new JSONObject();
                ret.put("success", "false");
                ret.put("code", i);
                ret.put("message", s);
                callback.invoke(ret);
            }

            @Override
            public void onSuccess() {
                JSONObject ret = new JSONObject();
                ret.put("success", "true");
                callback.invoke(ret);
            }
        });
    }

    /**
     * Leaves the group; the result shape matches the other group methods.
     */
    @JSMethod
    public void quitGroup(@NonNull String groupId, final JSCallback callback) {
        TIMGroupManager.getInstance().quitGroup(groupId, new TIMCallBack() {
            @Override
            public void onError(int i, String s) {
                JSONObject ret = new JSONObject();
                ret.put("success", "false");
                ret.put("code", i);
                ret.put("message", s);
                callback.invoke(ret);
            }

            @Override
            public void onSuccess() {
                JSONObject ret = new JSONObject();
                ret.put("success", "true");
                callback.invoke(ret);
            }
        });
    }

    /**
     * Removes the listed users from the group; as with inviting, JS learns only whether the call
     * as a whole succeeded.
     */
    @JSMethod
    public void deleteGroupMember(@NonNull String groupId, @NonNull List<String> user, final JSCallback callback) {
        TIMGroupManager.getInstance().deleteGroupMember(groupId, user, new TIMValueCallBack<List<TIMGroupMemberResult>>() {
            @Override
            public void onError(int i, String s) {
                JSONObject ret = new JSONObject();
                ret.put("success", "false");
                ret.put("code", i);
                ret.put("message", s);
                callback.invoke(ret);
            }

            @Override
            public void onSuccess(List<TIMGroupMemberResult> timGroupMemberResults) {
                JSONObject ret = new JSONObject();
                ret.put("success", "true");
                callback.invoke(ret);
            }
        });
    }


    /**
     * Changes the group's face URL.
     */
    @JSMethod
    public void setGroupFaceurl(String groupid, String faceUrl, final JSCallback callback) {
        TIMGroupManager.getInstance().modifyGroupFaceUrl(groupid, faceUrl, new TIMCallBack() {
            @Override
            public void onError(int i, String s) {
                JSONObject ret = new JSONObject();
                ret.put("success", "false");
                ret.put("code", i);
                ret.put("message", s);
                callback.invoke(ret);
            }

            @Override
            public void onSuccess() {
                JSONObject ret = new JSONObject();
                ret.put("success", "true");
                callback.invoke(ret);
            }
        });

    }


    /**
     * Requests details for one group and reads element 0 of the result. The three times are
     * formatted by TimeUtil.getTimeStr, and the other fields are copied as the SDK returns them.
     */
    @JSMethod
    public void getGroupDetailInfo(String groupid, final JSCallback callback) {
        List<String> list = new ArrayList<>();
        list.add(groupid);
        TIMGroupManager.getInstance().getGroupDetailInfo(list, new TIMValueCallBack<List<TIMGroupDetailInfo>>() {
            @Override
            public void onError(int i, String s) {
                JSONObject ret = new JSONObject();
                ret.put("success", "false");
                ret.put("code", i);
                ret.put("message", s);
                callback.invoke(ret);
            }

            @Override
            public void onSuccess(List<TIMGroupDetailInfo> timGroupDetailInfos) {
                JSONObject ret = new JSONObject();
                ret.put("success", "true");
                JSONObject data = new JSONObject();
                data.put("faceurl", timGroupDetailInfos.get(0).getFaceUrl());
                data.put("createtime", TimeUtil.getTimeStr(timGroupDetailInfos.get(0).getCreateTime()));
                data.put("groupid", timGroupDetailInfos.get(0).getGroupId());
                data.put("groupintroduction", timGroupDetailInfos.get(0).getGroupIntroduction());
                data.put("groupname", timGroupDetailInfos.get(0).getGroupName());
                data.put("groupnotification", timGroupDetailInfos.get(0).getGroupNotification());
                data.put("groupowner", timGroupDetailInfos.get(0).getGroupOwner());
                data.put("grouptype", timGroupDetailInfos.get(0).getGroupType());
                data.put("lastinfotime", TimeUtil.getTimeStr(timGroupDetailInfos.get(0).getLastInfoTime()));
                data.put("membernum", timGroupDetailInfos.get(0).getMemberNum());
                data.put("maxmembernum", timGroupDetailInfos.get(0).getMaxMemberNum());
                data.put("lastmsgtime", TimeUtil.getTimeStr(timGroupDetailInfos.get(0).getLastMsgTime()));
                ret.put("data", data);
                callback.invoke(ret);
            }
        });
    }

    /**
     * Deletes one message, off the UI thread. Both identify and messageId are required, but the
     * lookup uses messageId alone and searches only the shared list, so a message outside the
     * loaded chat is reported not found.
     */
    @JSMethod(uiThread = false)
    public void deleteMessage(JSONObject param, final JSCallback success, final JSCallback failure, final JSCallback complete) {
        final TSLModuleAdapterCallBack tslModuleAdapterCallBack = new TSLModuleAdapterCallBack(success, failure, complete);
        String method = "deleteMessage";
        Object id = TSLModuleUtil.initParam(param, method, "identify", tslModuleAdapterCallBack);
        if (id == null) {
            return;
        }

        Object messageId = TSLModuleUtil.initParam(param, method, "messageId", tslModuleAdapterCallBack);
        if (messageId == null) {
            return;
        }


        TIMMessage timMessage = null;
        String msgId = messageId.toString();
        if (!TextUtils.isEmpty(msgId)) {
            for (TIMMessage message : messages) {
                if (message.getMsgId().equals(msgId)) {
                    timMessage = message;
                    break;
                }
            }
            if (timMessage == null) {
                tslModuleAdapterCallBack.error("deleteMessage:fail message not found");
                return;
            }

        } else {
            tslModuleAdapterCallBack.error("deleteMessage:fail message not found");
            return;
        }

        // The message is removed through the SDK first and then from the shared list, so later
        // lookups by id no longer find it.
        timMessage.remove();
        messages.remove(timMessage);

        HashMap hashMap = new HashMap();
        hashMap.put("errMsg", "deleteMessage:ok");
        tslModuleAdapterCallBack.success(hashMap);

    }
}

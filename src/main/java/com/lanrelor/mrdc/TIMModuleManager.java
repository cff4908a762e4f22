/*
 * Singleton that builds display records (TeslaImConveration) for instant-messaging conversations
 * from the Tencent IM SDK. getAllConversitions rebuilds two caches, conDataList keyed by peer plus
 * type string and conversationHashMap keyed by peer. It then fetches group details and then user
 * profiles in sequence to fill in names and avatars before handing conDataList to the callback.
 * getTeslaImConveration does the same for a single conversation, and getLastMessage with
 * getSummary derives the last-message time, status and preview text. init must be given the
 * Application before anything that reads it, such as shouldMiInit or the group-tip summaries that
 * load string resources.
 */
package com.lanrelor.mrdc;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMFaceElem;
import com.tencent.TIMFriendshipManager;
import com.tencent.TIMGroupDetailInfo;
import com.tencent.TIMGroupManager;
import com.tencent.TIMGroupMemberInfo;
import com.tencent.TIMGroupTipsElem;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMTextElem;
import com.tencent.TIMUserProfile;
import com.tencent.TIMValueCallBack;
import com.lanrelor.mrdc.im.TeslaImConveration;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TIMModuleManager {
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static TIMModuleManager ourInstance = new TIMModuleManager();
    private Application application;
    private static final String TAG = TIMModuleManager.class.getName();
    /**
     * LinkedHashMap keeps the SDK's conversation order; callers receive this map object itself,
     * and the next getAllConversitions clears and refills it.
     */
    private HashMap<String, TeslaImConveration> conDataList = new LinkedHashMap<>();
    /**
     * Keyed by peer alone, unlike conDataList, which also appends the conversation type.
     */
    private HashMap<String, TIMConversation> conversationHashMap = new HashMap<>();//会话列表

    public static TIMModuleManager getInstance() {
        return ourInstance;
    }

    public void init(Application app) {
        this.application = app;
    }

    public Application getContext() {
        return application;
    }

    /**
     * Returns true only when a running process has this process's pid and a name equal to the
     * package name, that is, when the code runs in the app's main process.
     */
    private boolean shouldMiInit() {
        ActivityManager am = ((ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = application.getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reports a single-entry map keyed by peer once the profile or group lookup answers, on error
     * too (with name and avatar left unset); for conversation types other than C2C and Group the
     * callback is never invoked.
     */
    public void getTeslaImConveration(TIMConversation timConversation, GetCoversationCallBack callBack) {
        TeslaImConveration teslaImConveration = new TeslaImConveration();
        teslaImConveration.selfIdentify = timConversation.getIdentifer();
        teslaImConveration.otherSideIdentify = timConversation.getPeer();
        teslaImConveration.type = timConversation.getType().toString();
        teslaImConveration.unreadNum = "" + timConversation.getUnreadMessageNum();
        // Last-message fields are filled synchronously, before the asynchronous name lookup
        // starts.
        getLastMessage(timConversation, teslaImConveration);
        HashMap<String, TeslaImConveration> map = new HashMap<>();
        map.put(teslaImConveration.otherSideIdentify, teslaImConveration);
        ArrayList<String> list = new ArrayList<>();
        list.add(teslaImConveration.otherSideIdentify);
        if (timConversation.getType() == TIMConversationType.C2C) {

            TIMFriendshipManager.getInstance().getUsersProfile(list, new TIMValueCallBack<List<TIMUserProfile>>() {
                @Override
                public void onError(int i, String s) {

                    callBack.onSuccess(map);
                }

                @Override
                public void onSuccess(List<TIMUserProfile> timUserProfiles) {
                    // Only one id is requested, but if several results came back the last one
                    // would win.
                    for (TIMUserProfile timUserProfile : timUserProfiles
                            ) {
                        teslaImConveration.name = timUserProfile.getNickName();
                        teslaImConveration.avatar = timUserProfile.getFaceUrl();
                    }
                    callBack.onSuccess(map);
                }
            });
        } else if (timConversation.getType() == TIMConversationType.Group) {
            TIMGroupManager.getInstance().getGroupDetailInfo(list, new TIMValueCallBack<List<TIMGroupDetailInfo>>() {
                @Override
                public void onError(int i, String s) {
                    callBack.onSuccess(map);
                }

                @Override
                public void onSuccess(List<TIMGroupDetailInfo> timGroupDetailInfos) {
                    for (TIMGroupDetailInfo timGroupDetailInfo : timGroupDetailInfos
                            ) {
                        teslaImConveration.name = timGroupDetailInfo.getGroupName();
                        teslaImConveration.avatar = timGroupDetailInfo.getFaceUrl();
                    }
                    callBack.onSuccess(map);
                }
            });
        }
    }


    /**
     * 获取所有会话
     */
    public void getAllConversitions(GetCoversationCallBack callBack) {
        // A null callback makes the call do nothing, leaving both caches untouched.
        if (callBack != null) {
            conDataList.clear();
            conversationHashMap.clear();
            // With no conversations both caches end up empty and the callback gets a new empty
            // map, not conDataList.
            if (TIMManager.getInstance().getConversationCount() == 0) {
                callBack.onSuccess(new HashMap<String, TeslaImConveration>());
            } else {
                List<TIMConversation> list = TIMManager.getInstance().getConversionList();
                final List<String> C2Clist = new ArrayList<>();
                final List<String> Grouplist = new ArrayList<>();
                for (TIMConversation timConversation : list) {
                    // System conversations are left out of both caches and of the name lookups.
                    if (timConversation.getType() != TIMConversationType.System) {
                        conversationHashMap.put(timConversation.getPeer(), timConversation);
                        TeslaImConveration teslaImConveration = new TeslaImConveration();
                        teslaImConveration.selfIdentify = timConversation.getIdentifer();
                        teslaImConveration.otherSideIdentify = timConversation.getPeer();
                        teslaImConveration.type = timConversation.getType().toString();
                        teslaImConveration.unreadNum = "" + timConversation.getUnreadMessageNum();
                        // The key is the peer followed by the type's toString, for example peer
                        // 1001 in a C2C conversation gives 1001 followed by
                        // TIMConversationType.C2C.toString(); the lookups below rebuild this same
                        // key from a group id or user identifier.
                        conDataList.put(timConversation.getPeer() + timConversation.getType().toString(), teslaImConveration);
                        getLastMessage(timConversation, teslaImConveration);
                        switch (timConversation.getType()) {
                            case C2C:
                                C2Clist.add(timConversation.getPeer());
                                break;
                            case Group:
                                Grouplist.add(timConversation.getPeer());
                                break;
                            default:
                                break;
                        }
                    }

                }
                // Group details are fetched first, then friend profiles, each skipped with an
                // immediate true when its list is empty. The emitted booleans are ignored, and
                // onNext hands over conDataList even when an SDK lookup failed, because failures
                // arrive as onNext(false). onError fires only if an exception reaches the stream
                // itself.
                Observable.just(1).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .flatMap(new Function<Integer, ObservableSource<Boolean>>() {
                            @Override
                            public ObservableSource<Boolean> apply(Integer integer) throws Exception {
                                if (Grouplist.size() == 0) {
                                    return Observable.just(true);
                                }
                                return getGroupsDetailInfo(Grouplist);
                            }
                        }).flatMap(new Function<Boolean, ObservableSource<Boolean>>() {

                    @Override
                    public ObservableSource<Boolean> apply(Boolean aBoolean) throws Exception {
                        if (C2Clist.size() == 0) {
                            return Observable.just(true);
                        }
                        return getFriendsProfile(C2Clist);
                    }
                }).subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {

                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        callBack.onSuccess(conDataList);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        callBack.onError(throwable.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });

            }
        }
    }


    public interface GetCoversationCallBack {
        void onSuccess(HashMap<String, TeslaImConveration> conversationsMap);

        void onError(String e);
    }

    /**
     * 通过会话唯一id获取会话
     */
    public TIMConversation getConversitionByIdentify(String identify) {
        // A null or empty id returns null without a lookup.
        if (TextUtils.isEmpty(identify)) return null;
        return conversationHashMap.get(identify);
    }

    /**
     * 创建会话
     */
    public TIMConversation createTIMConversition(String identify, String type, boolean isAddToMap) {
        // A null type and any unrecognised type string both fall back to C2C.
        if (type == null) {
            type = "C2C";
        }
        TIMConversationType conversationType = TIMConversationType.C2C;
        switch (type) {
            case "C2C":
                conversationType = TIMConversationType.C2C;
                break;
            case "Group":
                conversationType = TIMConversationType.Group;
                break;
            case "System":
                conversationType = TIMConversationType.System;
                break;
            default:
                break;
        }
        TIMConversation timConversation = TIMManager.getInstance().getConversation(conversationType, identify);
        // Only when asked is the conversation cached, under the same identify key that
        // getConversitionByIdentify reads.
        if (isAddToMap) {
            conversationHashMap.put(identify, timConversation);
        }

        return timConversation;
    }

    /**
     * Emits a single false once the SDK answers, whether with success or error, and never
     * completes; downstream only waits for that one value.
     */
    public ObservableSource<Boolean> getGroupsDetailInfo(final List<String> Grouplist) {
        return new ObservableSource() {
            @Override
            public void subscribe(final Observer observer) {
                TIMGroupManager.getInstance().getGroupDetailInfo(Grouplist, new TIMValueCallBack<List<TIMGroupDetailInfo>>() {
                    @Override
                    public void onError(int code, String desc) {

                        observer.onNext(false);
                    }

                    @Override
                    public void onSuccess(List<TIMGroupDetailInfo> timGroupDetailInfos) {
                        for (TIMGroupDetailInfo timgroupdetailinfo : timGroupDetailInfos
                                ) {
                            // Rebuilds the conDataList key as group id plus the Group type string,
                            // matching how getAllConversitions stored it.
                            TeslaImConveration teslaImConveration = conDataList.get(timgroupdetailinfo.getGroupId() + TIMConversationType.Group.toString());
                            teslaImConveration.name = timgroupdetailinfo.getGroupName();
                            teslaImConveration.avatar = timgroupdetailinfo.getFaceUrl();
                        }
                        observer.onNext(false);
                    }
                });
            }
        };
    }

    public ObservableSource<Boolean> getFriendsProfile(final List<String> C2Clist) {
        return new ObservableSource() {
            @Override
            public void subscribe(final Observer observer) {
                TIMFriendshipManager.getInstance().getUsersProfile(C2Clist, new
                        TIMValueCallBack<List<TIMUserProfile>>() {
                            @Override
                            public void onError(int i, String s) {

                                observer.onNext(false);
                            }

                            @Override
                            public void onSuccess(List<TIMUserProfile> timUserProfiles) {
                                for (TIMUserProfile timUserProfile : timUserProfiles
                                        ) {
                                    // Rebuilds the conDataList key as user identifier plus the C2C
                                    // type string.
                                    TeslaImConveration teslaImConveration = conDataList.get(timUserProfile.getIdentifier() + TIMConversationType.C2C.toString());
                                    teslaImConveration.name = timUserProfile.getNickName();
                                    teslaImConveration.avatar = timUserProfile.getFaceUrl();
                                }
                                observer.onNext(false);

                            }
                        });
            }
        };
    }

    public void getLastMessage(TIMConversation timConversation, TeslaImConveration teslaImConveration) {
        // Asks the SDK for only the latest message; the fields are filled only when exactly one
        // comes back.
        List<TIMMessage> list = timConversation.getLastMsgs(1);
        if (list != null && list.size() == 1) {
            teslaImConveration.lastMessageTime = list.get(0).timestamp();
            teslaImConveration.lastMessageStatus = list.get(0).status().name();
            teslaImConveration.lastMessageSummary = getSummary(list.get(0));
        }
        // With no message, or a zero timestamp, the current time in epoch seconds stands in so
        // every record has a time.
        if (teslaImConveration.lastMessageTime == 0) {
            teslaImConveration.lastMessageTime = System.currentTimeMillis() / 1000L;
        }

    }

    /**
     * 消息预览
     */
    public String getSummary(TIMMessage message) {
        String result = "";
        // Only the first element's type chooses the preview: text and face messages concatenate
        // their text and face parts, group tips get a built sentence, and other types get a fixed
        // bracket label.
        if (message.getElement(0).getType() != null) {
            switch (message.getElement(0).getType()) {
                case Text:
                case Face:
                    result = getTextSummary(message);
                    break;
                case Image:
                    result = "[图片]";
                    break;
                case Sound:
                    result = "[语音]";
                    break;
                case Video:
                    result = "[视频]";
                    break;
                case File:
                    result = "[文件]";
                    break;
                case GroupTips:
                    result = getGroupSummary(message);
                    break;
                case Custom:
                    result = "[自定义消息]";
                    break;
                default:
                    result = "[未知消息类型]";
                    break;
            }
        }
        return result;
    }


    private String getTextSummary(TIMMessage message) {
        StringBuilder result = new StringBuilder();
        // Walks every element and keeps only text and face parts, so a mixed message previews as
        // its combined text.
        for (int i = 0; i < message.getElementCount(); i++) {
            switch (message.getElement(i).getType()) {
                case Text:
                    TIMTextElem textElem = (TIMTextElem) message.getElement(i);
                    result.append(textElem.getText());
                    break;
                case Face:
                    TIMFaceElem faceElem = (TIMFaceElem) message.getElement(i);
                    byte[] data = faceElem.getData();
                    // Face data is decoded as UTF-8 bytes; a face with null data adds nothing.
                    if (data != null) {
                        result.append(new String(data, Charset.forName("UTF-8")));
                    }
                    break;
                default:
                    break;
            }
        }
        return result.toString();
    }

    private String getGroupSummary(TIMMessage message) {
        TIMGroupTipsElem tipsElem = (TIMGroupTipsElem) message.getElement(0);
        StringBuilder stringBuilder = new StringBuilder();
        String summary;
        // The iterator is built once and consumed only by the Join or ModifyMemberInfo branch.
        Set<Map.Entry<String, TIMGroupMemberInfo>> set = tipsElem.getChangedGroupMemberInfo().entrySet();
        Iterator<Map.Entry<String, TIMGroupMemberInfo>> iterator = set.iterator();
        Map.Entry<String, TIMGroupMemberInfo> item;
        switch (tipsElem.getTipsType()) {
            case CancelAdmin:
            case SetAdmin:
                summary = getInstance().getContext().getString(R.string.summary_group_admin_change);
                break;
            case Join:
                // Each member name is followed by a space, so members A and B give "A B " before
                // the joined-members string.
                while (iterator.hasNext()) {
                    item = iterator.next();
                    stringBuilder.append(getName(item.getValue())).append(" ");
                }
                summary = stringBuilder + getInstance().getContext().getString(R.string.summary_group_mem_add);
                break;
            case Kick:
                // Only the first user in the tip's list is named.
                summary = tipsElem.getUserList().get(0) + getInstance().getContext().getString(R.string.summary_group_mem_kick);
                break;
            case Quit:
                // Names the operating user, not the changed-member map.
                summary = tipsElem.getOpUser() + getInstance().getContext().getString(R.string.summary_group_mem_quit);
                break;
            case ModifyMemberInfo:
                while (iterator.hasNext()) {
                    item = iterator.next();
                    stringBuilder.append(getName(item.getValue())).append(" ");
                }
                summary = stringBuilder + getInstance().getContext().getString(R.string.summary_group_mem_modify);
                break;
            case ModifyGroupInfo:
                summary = getInstance().getContext().getString(R.string.summary_group_info_change);
                break;
            default:
                summary = "";
                break;
        }
        return summary;
    }

    /**
     * Falls back to the user id when the member's name card is empty.
     */
    private String getName(TIMGroupMemberInfo info) {
        if (info.getNameCard().equals("")) {
            return info.getUser();
        } else {
            return info.getNameCard();
        }
    }

}

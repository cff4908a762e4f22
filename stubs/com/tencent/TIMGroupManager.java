// Stand-in for the Tencent IM SDK's TIMGroupManager: groups kept in memory on this device with
// their members and details. Each change of members or info posts a group-tips message to the
// group's conversation of the logged-in user when they are concerned. An unknown group answers
// error 10010 (group not found).
package com.tencent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps each group, with its members and details, only in a map in this process's memory, so
 * groups are seen only on this device and are lost when the process ends, unlike the Tencent IM
 * SDK, which keeps groups on its server. Every callback runs on the caller's thread before the
 * method returns, whereas the real SDK answers asynchronously after the server replies.
 */
public class TIMGroupManager {
    static final int ERR_NO_PERMISSION = 10007;
    static final int ERR_OWNER_QUIT = 10009;
    static final int ERR_GROUP_NOT_FOUND = 10010;
    static final int ERR_ALREADY_MEMBER = 10013;
    static final int ERR_GROUP_EXISTS = 10025;
    private static final TIMGroupManager instance = new TIMGroupManager();
    private final Map<String, TIMGroupDetailInfo> groups = new HashMap<>();

    public static TIMGroupManager getInstance() {
        return instance;
    }

    private static String me() {
        return TIMManager.getInstance().getLoginUser();
    }

    private static long now() {
        return System.currentTimeMillis() / 1000L;
    }

    /** 0 when the group exists and user is a member, else the error code. */
    synchronized int checkMember(String groupId, String user) {
        if (user.isEmpty()) return TIMManager.ERR_NOT_LOGGED_IN;
        TIMGroupDetailInfo group = groups.get(groupId);
        if (group == null) return ERR_GROUP_NOT_FOUND;
        return group.members.containsKey(user) ? 0 : ERR_NO_PERMISSION;
    }

    synchronized void touch(String groupId, long time) {
        TIMGroupDetailInfo group = groups.get(groupId);
        if (group != null) group.lastMsgTime = time;
    }

    private static void done(TIMCallBack cb, int code) {
        if (cb == null) return;
        if (code == 0) cb.onSuccess();
        else cb.onError(code, describe(code));
    }

    private static String describe(int code) {
        switch (code) {
            case TIMManager.ERR_NOT_LOGGED_IN: return "not logged in";
            case ERR_NO_PERMISSION: return "not a member or no permission";
            case ERR_OWNER_QUIT: return "the owner cannot quit the group";
            case ERR_GROUP_NOT_FOUND: return "group not found";
            case ERR_ALREADY_MEMBER: return "already a group member";
            case ERR_GROUP_EXISTS: return "group id already used";
            default: return "invalid parameter";
        }
    }

    /** Creates a group owned by the logged-in user, who is its first member. */
    public void createGroup(String type, List<String> members, String name, String groupId, TIMValueCallBack<String> cb) {
        int code = 0;
        synchronized (this) {
            String me = me();
            if (me.isEmpty()) code = TIMManager.ERR_NOT_LOGGED_IN;
            else if (groupId == null || groupId.isEmpty()) code = TIMManager.ERR_INVALID;
            else if (groups.containsKey(groupId)) code = ERR_GROUP_EXISTS;
            else {
                TIMGroupDetailInfo group = new TIMGroupDetailInfo(groupId, type, name == null ? groupId : name, me, now());
                group.members.put(me, new TIMGroupMemberInfo(me));
                if (members != null) {
                    for (String user : members) group.members.put(user, new TIMGroupMemberInfo(user));
                }
                groups.put(groupId, group);
            }
        }
        if (code == 0) cb.onSuccess(groupId);
        else cb.onError(code, describe(code));
    }

    /** Details are for members only. */
    public void getGroupDetailInfo(List<String> groupIds, TIMValueCallBack<List<TIMGroupDetailInfo>> cb) {
        lookUp(groupIds, true, cb);
    }

    public void getGroupPublicInfo(List<String> groupIds, TIMValueCallBack<List<TIMGroupDetailInfo>> cb) {
        lookUp(groupIds, false, cb);
    }

    private void lookUp(List<String> groupIds, boolean members, TIMValueCallBack<List<TIMGroupDetailInfo>> cb) {
        List<TIMGroupDetailInfo> result = new ArrayList<>();
        int code = 0;
        synchronized (this) {
            for (String id : groupIds) {
                int c = checkMember(id, me());
                if (c == TIMManager.ERR_NOT_LOGGED_IN || c == ERR_GROUP_NOT_FOUND || (members && c != 0)) {
                    code = c;
                    break;
                }
                result.add(groups.get(id));
            }
        }
        if (code == 0) cb.onSuccess(result);
        else cb.onError(code, describe(code));
    }

    /** A member adds users; users already in the group get result 2. */
    public void inviteGroupMember(String groupId, List<String> users, TIMValueCallBack<List<TIMGroupMemberResult>> cb) {
        List<TIMGroupMemberResult> results = new ArrayList<>();
        int code;
        synchronized (this) {
            code = checkMember(groupId, me());
            if (code == 0) {
                TIMGroupDetailInfo group = groups.get(groupId);
                List<String> added = new ArrayList<>();
                for (String user : users) {
                    boolean isNew = !group.members.containsKey(user);
                    if (isNew) {
                        group.members.put(user, new TIMGroupMemberInfo(user));
                        added.add(user);
                    }
                    results.add(new TIMGroupMemberResult(user, isNew ? 1 : 2));
                }
                if (!added.isEmpty()) tips(group, TIMGroupTipsType.Join, me(), added);
            }
        }
        if (code == 0) cb.onSuccess(results);
        else cb.onError(code, describe(code));
    }

    /** The logged-in user joins at once; no approval is needed on this device. */
    public void applyJoinGroup(String groupId, String reason, TIMCallBack cb) {
        int code;
        synchronized (this) {
            String me = me();
            code = checkMember(groupId, me);
            if (code == 0) code = ERR_ALREADY_MEMBER;
            else if (code == ERR_NO_PERMISSION) {
                code = 0;
                TIMGroupDetailInfo group = groups.get(groupId);
                group.members.put(me, new TIMGroupMemberInfo(me));
                tips(group, TIMGroupTipsType.Join, me, Collections.singletonList(me));
            }
        }
        done(cb, code);
    }

    /** The owner can only leave an AVChatRoom group. */
    public void quitGroup(String groupId, TIMCallBack cb) {
        int code;
        synchronized (this) {
            String me = me();
            code = checkMember(groupId, me);
            TIMGroupDetailInfo group = groups.get(groupId);
            if (code == 0 && group.groupOwner.equals(me) && !"AVChatRoom".equals(group.groupType)) {
                code = ERR_OWNER_QUIT;
            }
            if (code == 0) {
                group.members.remove(me);
                tips(group, TIMGroupTipsType.Quit, me, Collections.singletonList(me));
            }
        }
        done(cb, code);
    }

    /** Only the owner removes members; users not in the group get result 2. */
    public void deleteGroupMember(String groupId, List<String> users, TIMValueCallBack<List<TIMGroupMemberResult>> cb) {
        List<TIMGroupMemberResult> results = new ArrayList<>();
        int code;
        synchronized (this) {
            code = checkMember(groupId, me());
            TIMGroupDetailInfo group = groups.get(groupId);
            if (code == 0 && !group.groupOwner.equals(me())) code = ERR_NO_PERMISSION;
            if (code == 0) {
                List<String> removed = new ArrayList<>();
                for (String user : users) {
                    boolean was = !user.equals(group.groupOwner) && group.members.remove(user) != null;
                    if (was) removed.add(user);
                    results.add(new TIMGroupMemberResult(user, was ? 1 : 2));
                }
                if (!removed.isEmpty()) tips(group, TIMGroupTipsType.Kick, me(), removed);
            }
        }
        if (code == 0) cb.onSuccess(results);
        else cb.onError(code, describe(code));
    }

    public void modifyGroupFaceUrl(String groupId, String url, TIMCallBack cb) {
        int code;
        synchronized (this) {
            code = checkMember(groupId, me());
            if (code == 0) {
                TIMGroupDetailInfo group = groups.get(groupId);
                group.faceUrl = url == null ? "" : url;
                group.lastInfoTime = now();
                tips(group, TIMGroupTipsType.ModifyGroupInfo, me(), Collections.<String>emptyList());
            }
        }
        done(cb, code);
    }

    /** Posts a tips message to the group's conversation; it arrives when the logged-in user is concerned. */
    private void tips(TIMGroupDetailInfo group, TIMGroupTipsType type, String opUser, List<String> users) {
        String me = me();
        if (!group.members.containsKey(me) && !users.contains(me)) return;
        TIMMessage msg = new TIMMessage();
        msg.addElement(new TIMGroupTipsElem(type, opUser, users));
        msg.conversation = new TIMConversation(TIMConversationType.Group, group.groupId);
        msg.sender = opUser;
        msg.timestamp = now();
        msg.status = TIMMessageStatus.SendSucc;
        msg.read = opUser.equals(me);
        group.lastMsgTime = msg.timestamp;
        TIMManager.getInstance().store(msg);
        TIMManager.getInstance().deliver(msg);
    }
}

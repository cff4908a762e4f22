// Stand-in for the Tencent IM SDK's TIMFriendshipManager: profiles known on this device. Every
// user who logs in here gets a profile; the logged-in user sets their own nickname and face url.
package com.tencent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TIMFriendshipManager {
    private static final TIMFriendshipManager instance = new TIMFriendshipManager();
    private final Map<String, TIMUserProfile> profiles = new HashMap<>();

    public static TIMFriendshipManager getInstance() {
        return instance;
    }

    synchronized TIMUserProfile knownProfile(String id) {
        return profiles.get(id);
    }

    /** The logged-in user's profile, made on first use; null when logged out. */
    synchronized TIMUserProfile self() {
        String me = TIMManager.getInstance().getLoginUser();
        if (me.isEmpty()) return null;
        TIMUserProfile profile = profiles.get(me);
        if (profile == null) {
            profile = new TIMUserProfile(me);
            profiles.put(me, profile);
        }
        return profile;
    }

    public void setNickName(String nickName, TIMCallBack cb) {
        TIMUserProfile profile = self();
        if (profile == null) {
            cb.onError(TIMManager.ERR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        profile.nickName = nickName == null ? "" : nickName;
        cb.onSuccess();
    }

    public void setFaceUrl(String faceUrl, TIMCallBack cb) {
        TIMUserProfile profile = self();
        if (profile == null) {
            cb.onError(TIMManager.ERR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        profile.faceUrl = faceUrl == null ? "" : faceUrl;
        cb.onSuccess();
    }

    public void getSelfProfile(TIMValueCallBack<TIMUserProfile> cb) {
        TIMUserProfile profile = self();
        if (profile == null) {
            cb.onError(TIMManager.ERR_NOT_LOGGED_IN, "not logged in");
        } else {
            cb.onSuccess(profile);
        }
    }

    /** The known profiles among the ids, in the order asked; unknown ids are left out. */
    public void getUsersProfile(List<String> ids, TIMValueCallBack<List<TIMUserProfile>> cb) {
        if (self() == null) {
            cb.onError(TIMManager.ERR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        List<TIMUserProfile> result = new ArrayList<>();
        for (String id : ids) {
            TIMUserProfile profile = knownProfile(id);
            if (profile != null) result.add(profile);
        }
        cb.onSuccess(result);
    }
}

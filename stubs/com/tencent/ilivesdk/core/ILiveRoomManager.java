// Stand-in for the Tencent iLive SDK's ILiveRoomManager. An iLive room is an IM group plus an
// audio/video session; here there is no audio/video session and nothing connects anywhere: a room
// is the IM stand-in's group (TIMGroupManager) of the same id, created or joined by the logged-in
// user, and group messages go to that group's conversation. The room's member status listener
// hears of this user's camera and microphone changes (event ids 3/4 camera on/off, 5/6 audio
// on/off). Results reach the callbacks on the main thread, as the SDK delivers them.
package com.tencent.ilivesdk.core;

import android.os.Handler;
import android.os.Looper;

import com.tencent.TIMCallBack;
import com.tencent.TIMConversationType;
import com.tencent.TIMCustomElem;
import com.tencent.TIMGroupManager;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMValueCallBack;
import com.tencent.callsdk.ILVCallManager;
import com.tencent.ilivesdk.ILiveCallBack;
import com.tencent.ilivesdk.ILiveConstants;
import com.tencent.ilivesdk.ILiveMemStatusLisenter;
import com.tencent.ilivesdk.data.msg.ILiveCustomMessage;

public class ILiveRoomManager {

    private static final int ERR_ALREADY_MEMBER = 10013;
    private static final ILiveRoomManager instance = new ILiveRoomManager();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private int roomId;
    private ILiveRoomOption roomOption;
    private boolean paused;

    public static ILiveRoomManager getInstance() {
        return instance;
    }

    /** The camera and audio pause with the page; here only remembered. */
    public int onPause() {
        paused = true;
        return 0;
    }

    public int onResume() {
        paused = false;
        return 0;
    }

    /** Creates the room (its group) and enters it. */
    public int createRoom(final int id, final ILiveRoomOption option, final ILiveCallBack callBack) {
        int check = checkEnter(id, option);
        if (check != 0) {
            post(callBack, ILiveConstants.Module_ILiveSDK, check, "cannot create room " + id);
            return check;
        }
        String type = option.getGroupType() == null ? "AVChatRoom" : option.getGroupType();
        TIMGroupManager.getInstance().createGroup(type, null, String.valueOf(id), String.valueOf(id),
                new TIMValueCallBack<String>() {
                    @Override
                    public void onError(int code, String desc) {
                        post(callBack, ILiveConstants.Module_IMSDK, code, desc);
                    }

                    @Override
                    public void onSuccess(String groupId) {
                        enter(id, option, callBack);
                    }
                });
        return 0;
    }

    /** Enters an existing room (joins its group). */
    public int joinRoom(final int id, final ILiveRoomOption option, final ILiveCallBack callBack) {
        int check = checkEnter(id, option);
        if (check != 0) {
            post(callBack, ILiveConstants.Module_ILiveSDK, check, "cannot join room " + id);
            return check;
        }
        TIMGroupManager.getInstance().applyJoinGroup(String.valueOf(id), "", new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                if (code == ERR_ALREADY_MEMBER) {
                    enter(id, option, callBack);
                } else {
                    post(callBack, ILiveConstants.Module_IMSDK, code, desc);
                }
            }

            @Override
            public void onSuccess() {
                enter(id, option, callBack);
            }
        });
        return 0;
    }

    private int checkEnter(int id, ILiveRoomOption option) {
        if (!ILiveLoginManager.getInstance().isLogin()) {
            return ILiveConstants.ERR_NOT_LOGIN;
        }
        if (id <= 0 || option == null) {
            return ILiveConstants.INVALID_INTF_PARAMETER;
        }
        if (roomId != 0) {
            return ILiveConstants.ERR_ALREADY_IN_ROOM;
        }
        return 0;
    }

    private void enter(final int id, ILiveRoomOption option, final ILiveCallBack callBack) {
        roomId = id;
        roomOption = option;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callBack != null) {
                    callBack.onSuccess(id);
                }
            }
        });
        String me = ILiveLoginManager.getInstance().getMyUserId();
        if (ILVCallManager.getInstance().isCameraEnabled()) {
            notifyEndpoint(3, me);
        }
        if (ILVCallManager.getInstance().isMicEnabled()) {
            notifyEndpoint(5, me);
        }
    }

    /** Leaves the room (its group); the callback fails when this user is in no room. */
    public int quitRoom(final ILiveCallBack callBack) {
        if (roomId == 0) {
            post(callBack, ILiveConstants.Module_ILiveSDK, ILiveConstants.ERR_ROOM_NOT_EXIST, "not in a room");
            return ILiveConstants.ERR_ROOM_NOT_EXIST;
        }
        String groupId = String.valueOf(roomId);
        roomId = 0;
        roomOption = null;
        TIMGroupManager.getInstance().quitGroup(groupId, null);
        post(callBack, null, 0, null);
        return 0;
    }

    /** Sends custom data to the room's group conversation. */
    public int sendGroupMessage(String groupId, ILiveCustomMessage message, final ILiveCallBack callBack) {
        if (roomId == 0 || !String.valueOf(roomId).equals(groupId) || message == null) {
            post(callBack, ILiveConstants.Module_ILiveSDK, ILiveConstants.ERR_ROOM_NOT_EXIST, "not in room " + groupId);
            return ILiveConstants.ERR_ROOM_NOT_EXIST;
        }
        TIMCustomElem elem = new TIMCustomElem();
        elem.setData(message.getData());
        TIMMessage msg = new TIMMessage();
        msg.addElement(elem);
        TIMManager.getInstance().getConversation(TIMConversationType.Group, groupId)
                .sendMessage(msg, new TIMValueCallBack<TIMMessage>() {
                    @Override
                    public void onError(int code, String desc) {
                        post(callBack, ILiveConstants.Module_IMSDK, code, desc);
                    }

                    @Override
                    public void onSuccess(TIMMessage timMessage) {
                        post(callBack, null, 0, null);
                    }
                });
        return 0;
    }

    /** Tells the room's member status listener that a member's camera or audio changed. */
    public void notifyEndpoint(final int eventId, final String id) {
        if (roomId == 0 || id == null || roomOption == null) {
            return;
        }
        final ILiveMemStatusLisenter listener = roomOption.getRoomMemberStatusLisenter();
        if (listener == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onEndpointsUpdateInfo(eventId, new String[]{id});
            }
        });
    }

    /** Posts a result: success when module is null, else an error. */
    private void post(final ILiveCallBack callBack, final String module, final int code, final String desc) {
        if (callBack == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (module == null) {
                    callBack.onSuccess(null);
                } else {
                    callBack.onError(module, code, desc);
                }
            }
        });
    }
}

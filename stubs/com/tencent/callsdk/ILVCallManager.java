// Stand-in for the Tencent call SDK's ILVCallManager. A real call needs a camera, a renderer and
// Tencent's servers; none of that is here and nothing connects anywhere. What it keeps is the
// bookkeeping the app runs on: calls get ids, their members and state; results and events reach the
// callbacks and listeners on the main thread, as the SDK delivers them. Nobody else can answer on
// this device, so a call rings here only when it is made to (or a user invited is) the logged-in
// user; otherwise it ends unanswered after the configured timeout. Camera, microphone and their
// switches only remember their state and tell the call's member listener and the room's status
// listener.
package com.tencent.callsdk;

import android.os.Handler;
import android.os.Looper;

import com.tencent.ilivesdk.ILiveCallBack;
import com.tencent.ilivesdk.ILiveConstants;
import com.tencent.ilivesdk.core.ILiveLoginManager;
import com.tencent.ilivesdk.core.ILiveRoomManager;
import com.tencent.ilivesdk.core.impl.ILVBRoom;
import com.tencent.ilivesdk.view.AVRootView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class ILVCallManager {

    /** Video source type of a camera stream in AVRootView. */
    private static final int SRC_TYPE_CAMERA = 1;

    private static final ILVCallManager instance = new ILVCallManager();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<ILVIncomingListener> incomingListeners = new CopyOnWriteArrayList<>();
    private final List<ILVCallListener> callListeners = new CopyOnWriteArrayList<>();
    private final Map<Integer, Call> calls = new LinkedHashMap<>();
    private ILVCallConfig config = new ILVCallConfig();
    private int nextCallId = 1;
    private int curCameraId = 0;
    private boolean cameraEnabled = true;
    private boolean micEnabled = true;

    private static class Call {
        final int id;
        final String sponsor;
        final List<String> members;
        final ILVCallOption option;
        ILVCallOption acceptOption;
        boolean established;
        Runnable timeout;

        Call(int id, String sponsor, List<String> members, ILVCallOption option) {
            this.id = id;
            this.sponsor = sponsor;
            this.members = new ArrayList<>(members);
            this.option = option;
        }
    }

    public static ILVCallManager getInstance() {
        return instance;
    }

    public int init(ILVCallConfig config) {
        this.config = config == null ? new ILVCallConfig() : config;
        return 0;
    }

    /**
     * The app registers one incoming listener per start; a listener of the same class added again
     * takes the place of the earlier one.
     */
    public void addIncomingListener(ILVIncomingListener listener) {
        for (ILVIncomingListener l : incomingListeners) {
            if (l.getClass() == listener.getClass()) {
                incomingListeners.remove(l);
            }
        }
        incomingListeners.add(listener);
    }

    public void addCallListener(ILVCallListener listener) {
        if (listener != null && !callListeners.contains(listener)) {
            callListeners.add(listener);
        }
    }

    public void removeCallListener(ILVCallListener listener) {
        callListeners.remove(listener);
    }

    /** Starts a one-to-one call; returns its id (0 when it could not start; the callback says why). */
    public int makeCall(String toUserId, ILVCallOption option, ILiveCallBack callBack) {
        return startCall(Collections.singletonList(toUserId), option, callBack);
    }

    /** Starts a call with several users; returns its id (0 when it could not start). */
    public int makeMutiCall(List<String> nums, ILVCallOption option, ILiveCallBack callBack) {
        return startCall(nums == null ? Collections.<String>emptyList() : nums, option, callBack);
    }

    private int startCall(List<String> nums, ILVCallOption option, final ILiveCallBack callBack) {
        final String me = ILiveLoginManager.getInstance().getMyUserId();
        if (me == null) {
            postError(callBack, ILiveConstants.ERR_NOT_LOGIN, "not login");
            return 0;
        }
        if (nums.isEmpty() || option == null) {
            postError(callBack, ILiveConstants.INVALID_INTF_PARAMETER, "no callee");
            return 0;
        }
        for (String id : nums) {
            if (id == null || id.trim().isEmpty()) {
                postError(callBack, ILiveConstants.INVALID_INTF_PARAMETER, "empty callee id");
                return 0;
            }
        }
        final Call call = new Call(nextCallId++, me, nums, option);
        calls.put(call.id, call);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callBack != null) {
                    callBack.onSuccess(call.id);
                }
            }
        });
        if (call.members.contains(me)) {
            ring(call);
        }
        call.timeout = new Runnable() {
            @Override
            public void run() {
                if (calls.get(call.id) == call && !call.established) {
                    finish(call, ILVCallConstants.ERR_CALL_RESPONSE_TIMEOUT, "no answer");
                }
            }
        };
        handler.postDelayed(call.timeout, config.getTimeOut() * 1000L);
        return call.id;
    }

    /** The call rings on this device: the incoming listeners hear of it (or it is busy). */
    private void ring(final Call call) {
        if (config.isAutoBusy() && hasOtherEstablishedCall(call.id)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (calls.get(call.id) == call && !call.established) {
                        finish(call, ILVCallConstants.ERR_CALL_BUSY, "busy");
                    }
                }
            });
            return;
        }
        final ILVIncomingNotification notification = new ILVIncomingNotification(call.sponsor,
                ILiveLoginManager.getInstance().getMyUserId(), call.option.getCallTips(), null, call.members);
        final int callType = call.option.getCallType();
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (ILVIncomingListener l : incomingListeners) {
                    l.onNewIncomingCall(call.id, callType, notification);
                }
            }
        });
    }

    private boolean hasOtherEstablishedCall(int callId) {
        for (Call c : calls.values()) {
            if (c.id != callId && c.established) {
                return true;
            }
        }
        return false;
    }

    /** Answers a ringing call; 0 on success, an error code when the id names no running call. */
    public int acceptCall(int callId, ILVCallOption option) {
        final Call call = calls.get(callId);
        if (call == null) {
            return ILiveConstants.ERR_CALL_NOT_EXIST;
        }
        if (call.established) {
            return 0;
        }
        call.established = true;
        call.acceptOption = option;
        handler.removeCallbacks(call.timeout);
        AVRootView view = ILVBRoom.getInstance().getRoomView();
        if (view != null) {
            for (String id : call.members) {
                view.renderUserView(id, SRC_TYPE_CAMERA);
            }
            view.renderUserView(call.sponsor, SRC_TYPE_CAMERA);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (ILVCallListener l : callListeners) {
                    l.onCallEstablish(call.id);
                }
            }
        });
        return 0;
    }

    /** Declines a call that has not been answered. */
    public int rejectCall(int callId) {
        Call call = calls.get(callId);
        if (call == null || call.established) {
            return ILiveConstants.ERR_CALL_NOT_EXIST;
        }
        finish(call, ILVCallConstants.ERR_CALL_REFUSE, "rejected");
        return 0;
    }

    /** Hangs up (or cancels) a running call. */
    public int endCall(int callId) {
        Call call = calls.get(callId);
        if (call == null) {
            return ILiveConstants.ERR_CALL_NOT_EXIST;
        }
        finish(call, ILVCallConstants.ERR_CALL_HANGUP, "hang up");
        return 0;
    }

    /** Adds users to a running call; an invited logged-in user hears it ring. */
    public int inviteUser(int callId, List<String> nums) {
        Call call = calls.get(callId);
        if (call == null) {
            return ILiveConstants.ERR_CALL_NOT_EXIST;
        }
        if (nums == null || nums.isEmpty()) {
            return ILiveConstants.INVALID_INTF_PARAMETER;
        }
        String me = ILiveLoginManager.getInstance().getMyUserId();
        boolean ringsHere = false;
        for (String id : nums) {
            if (id != null && !id.trim().isEmpty() && !call.members.contains(id)) {
                call.members.add(id);
                ringsHere |= id.equals(me);
            }
        }
        if (ringsHere) {
            ring(call);
        }
        return 0;
    }

    private void finish(final Call call, final int endResult, final String endInfo) {
        calls.remove(call.id);
        handler.removeCallbacks(call.timeout);
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (ILVCallListener l : callListeners) {
                    l.onCallEnd(call.id, endResult, endInfo);
                }
            }
        });
    }

    private void postError(final ILiveCallBack callBack, final int code, final String msg) {
        if (callBack == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onError(ILiveConstants.Module_ILVCall, code, msg);
            }
        });
    }

    /** The view that shows the call's video; the local camera shows in it while enabled. */
    public int initAvView(AVRootView view) {
        ILVBRoom.getInstance().initAvRootView(view);
        String me = ILiveLoginManager.getInstance().getMyUserId();
        if (view != null && me != null && cameraEnabled) {
            view.renderUserView(me, SRC_TYPE_CAMERA);
        }
        return 0;
    }

    /** Releases the call SDK: running calls end and the room, if any, is left. */
    public void onDestory() {
        for (Call call : new ArrayList<>(calls.values())) {
            finish(call, ILVCallConstants.ERR_CALL_LOCAL_CANCEL, "call sdk destroyed");
        }
        ILiveRoomManager.getInstance().quitRoom(null);
        ILVBRoom.getInstance().initAvRootView(null);
    }

    public int enableCamera(int cameraId, boolean enable) {
        if (enable) {
            curCameraId = cameraId;
        }
        if (cameraEnabled == enable) {
            return 0;
        }
        cameraEnabled = enable;
        String me = ILiveLoginManager.getInstance().getMyUserId();
        AVRootView view = ILVBRoom.getInstance().getRoomView();
        if (enable && view != null && me != null) {
            view.renderUserView(me, SRC_TYPE_CAMERA);
        }
        notifyMembers(me, true, enable);
        ILiveRoomManager.getInstance().notifyEndpoint(enable ? 3 : 4, me);
        return 0;
    }

    public boolean isCameraEnabled() {
        return cameraEnabled;
    }

    public int getCurCameraId() {
        return curCameraId;
    }

    public int switchCamera(int cameraId) {
        if (cameraId != 0 && cameraId != 1) {
            return ILiveConstants.INVALID_INTF_PARAMETER;
        }
        curCameraId = cameraId;
        return 0;
    }

    public int enableMic(boolean enable) {
        if (micEnabled == enable) {
            return 0;
        }
        micEnabled = enable;
        String me = ILiveLoginManager.getInstance().getMyUserId();
        notifyMembers(me, false, enable);
        ILiveRoomManager.getInstance().notifyEndpoint(enable ? 5 : 6, me);
        return 0;
    }

    public boolean isMicEnabled() {
        return micEnabled;
    }

    /** Tells the member listeners of the established calls that this user's camera/mic changed. */
    private void notifyMembers(final String id, final boolean camera, final boolean enable) {
        if (id == null) {
            return;
        }
        final List<ILVBCallMemberListener> listeners = new ArrayList<>();
        for (Call call : calls.values()) {
            if (call.established) {
                if (call.option.getMemberListener() != null && !listeners.contains(call.option.getMemberListener())) {
                    listeners.add(call.option.getMemberListener());
                }
                if (call.acceptOption != null && call.acceptOption.getMemberListener() != null
                        && !listeners.contains(call.acceptOption.getMemberListener())) {
                    listeners.add(call.acceptOption.getMemberListener());
                }
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (ILVBCallMemberListener l : listeners) {
                    if (camera) {
                        l.onCameraEvent(id, enable);
                    } else {
                        l.onMicEvent(id, enable);
                    }
                }
            }
        });
    }
}

/*
 * Runs a video or audio call screen. It reads the call parameters from the launching Intent,
 * merges them into the Weex page's initial JSON, and enters a room through the live SDK. When the
 * group lookup succeeds it joins the room, and for two lookup error codes it creates the room
 * instead. Start, error, establish, member camera or audio changes and end are each reported as a
 * map to TSLCallModule.onCallStatusListener, always tagged with callId. Member callbacks fill
 * videoStatus and audioStatus, and the first remote camera-on establishes the call. Bus events
 * accept, end, reject and invite the call. A custom group message with userAction 2060 ends it,
 * sent on end and read back through the MessageEvent observer that onCreate adds and onDestroy
 * removes.
 */
package com.lanrelor.mrdc.call;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.utils.WXLogUtils;
import com.taobao.weex.utils.WXSoInstallMgrSdk;
import com.tencent.TIMCustomElem;
import com.tencent.TIMElemType;
import com.tencent.TIMGroupDetailInfo;
import com.tencent.TIMGroupManager;
import com.tencent.TIMMessage;
import com.tencent.TIMValueCallBack;
import com.tencent.callsdk.ILVCallManager;
import com.tencent.callsdk.ILVCallOption;
import com.tencent.ilivesdk.ILiveCallBack;
import com.tencent.ilivesdk.ILiveMemStatusLisenter;
import com.tencent.ilivesdk.core.ILiveLog;
import com.tencent.ilivesdk.core.ILiveLoginManager;
import com.tencent.ilivesdk.core.ILiveRoomManager;
import com.tencent.ilivesdk.data.msg.ILiveCustomMessage;
import com.tencent.ilivesdk.view.AVRootView;
import com.tencent.ilivesdk.view.AVVideoView;
import com.lanrelor.mrdc.R;
import com.lanrelor.mrdc.TSLCallModule;
import com.lanrelor.mrdc.call.event.TSLCallAcceptCallEvent;
import com.lanrelor.mrdc.call.event.TSLCallEndCallEvent;
import com.lanrelor.mrdc.call.event.TSLCallInviteUserEvent;
import com.lanrelor.mrdc.call.event.TSLCallRejectCallEvent;
import com.lanrelor.mrdc.im.event.MessageEvent;
import com.lanrelor.mrdc.teslacore.ui.TSLCoreAbsWeexActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.greenrobot.eventbus.Subscribe;

public class TSLYMZCallActivity extends TSLCoreAbsWeexActivity implements ILiveMemStatusLisenter, Observer {

    private final static String TAG = "TSLCallActivity";
    private AVRootView mRootView;

    /**
     * Read from the CALLID extra and 0 when absent. isCallPart is true exactly when callId is 0,
     * and only the false case acts on an accept event.
     */
    private int callId;
    private boolean isCallPart;
    private String remoteId;
    private String callTips;
    private int callType;
    /**
     * roomId is the raw string and is used as the target for group messages. roomIdInt is its
     * parsed form, used for the group lookup, createRoom and joinRoom, and it stays 0 when the
     * extra is empty or not a number.
     */
    private String roomId;
    private int roomIdInt;
    /**
     * Keyed by member id. Besides tracking state, the size of videoStatus decides in update
     * whether an end message closes the whole call or only drops its sender.
     */
    HashMap<String, Boolean> videoStatus = new HashMap<>();
    HashMap<String, Boolean> audioStatus = new HashMap<>();
    /**
     * Guards callEstablish so the first view swap and the CALL_ESTABLISH report happen once per
     * activity.
     */
    boolean calling = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features have to be requested before setContentView, which runs further down only
        // when a Uri is present.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Registered before the Uri check, so the observer is active even when nothing else gets
        // set up; onDestroy removes it in every case.
        MessageEvent.getInstance().addObserver(this);
        if (getSupportActionBar() != null) getSupportActionBar().hide();
        Intent intent = getIntent();
        Uri uri = intent.getData();
        if (uri != null) {
            // mUri, mInstance and mContainer are not declared here, so they come from the base
            // activity.
            mUri = mInstance.rewriteUri(uri, "bundle");
            setContentView(R.layout.tsllive_activity_live);
            mContainer = (ViewGroup) findViewById(R.id.tsl_page_container);
            mRootView = (AVRootView) findViewById(R.id.tsl_live_avRootView);
            mRootView.setGravity(2);
            // All call setup is gated on this check; without CPU support the layout is shown but
            // no room is entered and no status is ever reported.
            if (WXSoInstallMgrSdk.isCPUSupport()) {
                callId = getIntent().getIntExtra("CALLID", 0);
                if (callId == 0) {
                    isCallPart = true;
                } else {
                    isCallPart = false;
                }
                remoteId = getIntent().getStringExtra("REMOTEID");
                callTips = getIntent().getStringExtra("CALLTIPS");
                // Defaults to 1 when the extra is missing.
                callType = getIntent().getIntExtra("CALLTYPE", 1);
                roomId = getIntent().getStringExtra("ROOMID");
                if (TextUtils.isEmpty(roomId)) {
                    roomIdInt = 0;
                } else {
                    // On a non-numeric value roomIdInt stays at its default 0, so the lookup below
                    // queries group "0".
                    try {
                        roomIdInt = Integer.parseInt(roomId);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
                jsonInitData = getIntent().getStringExtra("jsonInitData");
                WXLogUtils.i(TAG, mUri.toString());
                JSONObject jsonObject;
                // Keys already in jsonInitData are kept, and the call keys below overwrite any of
                // the same name; for example {"a":1,"callId":9} with CALLID 5 becomes
                // {"a":1,"callId":5,...}.
                if (jsonInitData == null) {
                    jsonObject = new JSONObject();
                } else {
                    jsonObject = JSONObject.parseObject(jsonInitData);
                }
                jsonObject.put("callId", callId);
                jsonObject.put("isCallPart", isCallPart);
                jsonObject.put("remoteId", remoteId);
                jsonObject.put("callTips", callTips);
                jsonObject.put("callType", callType);
                jsonObject.put("hostId", ILiveLoginManager.getInstance().getMyUserId());
                jsonInitData = jsonObject.toJSONString();
                WXLogUtils.i(TAG, jsonInitData == null ? "jsonInitData is null" : jsonInitData);
                loadUrl(mUri.toString());
                // Binds the call manager's rendering to the root view before any room is entered.
                ILVCallManager.getInstance().initAvView(mRootView);
                final ILVCallOption option = new ILVCallOption(ILiveLoginManager.getInstance().getMyUserId())
                        .callTips(callTips)
                        .setCallType(callType);
                option.controlRole("user");
                // A roomIdInt of 0 leaves the option's own room id untouched.
                if (roomIdInt != 0) {
                    option.setRoomId(roomIdInt);
                }

                option.groupType("AVChatRoom");
                // Member camera and audio changes for this room arrive in onEndpointsUpdateInfo
                // below.
                option.setRoomMemberStatusLisenter(this);
                ArrayList<String> groupList = new ArrayList<>();
                // The group id is the decimal room number, for example 1234 becomes "1234".
                groupList.add(roomIdInt + "");
                // Join the room if its group exists, otherwise create it
                TIMGroupManager.getInstance().getGroupPublicInfo(groupList, new TIMValueCallBack<List<TIMGroupDetailInfo>>() {
                    @Override
                    public void onError(int code, String desc) {
                        // Only these two codes lead to createRoom. Any other lookup error is
                        // reported directly as a call exception carrying the lookup's code and
                        // description.
                        if (code == 10010 || code == 10015) {
                            ILiveRoomManager.getInstance().createRoom(roomIdInt, option, new ILiveCallBack() {
                                @Override
                                public void onSuccess(Object data) {
                                    ILiveLog.ki(TAG, "createRoom->success", new ILiveLog.LogExts().put("callId", callId));
                                    // The create and join paths both end in makeCallSuccess, so
                                    // the caller sees the same status whichever branch ran.
                                    makeCallSuccess();
                                }

                                @Override
                                public void onError(String module, int errCode, String errMsg) {
                                    ILiveLog.ke(TAG, "createRoom", module, errCode, errMsg, new ILiveLog.LogExts().put("callId", callId));
                                    makeCallError(errCode, errMsg);

                                }
                            });

                        } else {
                            ILiveLog.ke(TAG, "createRoom", "", code, desc, new ILiveLog.LogExts().put("callId", callId));
                            makeCallError(code, desc);
                        }
                    }

                    @Override
                    public void onSuccess(List<TIMGroupDetailInfo> timGroupDetailInfos) {
                        ILiveRoomManager.getInstance().joinRoom(roomIdInt, option, new ILiveCallBack() {
                            @Override
                            public void onSuccess(Object data) {
                                ILiveLog.ki(TAG, "joinRoom->success", new ILiveLog.LogExts().put("callId", callId));
                                makeCallSuccess();
                            }

                            @Override
                            public void onError(String module, int errCode, String errMsg) {
                                ILiveLog.ke(TAG, "joinRoom", module, errCode, errMsg, new ILiveLog.LogExts().put("callId", callId));
                                makeCallError(errCode, errMsg);
                            }
                        });
                    }
                });
            }
        }
    }

    private void makeCallSuccess() {
        HashMap callParams = new HashMap();
        callParams.put(TSLCallModule.STATUS, TSLCallModule.CALL_START_SUCCESS);
        callParams.put("callId", callId);
        TSLCallModule.onCallStatusListener(callParams);
    }

    /**
     * errCode and errMsg are passed through unchanged from whichever SDK step failed: the lookup,
     * createRoom or joinRoom.
     */
    private void makeCallError(int errCode, String errMsg) {
        HashMap callParams = new HashMap();
        callParams.put(TSLCallModule.STATUS, TSLCallModule.CALL_EXCEPTION);
        callParams.put("callId", callId);
        callParams.put("errCode", errCode);
        callParams.put("errMsg", errMsg);
        TSLCallModule.onCallStatusListener(callParams);
    }

    /**
     * Only reports the end; it does not finish the activity. update is its only caller.
     */
    private void callEnd() {
        HashMap callParams = new HashMap();
        callParams.put(TSLCallModule.STATUS, TSLCallModule.CALL_END);
        callParams.put("callId", callId);
        TSLCallModule.onCallStatusListener(callParams);
    }

    /**
     * Only the first call swaps views 0 and 1 and reports the establish. Every call, including
     * later ones, reapplies mirroring, dragging and tap listeners to views 1 to 9.
     */
    public void callEstablish() {
        if (!calling) {
            calling = true;
            mRootView.swapVideoView(0, 1);
            HashMap callParams = new HashMap();
            callParams.put(TSLCallModule.STATUS, TSLCallModule.CALL_ESTABLISH);
            callParams.put("callId", callId);
            TSLCallModule.onCallStatusListener(callParams);
        }
        for (int i = 1; i < 10; ++i) {
            // Captured per iteration, so each listener swaps its own slot into index 0; for
            // example, tapping view 3 runs swapVideoView(0, 3).
            final int index = i;
            AVVideoView videoView = mRootView.getViewByIndex(i);
            // Only the local user's own video is mirrored.
            if (ILiveLoginManager.getInstance().getMyUserId().equals(videoView.getIdentifier())) {
                videoView.setMirror(true);
            }
            videoView.setDragable(true);
            videoView.setGestureListener(new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    mRootView.swapVideoView(0, index);
                    return false;
                }
            });
        }
    }

    /**
     * The event string becomes the STATUS value, with the affected member sent as remoteId.
     */
    private void updatememberStatus(String id, String event) {
        HashMap callParams = new HashMap();
        callParams.put(TSLCallModule.STATUS, event);
        callParams.put("callId", callId);
        callParams.put("remoteId", id);
        TSLCallModule.onCallStatusListener(callParams);
    }

    @Override
    public boolean onEndpointsUpdateInfo(int eventid, String[] updateList) {
        WXLogUtils.e("onEndpointsUpdateInfo", eventid + updateList.toString());
        // Each id in updateList is handled independently with the same eventid.
        for (String id : updateList) {
            // New ids start as true for both video and audio before the switch. So an audio-off
            // event for an unseen id still records that id in videoStatus as true, which counts
            // toward the size check in update.
            if (!videoStatus.containsKey(id)) {
                videoStatus.put(id, true);
            }
            if (!audioStatus.containsKey(id)) {
                audioStatus.put(id, true);
            }
            // Event ids other than 3 to 6 only register these defaults and report nothing.
            switch (eventid) {
                case 3: // camera on
                    videoStatus.put(id, true);
                    // The local user's own camera never establishes the call; only a remote
                    // camera-on does.
                    if (!id.equals(ILiveLoginManager.getInstance().getMyUserId())) {
                        callEstablish();
                    }
                    updatememberStatus(id, TSLCallModule.TYPE_MEMBER_CHANGE_HAS_CAMERA_VIDEO);
                    break;
                case 4: // camera off
                    videoStatus.put(id, false);
                    updatememberStatus(id, TSLCallModule.TYPE_MEMBER_CHANGE_NO_CAMERA_VIDEO);
                    break;
                case 5: // audio on
                    audioStatus.put(id, true);
                    updatememberStatus(id, TSLCallModule.TYPE_MEMBER_CHANGE_HAS_AUDIO);
                    break;
                case 6: // audio off
                    audioStatus.put(id, false);
                    updatememberStatus(id, TSLCallModule.TYPE_MEMBER_CHANGE_NO_AUDIO);
                    break;
            }
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The room manager is kept in step with the activity lifecycle, here and in onPause.
        ILiveRoomManager.getInstance().onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        ILiveRoomManager.getInstance().onPause();
    }

    @Override
    public void onRenderSuccess(WXSDKInstance instance, int width, int height) {
    }

    @Override
    public void onException(WXSDKInstance instance, String errCode, String msg) {

    }

    @Override
    public void onDestroy() {
        // The call manager is torn down before the observer is removed and before the base class
        // runs its own teardown.
        ILVCallManager.getInstance().onDestory();
        MessageEvent.getInstance().deleteObserver(this);
        super.onDestroy();
    }

    @Subscribe
    public void onEvent(TSLCallAcceptCallEvent event) {
        // Runs only when a nonzero callId was supplied. If acceptCall returns nonzero the activity
        // closes; on success the video view is bound again.
        if (!isCallPart) {
            ILVCallOption option = new ILVCallOption(ILiveLoginManager.getInstance().getMyUserId())
                    .callTips(callTips)
                    .setCallType(callType);
            int iRet = ILVCallManager.getInstance().acceptCall(callId, option);
            if (iRet != 0) {
                finish();
                return;
            } else {
                ILVCallManager.getInstance().initAvView(mRootView);
            }
        }
    }

    @Subscribe
    public void onEvent(TSLCallEndCallEvent event) {
        // Tells the other members this user left with a custom group message carrying the local
        // id, then closes. No CALL_END is reported here; whoever handles the message in update
        // decides that.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("userAction", 2060);
        jsonObject.put("actionParam", ILiveLoginManager.getInstance().getMyUserId());
        byte[] bytes = jsonObject.toJSONString().getBytes();
        sendGroupMessage(bytes);
        finish();
    }

    @Subscribe
    public void onEvent(TSLCallRejectCallEvent event) {
        int iRet = ILVCallManager.getInstance().rejectCall(callId);
        // A successful reject closes the activity, as this screen hears no call end; on a nonzero
        // result the activity stays open.
        if (iRet == 0) {
            finish();
            return;
        }
    }

    @Subscribe
    public void onEvent(TSLCallInviteUserEvent event) {
        // Ids arrive comma-separated, so "a,b" becomes ["a","b"]. split does not trim, so "a, b"
        // yields " b".
        ILVCallManager.getInstance().inviteUser(callId, Arrays.asList(event.ids.split(",")));
    }

    private void sendGroupMessage(byte[] bytes) {
        ILiveCustomMessage msg = new ILiveCustomMessage(bytes, "");
        // Sent to the string roomId rather than roomIdInt, and with a null callback, so the send
        // result is not observed.
        ILiveRoomManager.getInstance().sendGroupMessage(roomId, msg, null);
    }

    @Override
    public void update(Observable o, Object arg) {
        // Only TIMMessage arguments are handled, and only the first element of each message is
        // examined.
        if (arg instanceof TIMMessage) {
            TIMMessage timMessage = (TIMMessage) arg;
            WXLogUtils.e(getClass().getSimpleName(), timMessage.getElement(0).getType().name());
            if (timMessage.getElement(0).getType() == TIMElemType.Custom) {
                String str = new String(((TIMCustomElem) (timMessage.getElement(0))).getData());
                WXLogUtils.e(getClass().getSimpleName(), str);
                try {
                    JSONObject jsonObject = JSONObject.parseObject(str);
                    if (jsonObject != null) {
                        // getInteger returns an Integer. A message without userAction fails when
                        // it is unboxed, the catch below absorbs that, and the message is ignored.
                        int userAction = jsonObject.getInteger("userAction");
                        switch (userAction) {
                            case 2060:
                                // With two or fewer tracked ids, for example self and one peer,
                                // the message ends the call. In larger rooms only the sender is
                                // dropped: with 3 ids the size becomes 2, so the next 2060 message
                                // triggers callEnd.
                                if (videoStatus.size() <= 2) {
                                    callEnd();
                                } else {
                                    videoStatus.remove(timMessage.getSender());
                                    audioStatus.remove(timMessage.getSender());
                                }
                                break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}

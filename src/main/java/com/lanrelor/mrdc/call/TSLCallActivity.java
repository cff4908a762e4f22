/*
 * Runs an audio or video call in full screen: it loads the page at the call's URI and lets the
 * call SDK draw video into mRootView. onCreate takes one of two paths. With FROM_WINDOW set, it
 * rebuilds its state from the jsonInitData that the floating window passes back. Otherwise
 * createNewCall starts a new call, and a missing CALLID extra makes this side the caller, which
 * places the call at once. The page sends accept, end, reject, invite and float-window actions as
 * EventBus events, and SDK callbacks become status maps sent to
 * TSLCallModule.onCallStatusListener. The showInFloatWindow flag keeps the SDK running after this
 * activity finishes, so TSLCallService can go on showing the call.
 */
package com.lanrelor.mrdc.call;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.utils.WXLogUtils;
import com.taobao.weex.utils.WXSoInstallMgrSdk;
import com.tencent.callsdk.ILVBCallMemberListener;
import com.tencent.callsdk.ILVCallListener;
import com.tencent.callsdk.ILVCallManager;
import com.tencent.callsdk.ILVCallOption;
import com.tencent.ilivesdk.ILiveCallBack;
import com.tencent.ilivesdk.core.ILiveLoginManager;
import com.tencent.ilivesdk.core.ILiveRoomManager;
import com.tencent.ilivesdk.view.AVRootView;
import com.tencent.ilivesdk.view.AVVideoView;
import com.lanrelor.mrdc.R;
import com.lanrelor.mrdc.TSLCallModule;
import com.lanrelor.mrdc.call.event.TSLCallAcceptCallEvent;
import com.lanrelor.mrdc.call.event.TSLCallEndCallEvent;
import com.lanrelor.mrdc.call.event.TSLCallInviteUserEvent;
import com.lanrelor.mrdc.call.event.TSLCallRejectCallEvent;
import com.lanrelor.mrdc.call.event.TSLCallShowInFloatWindowEvent;
import com.lanrelor.mrdc.teslacore.ui.TSLCoreAbsWeexActivity;
import com.lanrelor.mrdc.teslacore.util.TSLFloatWindowUtil;

import java.util.Arrays;
import java.util.HashMap;

import org.greenrobot.eventbus.Subscribe;

public class TSLCallActivity extends TSLCoreAbsWeexActivity implements ILVBCallMemberListener, ILVCallListener {

    /**
     * Set just before the call is handed to the floating window. While it is true, onPause and
     * onDestroy leave the call SDK running so TSLCallService can keep showing the call.
     */
    public boolean showInFloatWindow = false;
    private AVRootView mRootView;
    /**
     * Zero for a new outgoing call until makeCall or makeMutiCall returns the SDK's id. It is
     * included in every status map sent to TSLCallModule.
     */
    private int callId;
    private String remoteId;
    private String callTips;
    private String roomId;
    /**
     * Numeric form of roomId. It stays 0 on a fresh activity when roomId is empty or not a number,
     * and then no room id is set on the call option.
     */
    private int roomIdInt;
    private int callType;
    /**
     * True on the calling side. The accept handler acts only when this is false.
     */
    private boolean isCallPart;
    private static final String TAG = "TSLCallActivity";
    /**
     * Wall-clock milliseconds at which the call was established, restored from startDateTime after
     * a return from the floating window. It is 0 until then.
     */
    private long startTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView below. The two flags keep the
        // screen on and hide the status bar for the length of the call.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (getSupportActionBar() != null)
            getSupportActionBar().hide();
        setContentView(R.layout.tsllive_activity_live);
        mContainer = (ViewGroup) findViewById(R.id.tsl_page_container);
        mRootView = (AVRootView) findViewById(R.id.tsl_live_avRootView);
        mRootView.setGravity(2);
        // When isCPUSupport() is false the activity stays on the bare layout: no page is loaded
        // and no call listener is added.
        if (!WXSoInstallMgrSdk.isCPUSupport())
            return;
        boolean fromWindow = getIntent().getBooleanExtra(TSLCallConstant.FROM_WINDOW, false);
        // On a return from the floating window, all call state comes from the jsonInitData the
        // service passed back, not from the separate extras used for a new call.
        if (fromWindow) {
            jsonInitData = getIntent().getStringExtra("jsonInitData");

            JSONObject jsonObject = JSONObject.parseObject(jsonInitData);
            callId = jsonObject.getIntValue("callId");
            remoteId = jsonObject.getString("remoteId");
            callTips = jsonObject.getString("callTips");
            callType = jsonObject.getIntValue("callType");
            roomId = jsonObject.getString("roomId");
            if (TextUtils.isEmpty(roomId)) {
                roomIdInt = 0;
            } else {
                try {
                    roomIdInt = Integer.parseInt(roomId);
                } catch (NumberFormatException nfe) {
                    nfe.printStackTrace();
                }
            }
            // A positive saved start time is kept so the elapsed time runs on from the first
            // connect, because onCallEstablish stamps a new time only while startTime is 0 or
            // less. For example, a call that connected at 1,000,000 ms keeps that value instead of
            // being reset to the moment the activity came back.
            long savedStartTime = jsonObject.getLongValue("startDateTime");
            if (savedStartTime > 0) {
                startTime = savedStartTime;
            }
            // Marks the data as describing a call that is already up, before the page is loaded
            // with it.
            jsonObject.put("isCallEstablish", true);
            jsonInitData = jsonObject.toJSONString();

            mUri = Uri.parse(getIntent().getStringExtra("URI"));
            loadUrl(mUri.toString());

            // Points the SDK's video output at this activity's root view again.
            ILVCallManager.getInstance().initAvView(mRootView);
            // Runs onCallEstablish by hand one second later. That gives the small video views
            // their mirror, drag and tap-to-swap setup, and tells the module CALL_ESTABLISH again
            // for the resumed call.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    onCallEstablish(callId);
                }
            }, 1000);
        } else {
            createNewCall();
        }
        // Added on both paths, so call establishment, call end and exceptions all reach this
        // activity. It is removed in onDestroy.
        ILVCallManager.getInstance().addCallListener(this);
    }

    /**
     * Reads a new call's parameters from the intent extras, merges them into jsonInitData and
     * loads the page. On the caller side it also places the call right away. Without intent data
     * (a URI) it does nothing, and no page loads.
     */
    private void createNewCall() {
        Intent intent = getIntent();
        Uri uri = intent.getData();
        if (uri != null) {
            mUri = intent.getData();

            callId = getIntent().getIntExtra(TSLCallConstant.CALLID, 0);
            //带callId时为被叫 其他为主叫
            if (callId == 0) {
                isCallPart = true;
            } else {
                isCallPart = false;
            }
            remoteId = getIntent().getStringExtra(TSLCallConstant.REMOTEID);
            callTips = getIntent().getStringExtra(TSLCallConstant.CALLTIPS);
            // callType is 1 when the extra is absent, and TSLCallService treats 1 as audio only.
            callType = getIntent().getIntExtra(TSLCallConstant.CALLTYPE, 1);
            roomId = getIntent().getStringExtra(TSLCallConstant.ROOMID);
            if (TextUtils.isEmpty(roomId)) {
                roomIdInt = 0;
            } else {
                try {
                    roomIdInt = Integer.parseInt(roomId);
                } catch (NumberFormatException nfe) {
                    nfe.printStackTrace();
                }
            }


            jsonInitData = getIntent().getStringExtra("jsonInitData");

            WXLogUtils.i(TAG, mUri.toString());
            JSONObject jsonObject;
            // Keys already in the passed jsonInitData are kept, and the six call fields below
            // overwrite any keys with the same names.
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
            // hostId is the logged-in user's own id.
            jsonObject.put("hostId", ILiveLoginManager.getInstance().getMyUserId());
            jsonInitData = jsonObject.toJSONString();
            WXLogUtils.i(TAG, (jsonInitData == null ? "jsonInitData is null" : jsonInitData));

            loadUrl(mUri.toString());

            //初始化音视频，主叫初始化，被叫在接听后初始化
            if (isCallPart) {
                // remoteId may list several ids separated by commas. For example, "a,b" splits
                // into two and starts a group call with makeMutiCall, while "a" stays a single id
                // for makeCall.
                String[] ids = remoteId.split(",");
                if (ids.length > 1) {
                    ILVCallOption option = new ILVCallOption(ILiveLoginManager.getInstance().getMyUserId())
                            .callTips(callTips)
                            .controlRole("user")
                            .setMemberListener(this)
                            .setCallType(callType);
                    if (roomIdInt != 0) {
                        option.setRoomId(roomIdInt);
                    }
                    option.groupType("AVChatRoom");
                    // The callbacks read the activity's callId field when they run, so they report
                    // the value assigned from this return. Both outcomes go to TSLCallModule, and
                    // errors add the SDK's errCode and errMsg.
                    callId = ILVCallManager.getInstance().makeMutiCall(Arrays.asList(ids), option, new ILiveCallBack() {

                        @Override
                        public void onSuccess(Object data) {
                            WXLogUtils.e(TAG, "onSuccess" + data.toString());
                            HashMap<String, Object> map = new HashMap<>();
                            map.put(TSLCallModule.STATUS, TSLCallModule.CALL_START_SUCCESS);
                            map.put("callId", callId);
                            TSLCallModule.onCallStatusListener(map);
                        }

                        @Override
                        public void onError(String module, int errCode, String errMsg) {
                            WXLogUtils.e(TAG, "onError," + errCode + "," + errMsg);
                            HashMap<String, Object> map = new HashMap<>();
                            map.put(TSLCallModule.STATUS, TSLCallModule.CALL_START_ERROR);
                            map.put("callId", callId);
                            map.put("errCode", errCode);
                            map.put("errMsg", errMsg);
                            TSLCallModule.onCallStatusListener(map);
                        }
                    });
                } else {
                    // Same option setup as the group branch, for a single callee.
                    ILVCallOption option = new ILVCallOption(ILiveLoginManager.getInstance().getMyUserId())
                            .callTips(callTips)
                            .controlRole("user")
                            .setMemberListener(this)
                            .setCallType(callType);
                    if (roomIdInt != 0) {
                        option.setRoomId(roomIdInt);
                    }
                    option.groupType("AVChatRoom");
                    callId = ILVCallManager.getInstance().makeCall(remoteId, option, new ILiveCallBack() {

                        @Override
                        public void onSuccess(Object data) {
                            WXLogUtils.e(TAG, "onSuccess" + data.toString());
                            HashMap<String, Object> map = new HashMap<>();
                            map.put(TSLCallModule.STATUS, TSLCallModule.CALL_START_SUCCESS);
                            map.put("callId", callId);
                            TSLCallModule.onCallStatusListener(map);
                        }

                        @Override
                        public void onError(String module, int errCode, String errMsg) {
                            WXLogUtils.e(TAG, "onError," + errCode + "," + errMsg);
                            HashMap<String, Object> map = new HashMap<>();
                            map.put(TSLCallModule.STATUS, TSLCallModule.CALL_START_ERROR);
                            map.put("callId", callId);
                            map.put("errCode", errCode);
                            map.put("errMsg", errMsg);
                            TSLCallModule.onCallStatusListener(map);

                        }
                    });
                }
                // Only the caller binds video at this point. The callee binds it after a
                // successful acceptCall.
                ILVCallManager.getInstance().initAvView(mRootView);
            }
        }
    }

    @Override
    protected void preRenderPage() {

    }

    @Override
    public void onResume() {
        super.onResume();
        ILiveRoomManager.getInstance().onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // While the call is moving to the floating window the room is not paused, so audio and
        // video go on.
        if (!showInFloatWindow) {
            ILiveRoomManager.getInstance().onPause();
        }
    }

    @Override
    public void onRenderSuccess(WXSDKInstance instance, int width, int height) {
    }

    @Override
    public void onException(WXSDKInstance instance, String errCode, String msg) {

    }

    @Override
    public void onDestroy() {
        // The listener is removed in every case, but the call manager is torn down only when the
        // call is not continuing in the floating window.
        ILVCallManager.getInstance().removeCallListener(this);
        if (!showInFloatWindow) {
            ILVCallManager.getInstance().onDestory();
        }
        super.onDestroy();
    }

    @Override
    public void onCameraEvent(String id, boolean bEnable) {
        WXLogUtils.e("updatememberStatus", "onCameraEvent " + id + bEnable);
        // Events for the local user are ignored, so only remote members' camera changes are
        // reported.
        if (!id.equals(ILiveLoginManager.getInstance().getMyUserId())) {
            if (bEnable) {
                updatememberStatus(id, TSLCallModule.TYPE_MEMBER_CHANGE_HAS_CAMERA_VIDEO);
            } else {
                updatememberStatus(id, TSLCallModule.TYPE_MEMBER_CHANGE_NO_CAMERA_VIDEO);
            }
        }

    }

    @Override
    public void onMicEvent(String id, boolean bEnable) {
        WXLogUtils.e("updatememberStatus", "onMicEvent " + id + bEnable);
        // Same filter as onCameraEvent, applied to microphone changes.
        if (!id.equals(ILiveLoginManager.getInstance().getMyUserId())) {
            if (bEnable) {
                updatememberStatus(id, TSLCallModule.TYPE_MEMBER_CHANGE_HAS_AUDIO);
            } else {
                updatememberStatus(id, TSLCallModule.TYPE_MEMBER_CHANGE_NO_AUDIO);
            }
        }

    }

    /**
     * Sends one member change to TSLCallModule, tagged with the current call id and the member's
     * id.
     */
    private void updatememberStatus(String id, String status) {
        HashMap<String, Object> map = new HashMap<>();
        map.put(TSLCallModule.STATUS, status);
        map.put("callId", callId);
        map.put("remoteId", id);
        TSLCallModule.onCallStatusListener(map);
    }

    @Override
    public void onCallEstablish(final int callId) {
        if (startTime < 0) {
            mRootView.swapVideoView(0, 1);
        }
        // Walks view indexes 1 to 9, the slots after index 0. The local user's view is mirrored,
        // each view can be dragged, and a confirmed single tap swaps it with index 0. index is a
        // final copy of i, so each listener swaps its own slot.
        for (int i = 1; i < 10; i++) {
            final int index = i;
            AVVideoView minorView = mRootView.getViewByIndex(i);
            if (minorView != null) {
                if (ILiveLoginManager.getInstance().getMyUserId().equals(minorView.getIdentifier())) {
                    minorView.setMirror(true);
                }
                minorView.setDragable(true);
                minorView.setGestureListener(new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent e) {
                        mRootView.swapVideoView(0, index);
                        return false;
                    }
                });
            }
        }
        // Stamps the start only once, so a time restored from the floating window or set by an
        // earlier establish is kept.
        if (startTime <= 0) {
            startTime = System.currentTimeMillis();
        }
        HashMap<String, Object> map = new HashMap<>();
        map.put(TSLCallModule.STATUS, TSLCallModule.CALL_ESTABLISH);
        map.put("callId", callId);
        TSLCallModule.onCallStatusListener(map);
    }

    @Override
    public void onCallEnd(int callId, int endResult, String endInfo) {
        // Reports the end with the callId argument the SDK passes, not the field.
        WXLogUtils.e(TAG, "onCallEnd->id: " + callId + "|" + endResult + "|" + endInfo);
        HashMap<String, Object> map = new HashMap<>();
        map.put(TSLCallModule.STATUS, TSLCallModule.CALL_END);
        map.put("callId", callId);
        TSLCallModule.onCallStatusListener(map);
    }

    @Override
    public void onException(int iExceptionId, int errCode, String errMsg) {
        WXLogUtils.e(TAG, "onException->iExceptionId: " + iExceptionId + "|" + errCode + "|" + errMsg);
        HashMap<String, Object> map = new HashMap<>();
        map.put(TSLCallModule.STATUS, TSLCallModule.CALL_EXCEPTION);
        // Uses the activity's callId field, because the SDK passes no call id to this callback.
        map.put("callId", callId);
        map.put("errCode", errCode);
        map.put("errMsg", errMsg);
        TSLCallModule.onCallStatusListener(map);
    }

    @Subscribe
    public void onEvent(TSLCallAcceptCallEvent event) {
        // Only the callee accepts; on the caller side (isCallPart true) the event is ignored. A
        // nonzero result from acceptCall closes the activity, and zero binds the video to
        // mRootView.
        if (!isCallPart) {
            ILVCallOption option = new ILVCallOption(ILiveLoginManager.getInstance().getMyUserId())
                    .callTips(callTips)
                    .setMemberListener(this)
                    .controlRole("user")
                    .setCallType(callType);
            if (ILVCallManager.getInstance().acceptCall(callId, option) != 0) {
                finish();
            } else {
                ILVCallManager.getInstance().initAvView(mRootView);
            }
        }
    }

    @Subscribe
    public void onEvent(TSLCallEndCallEvent event) {
        // A nonzero result from endCall closes the activity at once. On zero the activity stays
        // open.
        if (ILVCallManager.getInstance().endCall(callId) != 0) {
            finish();
        }
    }

    @Subscribe
    public void onEvent(TSLCallRejectCallEvent event) {
        // Same handling as ending the call, using rejectCall.
        if (ILVCallManager.getInstance().rejectCall(callId) != 0) {
            finish();
        }
    }

    @Subscribe
    public void onEvent(TSLCallInviteUserEvent event) {
        // event.ids is a comma-separated list of ids, split the same way as remoteId.
        ILVCallManager.getInstance().inviteUser(callId, Arrays.asList(event.ids.split(",")));
    }

    @Subscribe
    public void onEvent(TSLCallShowInFloatWindowEvent event) {
        // Without overlay permission the event does nothing and the call stays in this activity.
        if (TSLFloatWindowUtil.checkFloatWindowPermission(this)) {
            Intent intent = new Intent(this, TSLCallService.class);
            intent.putExtra(TSLCallConstant.URI, mUri.toString());
            JSONObject jsonObject = JSON.parseObject(jsonInitData);
            // Passes the start time so the window timer and a later return here continue from the
            // same moment, and the current call id (a caller's id is known only after makeCall).
            jsonObject.put("startDateTime", startTime);
            jsonObject.put("callId", callId);
            intent.putExtra("jsonInitData", jsonObject.toJSONString());
            // CMD selects the service's float-window branch, which reads URI and jsonInitData back
            // from this intent.
            intent.putExtra(TSLCallConstant.CMD, TSLCallConstant.CMD_SHOW_IN_FLOATWINDOW);
            startService(intent);
            // Set before finish, so the onPause and onDestroy that follow leave the call running
            // for the service.
            showInFloatWindow = true;
            finish();
        }
    }
}

/*
 * Keeps an ongoing call visible in a small draggable overlay after the call activity hands it off
 * with CMD_SHOW_IN_FLOATWINDOW, the page URI and the JSON init data. For audio-only calls the
 * overlay shows an mm:ss timer, driven by a Timer that ticks into handler. For other calls it
 * hosts the call's video view. Tapping the overlay reopens the activity with FROM_WINDOW and the
 * same data and stops the service. The end of the call also removes the overlay and stops the
 * service. FloatingListener moves the overlay and tells drags apart from taps.
 */
package com.lanrelor.mrdc.call;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tencent.callsdk.ILVCallListener;
import com.tencent.callsdk.ILVCallManager;
import com.tencent.ilivesdk.view.AVRootView;
import com.lanrelor.mrdc.R;
import com.lanrelor.mrdc.teslacore.util.ScreenUtil;
import com.lanrelor.mrdc.teslacore.util.TSLFloatWindowUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

public class TSLCallService extends Service implements ILVCallListener {


    private boolean isCallServiceRunning = false;
    /**
     * The page URI and init data are kept from the hand-off so a tap on the overlay can reopen the
     * activity on the same page.
     */
    private String uri;
    private String jsonInitData;
    /**
     * Created only for audio-only calls and cancelled in onDestroy.
     */
    private Timer timer;
    /**
     * Start time read from startDateTime. It is 0 when that key is missing, and then the time
     * label stays blank.
     */
    private long startTime;
    /**
     * Elapsed milliseconds are formatted as a date in UTC (set in onCreate, so a local offset adds
     * nothing) showing only minutes and seconds. For example, 3,725,000 ms (1 h 2 min 5 s) reads 02:05.
     */
    SimpleDateFormat SDF = new SimpleDateFormat("mm:ss");
    private TextView timeView;

    /**
     * Updates the time label on each Timer tick. The Timer runs on its own thread and only sends a
     * message here, so the view is changed on the handler's thread. The label shows the current
     * time minus startTime, formatted by SDF.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (timeView != null && startTime > 0) {
                timeView.setText(SDF.format(new Date(System.currentTimeMillis() - startTime)));
            }
        }
    };

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        SDF.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            // Stops the once-a-second ticks when the service goes away.
            timer.cancel();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Intents without a CMD extra are ignored. START_NOT_STICKY keeps the system from
        // recreating the service on its own after it is killed.
        int cmd = intent.getIntExtra(TSLCallConstant.CMD, -1);
        if (cmd != -1) {
            handleCmd(cmd, intent);
        }
        return START_NOT_STICKY;
    }

    /**
     * Builds the overlay for CMD_SHOW_IN_FLOATWINDOW. CMD_SHOW_IN_FULLSCREEN and any other code do
     * nothing.
     */
    private void handleCmd(int cmd, Intent intent) {
        switch (cmd) {
            case TSLCallConstant.CMD_SHOW_IN_FLOATWINDOW:
                uri = intent.getStringExtra(TSLCallConstant.URI);
                jsonInitData = intent.getStringExtra("jsonInitData");
                mView = LayoutInflater.from(this)
                        .inflate(R.layout.float_window, null);
                // The touch listener runs before the click listener. It returns true on a release
                // after a drag, which consumes the release so no click fires.
                mView.findViewById(R.id.float_window_view).setOnTouchListener(new FloatingListener());
                mView.findViewById(R.id.float_window_view).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reopens the call activity with FROM_WINDOW so it restores its state from
                        // jsonInitData. FLAG_ACTIVITY_NEW_TASK is set because the activity is
                        // started from a Service. The overlay, the listener and the service are
                        // then torn down, and onDestroy cancels any timer.
                        Intent intent = new Intent(TSLCallService.this, TSLCallActivity.class);
                        intent.putExtra("URI", uri);
                        intent.putExtra("jsonInitData", jsonInitData);
                        intent.putExtra(TSLCallConstant.FROM_WINDOW, true);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        TSLFloatWindowUtil.removeViewFromWindow(TSLCallService.this, mView);
                        ILVCallManager.getInstance().removeCallListener(TSLCallService.this);
                        stopSelf();
                    }
                });

                JSONObject jsonObject = JSON.parseObject(jsonInitData);
                // callType 1: audio only
                if (jsonObject.getIntValue("callType") == 1) {
                    mView.findViewById(R.id.avRootView).setVisibility(View.GONE);
                    mView.findViewById(R.id.telRootView).setVisibility(View.VISIBLE);
                    timeView = (TextView) mView.findViewById(R.id.telRootViewTime);

                    // The Timer starts at once and ticks every 1000 ms, so the label appears right
                    // away and advances each second.
                    startTime = jsonObject.getLongValue("startDateTime");
                    timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            handler.sendEmptyMessage(1);
                        }
                    }, 0, 1000);

                    // The overlay is anchored at the top right, and the dp values passed to
                    // TSLFloatWindowUtil are converted to pixels for this screen.
                    wmp = TSLFloatWindowUtil.getFloatWindowParams(
                            Gravity.TOP | Gravity.RIGHT,
                            ScreenUtil.dip2px(this, 50),
                            ScreenUtil.dip2px(this, 80),
                            ScreenUtil.dip2px(this, 60),
                            ScreenUtil.dip2px(this, 90)
                    );

                    TSLFloatWindowUtil.addViewToWindow(this, mView, wmp);
                } else {
                    // Video calls show the live video in the overlay by pointing the SDK at this
                    // smaller root view. The last two dp values are twice those of the audio
                    // overlay.
                    AVRootView avRootView = (AVRootView) mView.findViewById(R.id.avRootView);
                    avRootView.setGravity(2);
                    ILVCallManager.getInstance().initAvView(avRootView);

                    wmp = TSLFloatWindowUtil.getFloatWindowParams(
                            Gravity.TOP | Gravity.RIGHT,
                            ScreenUtil.dip2px(this, 50),
                            ScreenUtil.dip2px(this, 80),
                            ScreenUtil.dip2px(this, 120),
                            ScreenUtil.dip2px(this, 180)
                    );
                    TSLFloatWindowUtil.addViewToWindow(this, mView, wmp);
                }
                // Listening lets onCallEnd remove the overlay if the call ends while it is
                // showing.
                ILVCallManager.getInstance().addCallListener(this);
                break;
            case TSLCallConstant.CMD_SHOW_IN_FULLSCREEN:
                break;
        }
    }


    @Override
    public void onCallEstablish(int callId) {

    }

    @Override
    public void onCallEnd(int callId, int endResult, String endInfo) {
        // When the call ends while floating, the overlay is removed, the listener is dropped and
        // the service stops.
        TSLFloatWindowUtil.removeViewFromWindow(this, mView);
        ILVCallManager.getInstance().removeCallListener(this);
        stopSelf();
    }

    @Override
    public void onException(int iExceptionId, int errCode, String errMsg) {

    }


    /**
     * Drags the overlay with the finger and decides on release whether the gesture was a tap. The
     * overlay is anchored at the right edge, so x counts leftward from it: a finger moving right
     * by 20 px lowers wmp.x by 20. y counts down from the top, so it grows as the finger moves
     * down.
     */
    private class FloatingListener implements View.OnTouchListener {


        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    isMove = false;
                    mTouchStartX = (int) event.getRawX();
                    mTouchStartY = (int) event.getRawY();
                    mStartX = (int) event.getRawX();
                    mStartY = (int) event.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    mTouchCurrentX = (int) event.getRawX();
                    mTouchCurrentY = (int) event.getRawY();
                    wmp.x -= mTouchCurrentX
                            - mTouchStartX;
                    wmp.y += mTouchCurrentY
                            - mTouchStartY;
                    WindowManager wm = (WindowManager) TSLCallService.this.getSystemService(Context.WINDOW_SERVICE);
                    wm.updateViewLayout(mView, wmp);

                    // The start point moves to the current point after each update, so each MOVE
                    // applies only the step since the previous one.
                    mTouchStartX = mTouchCurrentX;
                    mTouchStartY = mTouchCurrentY;
                    break;
                case MotionEvent.ACTION_UP:
                    // Travel is measured from the DOWN point (mStartX, mStartY), not from the last
                    // MOVE.
                    mStopX = (int) event.getRawX();
                    mStopY = (int) event.getRawY();


                    // Less than the touch slop of travel on both axes counts as a tap, and isMove
                    // stays false so the click fires.
                    int slop = ViewConfiguration.get(TSLCallService.this).getScaledTouchSlop();
                    if (Math.abs(mStartX - mStopX) < slop && Math.abs(mStartY - mStopY) < slop) {

                    } else {
                        isMove = true;
                    }

                    break;
            }
            // Returns false until a release that follows real movement, so a tap still becomes a
            // click. A true result on that release consumes it.
            return isMove;
        }
    }

    /**
     * Layout params of the overlay, changed in place while it is dragged.
     */
    private WindowManager.LayoutParams wmp;
    private View mView;
    private int mTouchStartX;
    private int mTouchStartY;
    private int mTouchCurrentX;
    private int mTouchCurrentY;
    private int mStartX;
    private int mStartY;
    private int mStopX;
    private int mStopY;
    private boolean isMove;

}

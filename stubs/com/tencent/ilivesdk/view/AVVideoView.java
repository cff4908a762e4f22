// Stand-in for the Tencent iLive SDK's AVVideoView: one video slot of an AVRootView. Nothing is
// rendered (there is no video device here); it is a plain View that remembers whose video it would
// show, its mirror and drag settings, and hands taps to the gesture listener it is given. It does
// not connect anywhere.
package com.tencent.ilivesdk.view;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class AVVideoView extends View {

    private String identifier;
    private int videoSrcType;
    private boolean mirror;
    private boolean dragable;
    private GestureDetector gestureDetector;

    public AVVideoView(Context context) {
        super(context);
    }

    /** Id of the user whose video this slot shows, null when the slot is empty. */
    public String getIdentifier() {
        return identifier;
    }

    public int getVideoSrcType() {
        return videoSrcType;
    }

    public void setIdentifier(String identifier, int videoSrcType) {
        this.identifier = identifier;
        this.videoSrcType = videoSrcType;
    }

    public boolean isMirror() {
        return mirror;
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
    }

    public void setDragable(boolean dragable) {
        this.dragable = dragable;
    }

    public void setGestureListener(GestureDetector.SimpleOnGestureListener listener) {
        gestureDetector = listener == null ? null : new GestureDetector(getContext(), listener);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (gestureDetector != null) {
            gestureDetector.onTouchEvent(event);
            return true;
        }
        return super.onTouchEvent(event);
    }
}

// Stand-in for the Tencent iLive SDK's AVRootView: the container of a call's video slots (index 0
// the main view, 1..9 the small ones). Nothing is rendered (there is no video device here); it is a
// plain FrameLayout that keeps which user each slot would show. It does not connect anywhere.
package com.tencent.ilivesdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AVRootView extends FrameLayout {

    public static final int MAX_VIEW = 10;

    private final AVVideoView[] views = new AVVideoView[MAX_VIEW];
    private int viewGravity;

    public AVRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        for (int i = 0; i < MAX_VIEW; i++) {
            views[i] = new AVVideoView(context);
            addView(views[i], i == 0
                    ? new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
                    : new LayoutParams(0, 0));
        }
    }

    /** Where the small views are placed; only remembered. */
    public void setGravity(int gravity) {
        viewGravity = gravity;
    }

    /** The slot at index, or null outside 0..9. */
    public AVVideoView getViewByIndex(int index) {
        return index >= 0 && index < MAX_VIEW ? views[index] : null;
    }

    /** Swaps what two slots show (user and mirroring). False when an index is out of range. */
    public boolean swapVideoView(int src, int dst) {
        AVVideoView a = getViewByIndex(src);
        AVVideoView b = getViewByIndex(dst);
        if (a == null || b == null) {
            return false;
        }
        String id = a.getIdentifier();
        int type = a.getVideoSrcType();
        boolean mirror = a.isMirror();
        a.setIdentifier(b.getIdentifier(), b.getVideoSrcType());
        a.setMirror(b.isMirror());
        b.setIdentifier(id, type);
        b.setMirror(mirror);
        return true;
    }

    /** Puts a user's video into the first empty slot (or keeps its slot); returns the index, -1 when full. */
    public int renderUserView(String id, int srcType) {
        int free = -1;
        for (int i = 0; i < MAX_VIEW; i++) {
            if (id.equals(views[i].getIdentifier()) && views[i].getVideoSrcType() == srcType) {
                return i;
            }
            if (free < 0 && views[i].getIdentifier() == null) {
                free = i;
            }
        }
        if (free >= 0) {
            views[free].setIdentifier(id, srcType);
        }
        return free;
    }

    /** Empties the slot showing this user's video of that source type. */
    public boolean closeUserView(String id, int srcType, boolean bRemoveView) {
        for (AVVideoView view : views) {
            if (id != null && id.equals(view.getIdentifier()) && view.getVideoSrcType() == srcType) {
                view.setIdentifier(null, 0);
                view.setMirror(false);
                return true;
            }
        }
        return false;
    }
}

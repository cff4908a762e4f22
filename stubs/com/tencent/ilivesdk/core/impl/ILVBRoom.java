// Stand-in for the Tencent iLive SDK's ILVBRoom (the room implementation): only the view the call's
// video is shown in, set by ILVCallManager.initAvView. It does not connect anywhere.
package com.tencent.ilivesdk.core.impl;

import com.tencent.ilivesdk.view.AVRootView;

public class ILVBRoom {

    private static final ILVBRoom instance = new ILVBRoom();

    private AVRootView roomView;

    public static ILVBRoom getInstance() {
        return instance;
    }

    public void initAvRootView(AVRootView view) {
        roomView = view;
    }

    /** The view given to initAvView, null before that or after the call SDK was released. */
    public AVRootView getRoomView() {
        return roomView;
    }
}

// Stand-in for the Tencent iLive SDK's ILiveLoginManager. iLive logs in through the IM SDK, so the
// logged-in user is the IM stand-in's (TIMManager.getLoginUser); no server checks the signature.
// It does not connect anywhere.
package com.tencent.ilivesdk.core;

import android.text.TextUtils;

import com.tencent.TIMCallBack;
import com.tencent.TIMManager;
import com.tencent.ilivesdk.ILiveCallBack;
import com.tencent.ilivesdk.ILiveConstants;

public class ILiveLoginManager {

    private static final ILiveLoginManager instance = new ILiveLoginManager();

    public static ILiveLoginManager getInstance() {
        return instance;
    }

    public void iLiveLogin(String id, String sig, ILiveCallBack callBack) {
        TIMManager.getInstance().login(id, sig, forward(callBack));
    }

    public void iLiveLogout(ILiveCallBack callBack) {
        TIMManager.getInstance().logout(forward(callBack));
    }

    /** Hands the IM result on to the iLive callback. */
    private static TIMCallBack forward(final ILiveCallBack callBack) {
        return new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                if (callBack != null) {
                    callBack.onError(ILiveConstants.Module_IMSDK, code, desc);
                }
            }

            @Override
            public void onSuccess() {
                if (callBack != null) {
                    callBack.onSuccess(null);
                }
            }
        };
    }

    public boolean isLogin() {
        return getMyUserId() != null;
    }

    /** The logged-in user's id, null when nobody is logged in. */
    public String getMyUserId() {
        String user = TIMManager.getInstance().getLoginUser();
        return TextUtils.isEmpty(user) ? null : user;
    }
}

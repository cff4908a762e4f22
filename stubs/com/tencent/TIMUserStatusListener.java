// Stand-in for the Tencent IM SDK's TIMUserStatusListener: told when the session is taken away.
package com.tencent;

public interface TIMUserStatusListener {
    void onForceOffline();

    void onUserSigExpired();
}

// Stand-in for the Tencent IM SDK's TIMGroupMemberResult: what a member operation did to one user
// (0 failed, 1 done, 2 already so).
package com.tencent;

public class TIMGroupMemberResult {
    private final String user;
    private final long result;

    TIMGroupMemberResult(String user, long result) {
        this.user = user;
        this.result = result;
    }
}

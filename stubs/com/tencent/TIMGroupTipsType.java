// Stand-in for the Tencent IM SDK's TIMGroupTipsType: kinds of group change a tips message tells.
package com.tencent;

public enum TIMGroupTipsType {
    Join, Quit, Kick, SetAdmin, CancelAdmin, ModifyGroupInfo, ModifyMemberInfo
}

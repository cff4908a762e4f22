// Stand-in for the Tencent IM SDK's TIMGroupTipsElem: the group-change part of a tips message.
package com.tencent;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TIMGroupTipsElem extends TIMElem {
    private final TIMGroupTipsType tipsType;
    private final String opUser;
    private final List<String> userList;
    private final Map<String, TIMGroupMemberInfo> changed = new LinkedHashMap<>();

    TIMGroupTipsElem(TIMGroupTipsType tipsType, String opUser, List<String> userList) {
        this.tipsType = tipsType;
        this.opUser = opUser;
        this.userList = new ArrayList<>(userList);
        if (tipsType == TIMGroupTipsType.Join || tipsType == TIMGroupTipsType.ModifyMemberInfo) {
            for (String user : userList) changed.put(user, new TIMGroupMemberInfo(user));
        }
    }

    public TIMGroupTipsType getTipsType() {
        return tipsType;
    }

    public String getOpUser() {
        return opUser;
    }

    public List<String> getUserList() {
        return userList;
    }

    public Map<String, TIMGroupMemberInfo> getChangedGroupMemberInfo() {
        return changed;
    }

    @Override
    public TIMElemType getType() {
        return TIMElemType.GroupTips;
    }
}

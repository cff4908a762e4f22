// Stand-in for the Tencent IM SDK's TIMMessageStatus: send state of a message.
package com.tencent;

public enum TIMMessageStatus {
    Sending, SendSucc, SendFail, HasDeleted
}

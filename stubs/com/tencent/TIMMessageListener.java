// Stand-in for the Tencent IM SDK's TIMMessageListener: told of messages that arrive in this
// device's inbox. Returning true stops the messages from reaching the listeners added later.
package com.tencent;

import java.util.List;

public interface TIMMessageListener {
    boolean onNewMessages(List<TIMMessage> msgs);
}

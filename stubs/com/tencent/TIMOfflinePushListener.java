// Stand-in for the Tencent IM SDK's TIMOfflinePushListener: gets a push notification for each
// message that arrives in this device's inbox.
package com.tencent;

public interface TIMOfflinePushListener {
    void handleNotification(TIMOfflinePushNotification notification);
}

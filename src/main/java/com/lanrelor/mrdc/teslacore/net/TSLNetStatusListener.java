/*
 * Listener told the connection state and a descriptive text when network status changes.
 */
package com.lanrelor.mrdc.teslacore.net;

public interface TSLNetStatusListener {
    public void onStatusChange(boolean isConnected, String netInfo);
}

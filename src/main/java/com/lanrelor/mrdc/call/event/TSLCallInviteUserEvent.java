/*
 * Event object holding one public string of ids passed to its constructor.
 */
package com.lanrelor.mrdc.call.event;

public class TSLCallInviteUserEvent {
    public String ids;
    public TSLCallInviteUserEvent(String ids){
        this.ids=ids;
    }
}

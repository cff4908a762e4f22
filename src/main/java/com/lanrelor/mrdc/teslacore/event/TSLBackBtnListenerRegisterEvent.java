/*
 * Event object pairing a JavaScript back-button callback with its Weex instance id;
 * TSLContainerModule posts it on the default EventBus.
 */
package com.lanrelor.mrdc.teslacore.event;

import com.taobao.weex.bridge.JSCallback;

public class TSLBackBtnListenerRegisterEvent {
    public JSCallback jsCallback;
    public String instanceId;
    public TSLBackBtnListenerRegisterEvent(JSCallback jsCallback,String instanceId){
        this.jsCallback = jsCallback;
        this.instanceId = instanceId;
    }
}

/*
 * Event object wrapping an untyped result map, kept as the same reference passed in.
 */
package com.lanrelor.mrdc.teslacore.event;

import java.util.Map;

public class TSLWxOperationResultEvent {
    public Map result;

    public TSLWxOperationResultEvent(Map payResult) {
        result = payResult;
    }
}

/*
 * Empty event type with no fields; only its class identifies it.
 */
package com.lanrelor.mrdc.call.event;

public class TSLCallAcceptCallEvent {
}

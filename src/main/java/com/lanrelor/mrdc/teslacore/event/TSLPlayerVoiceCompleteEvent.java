/*
 * Event object carrying a single file path string, set once in the constructor.
 */
package com.lanrelor.mrdc.teslacore.event;

public class TSLPlayerVoiceCompleteEvent {
    public String filePath;
    public TSLPlayerVoiceCompleteEvent(String filePath) {
        this.filePath= filePath;
    }
}

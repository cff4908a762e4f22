/*
 * Serializable debug-tool setting holding one enable flag; toString prints it as
 * TSLConfigDebug{enable=true} or false.
 */
package com.lanrelor.mrdc.teslacore.bean;

import java.io.Serializable;

/**
 * 调试工具设置
 */
public class TSLConfigDebug implements Serializable {
    /**
     * 是否启用调试
     */
    public boolean enable;

    @Override
    public String toString() {
        return "TSLConfigDebug{" +
                "enable=" + enable +
                '}';
    }
}

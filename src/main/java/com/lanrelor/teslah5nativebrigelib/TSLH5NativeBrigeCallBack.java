/*
 * Serializable callback that hands data to its receiver, either once or while keeping the receiver
 * alive.
 */
package com.lanrelor.teslah5nativebrigelib;

import java.io.Serializable;

public interface TSLH5NativeBrigeCallBack extends Serializable {
    void invoke(Object data);

    void invokeAndKeepAlive(Object data);
}

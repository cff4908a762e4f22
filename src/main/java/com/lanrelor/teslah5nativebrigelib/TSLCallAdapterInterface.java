/*
 * Reports the outcome of a native call as success or error, each with either a result map or a
 * plain message.
 */
package com.lanrelor.teslah5nativebrigelib;

import java.util.Map;

public interface TSLCallAdapterInterface {

    void success(Map<String, Object> data);
    void success(String message);
    void error(Map<String, Object> data);
    void error(String message);
}

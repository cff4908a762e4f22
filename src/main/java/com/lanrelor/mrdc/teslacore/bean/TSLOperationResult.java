/*
 * Reports whether an API call succeeded, with extra parameters in a raw Map; the String
 * constructor wraps an error message as the map's only entry under "errMsg".
 */
package com.lanrelor.mrdc.teslacore.bean;

import java.util.HashMap;
import java.util.Map;

/**
 * 对事件的回馈
 */

public class TSLOperationResult {
    /**
     * api是否成功
     */
    public boolean result;
    /**
     * 其他参数
     */
    public Map map;

    public TSLOperationResult(boolean result, Map map) {
        this.result = result;
        this.map = map;
    }

    public TSLOperationResult(boolean result, String errMsg) {
        this.result = result;
        HashMap map=new HashMap();
        map.put("errMsg",errMsg);
        this.map = map;
    }
}

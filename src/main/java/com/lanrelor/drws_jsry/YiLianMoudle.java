/*
 * Weex module with one script-callable method that opens WebClientActivity, passing the name, url
 * and finish address that the script supplies in a map.
 */
package com.lanrelor.drws_jsry;

import android.content.Intent;

import com.obmerex.collect.activitys.WebClientActivity;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXModule;

import java.util.HashMap;

/**
 * 配置易联云信息，启动易联云网页
 */
public class YiLianMoudle extends WXModule {

    @JSMethod
    public void pushToYiLianService(HashMap<String, String> data){
        // Reads the keys "name", "url" and "finishurl" and stores the last as the "finish_url"
        // extra. A missing key yields a null extra.
        mWXSDKInstance.getContext().startActivity(new Intent(mWXSDKInstance.getContext(), WebClientActivity.class).putExtra("name",data.get("name")).putExtra("url",data.get("url"))
        .putExtra("finish_url",data.get("finishurl")));
    }

}

/*
 * Exposes the Bonree performance-monitoring SDK to Weex script as a module with one start call and
 * several optional reporting calls. start reads optional overrides from the map passed from
 * script, falls back to a default for each key, and launches the SDK with the Weex instance's
 * context. The remaining methods forward page, event and user data to the SDK's Statistics API and
 * expect start to have run first.
 */
package com.lanrelor.tesla.bragent;

import com.bonree.agent.android.Bonree;
import com.bonree.agent.android.harvest.Statistics;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXModule;

import java.util.HashMap;
import java.util.Map;

public class BRAgentModule extends WXModule{
    /**
     * Instance field rather than a local, so a token passed to one start call stays as the default
     * for later start calls on the same module that omit "token".
     */
    private String Token="YOUR_APP_TOKEN";

    @JSMethod()
    public void start(Map param){//性能监控启动,若没有参数则使用默认,若要自定就需要传一个map对象,key值必须为下面几个,否则无效
        // A null map is replaced with an empty one so every setting below takes its default.
        if(param == null){
            param = new HashMap();
        }
        if(param.containsKey("token")){
            Token = (String) param.get("token");//AppToken
        }
        String  ConfigUrl = "https://apm.example/config";//性能监控服务器请求地址
        if(param.containsKey("ConfigUrl")){
            ConfigUrl = (String) param.get("ConfigUrl");
        }
        boolean NougatEnable = true;//设置是否支持Android7.0/Nougat版本自动检测
        if(param.containsKey("NougatEnable")){
            // Values are cast directly, so script must pass a real boolean here; any other type
            // throws ClassCastException.
            NougatEnable = (Boolean) param.get("NougatEnable");
        }
        boolean CrashReportingEnabled = true;//true开启Crash检测，false关闭Crash检测
        if(param.containsKey("CrashReportingEnabled")){
            CrashReportingEnabled = (Boolean) param.get("CrashReportingEnabled");
        }
        boolean AsynchronismEnabled = false;//是否支持统计网络请求结果
        if(param.containsKey("AsynchronismEnabled")){
            AsynchronismEnabled = (Boolean) param.get("AsynchronismEnabled");
        }
        float RateOfLaunch = 1.0f;//采样率
        if(param.containsKey("RateOfLaunch")){
            // Read through Number so that either an integer or a decimal from script works, for
            // example 1 becomes 1.0f.
            RateOfLaunch = ((Number) param.get("RateOfLaunch")).floatValue();
        }
        String channelId ="";//渠道号
        if(param.containsKey("channelId")){
            channelId = (String) param.get("channelId");//渠道号
        }
        // The builder is fed the resolved values in this order and started with the context of the
        // Weex instance that owns this module.
        Bonree.withApplicationToken(Token )//AppToken
                .withConfigUrl(ConfigUrl)//性能监控服务器请求地址
                .withNougatEnable(NougatEnable)//设置是否支持Android7.0/Nougat版本自动检测 true支持 false不支持
                .withCrashReportingEnabled(CrashReportingEnabled)//true开启Crash检测，false关闭Crash检测
                .withAsynchronismEnabled(AsynchronismEnabled)//设置是否支持统计网络请求结果
                .withRateOfLaunch(RateOfLaunch)//采样率
                .withChannelId(channelId)//渠道号
                .start(mWXSDKInstance.getContext());
    }

    @JSMethod()
    public void onMemberId(String id){//上传用户ID(可选项)
        Statistics.onMemberId(id);
    }

    @JSMethod()
    public void onPageStart(Map param){//页面,业务流程等（可选项）
        // The map must not be null; a missing key becomes the text "null" through String.valueOf
        // rather than a null argument.
        Statistics.onPageStart(String.valueOf(param.get("pageId")), String.valueOf(param.get("pageName")) );//页面或业务的Id及名称
    }

    @JSMethod()
    public void onPageEnd(Map param){//页面,业务流程等（可选项）
        Statistics.onPageEnd(String.valueOf(param.get("pageId")), String.valueOf(param.get("pageName")) );//页面或业务的Id及名称
    }

    @JSMethod()
    public void onEvent(Map param){//事件统计（可选项）
        Statistics.onEvent(String.valueOf(param.get("eventId")), String.valueOf(param.get("eventName")) );//事件ID、事件名称
    }

    @JSMethod()
    public void setUserInfo(Map map){//设置自定义用户信息（可选项）
        Statistics.setUserInfo(map);
    }

}

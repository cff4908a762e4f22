/*
 * Operations a default-namespace handler provides, reached from the page by bare method name such
 * as "getStorage". Each takes the call's arguments and an adapter, which matches the asynchronous
 * form the bridge looks up, so these calls return "0" at once and report results later through the
 * adapter. On API 17 and later the implementing methods must carry @JavascriptInterface, because
 * the bridge checks the method found on the implementing class.
 */
package com.lanrelor.teslah5nativebrigelib;

import com.alibaba.fastjson.JSONObject;

public interface TSLJSApi {
    /**
     * param is the page's argument object with the success, fail and complete keys already
     * removed.
     */
    void aliPay(JSONObject param, TSLH5NativeBrigeCallBackAdapter callBackAdapter);

    void wxPay(JSONObject param, TSLH5NativeBrigeCallBackAdapter callBackAdapter);

    //录音

    void startRecord(JSONObject param, TSLH5NativeBrigeCallBackAdapter callBackAdapter);

    void stopRecord(JSONObject param, TSLH5NativeBrigeCallBackAdapter callBackAdapter);

    void playVoice(JSONObject param, TSLH5NativeBrigeCallBackAdapter callBackAdapter);

    void pauseVoice(JSONObject param, TSLH5NativeBrigeCallBackAdapter callBackAdapter);

    void stopVoice(JSONObject param, TSLH5NativeBrigeCallBackAdapter callBackAdapter);

    void onVoicePlayEnd(JSONObject param, TSLH5NativeBrigeCallBackAdapter callBackAdapter);

    //缓存

    void setStorage(JSONObject param, TSLH5NativeBrigeCallBackAdapter callBackAdapter);

    void getStorage(JSONObject param, TSLH5NativeBrigeCallBackAdapter callBackAdapter);

    void removeStorage(JSONObject param, TSLH5NativeBrigeCallBackAdapter callBackAdapter);

    //定位

    void getLocation(JSONObject param, TSLH5NativeBrigeCallBackAdapter callBackAdapter);

    void openLocation(JSONObject param, TSLH5NativeBrigeCallBackAdapter callBackAdapter);

    void chooseLocation(JSONObject param, TSLH5NativeBrigeCallBackAdapter callBackAdapter);

    //文件系统

    void chooseImage(JSONObject param, TSLH5NativeBrigeCallBackAdapter callBackAdapter);

    void previewImage(JSONObject param, TSLH5NativeBrigeCallBackAdapter callBackAdapter);

    void uploadFile(JSONObject param, TSLH5NativeBrigeCallBackAdapter callBackAdapter);

    void downloadFile(JSONObject param, TSLH5NativeBrigeCallBackAdapter callBackAdapter);

    //系统信息
    void getNetworkType(JSONObject param, TSLH5NativeBrigeCallBackAdapter callBackAdapter);

    void getDeviceInfo(JSONObject param, TSLH5NativeBrigeCallBackAdapter callBackAdapter);

    //二维码
    void scanCode(JSONObject param, TSLH5NativeBrigeCallBackAdapter callBackAdapter);

    void distanceSearch(JSONObject param, TSLH5NativeBrigeCallBackAdapter callBackAdapter);

    //文档
    void openDocument(JSONObject param, TSLH5NativeBrigeCallBackAdapter callBackAdapter);

    //剪切板
    void setClipBoard(JSONObject param, TSLH5NativeBrigeCallBackAdapter callBackAdapter);

    void getClipBoard(JSONObject param, TSLH5NativeBrigeCallBackAdapter callBackAdapter);

    void addEventListener(JSONObject param, TSLH5NativeBrigeCallBackAdapter callBackAdapter);
}

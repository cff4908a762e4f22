/*
 * Bridges JavaScript calls from a WebView page to native features. Each @JavascriptInterface
 * method reads its arguments from a fastjson object, checks or reshapes them, and hands the work
 * to an adapter from TSLModuleAdapterManager or to TSLLocationManager. It answers the page through
 * the given callback with success or error. Two paths run from native back to the page: an
 * EventBus voice-complete event calls the function stored by onVoicePlayEnd, and a
 * "wx_global_action" broadcast calls the function that addEventListener stored for its event name.
 * The constructor registers both listeners and destory unregisters them.
 */
package com.lanrelor.mrdc.teslacore.component.webview;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.support.annotation.Keep;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.utils.WXUtils;
import com.lanrelor.mrdc.teslacore.event.TSLPlayerVoiceCompleteEvent;
import com.lanrelor.mrdc.teslacore.location.TSLLocationCallback;
import com.lanrelor.mrdc.teslacore.location.TSLLocationManager;
import com.lanrelor.mrdc.teslacore.module.TSLModuleAdapterManager;
import com.lanrelor.mrdc.teslacore.net.DownloadCallbackInterface;
import com.lanrelor.mrdc.teslacore.net.DownloadModuleAdapterCallBack;
import com.lanrelor.mrdc.teslacore.net.NetParams;
import com.lanrelor.mrdc.teslacore.net.RequestModuleAdapterCallBack;
import com.lanrelor.mrdc.teslacore.util.ClipboardUtil;
import com.lanrelor.mrdc.teslacore.util.DeviceUtil;
import com.lanrelor.mrdc.teslacore.util.TSLFileUtil;
import com.lanrelor.teslah5nativebrigelib.TSLH5NativeBrigeCallBack;
import com.lanrelor.teslah5nativebrigelib.TSLH5NativeBrigeCallBackAdapter;
import com.lanrelor.teslah5nativebrigelib.TSLJSApi;
import com.lanrelor.teslah5nativebrigelib.TSLSimpleH5NativeBrigeCallBack;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Headers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class TSLJSApiImpl implements TSLJSApi
{

    /**
     * Receiver created and registered in the constructor; destory uses this same instance to
     * unregister it.
     */
    private TSLEventReceiver eventReceiver;

    /**
     * WebView the page lives in; each callback that calls back into JavaScript is built against
     * it.
     */
    WebView webView;

    /**
     * Context given to every adapter, to both registrations and to the unregistration in destory.
     */
    Context context;

    /**
     * JavaScript callback for voice playback completion; set only by onVoicePlayEnd and read by
     * onEvent, so it stays null until the page asks for it.
     */
    TSLSimpleH5NativeBrigeCallBack onPlayEnd;

    public TSLJSApiImpl(Context context, WebView webView)
    {
        this.webView = webView;
        this.context = context;
        // Registration is what lets onEvent receive TSLPlayerVoiceCompleteEvent; destory must
        // unregister it, or EventBus keeps a reference to this object and its WebView.
        EventBus.getDefault().register(this);

        eventReceiver = new TSLEventReceiver();// 注册事件接收器
        // RECEIVER_NOT_EXPORTED exists only from API 33 (TIRAMISU), so older releases fall back to
        // the two-argument registration.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
        {
            // 只收本应用发出的事件
            context.registerReceiver(eventReceiver, new IntentFilter("wx_global_action"), Context.RECEIVER_NOT_EXPORTED);
        }
        else
        {
            context.registerReceiver(eventReceiver, new IntentFilter("wx_global_action"));
        }

    }

    /**
     * Undoes both registrations made in the constructor; call it once when the WebView is torn
     * down, because unregistering a receiver that is not registered throws
     * IllegalArgumentException.
     */
    public void destory()
    {
        EventBus.getDefault().unregister(this);

        // 取消事件通知注册
        if (eventReceiver != null)
        {
            context.unregisterReceiver(eventReceiver);
        }
    }

    /* 从native 向 js 发送事件监听，可支持多个 */
    private HashMap<String, TSLH5NativeBrigeCallBack> eventListenersByNativeToJs = new HashMap<>();

    /**
     * 选择图片
     */
    @Override
    @JavascriptInterface
    @Keep
    public void chooseImage(final com.alibaba.fastjson.JSONObject params,
                            final TSLH5NativeBrigeCallBackAdapter callback)
    {
        try
        {
            // WXUtils.getNumberInt falls back to 9 when "count" is absent.
            int count = WXUtils.getNumberInt(params.getInteger("count"), 9);// 限制调用一次选择图片时可以选择的图片数量
            List<String> sizeType = new ArrayList<String>();
            // Each optional array field is read as its string form and parsed back into a list; an
            // absent key leaves an empty list, and malformed text throws JSONException, which
            // reaches the catch below.
            if (params.containsKey("sizeType"))
            {
                sizeType = JSONArray.parseArray(params.getString("sizeType"), String.class);
            }

            List<String> sourceType = new ArrayList<String>();
            if (params.containsKey("sourceType"))
            {
                sourceType = JSON.parseArray(params.getString("sourceType"), String.class);
            }

            List<String> filePaths = new ArrayList<>();
            if (params.containsKey("filePaths"))
            {
                filePaths = JSON.parseArray(params.getString("filePaths"), String.class);
            }

            // The image adapter receives the page callback and reports the chosen images through
            // it, so this method itself sends nothing on success.
            TSLModuleAdapterManager.getInstance().getTslImageAdapter().
                    chooseImage(context, count, filePaths, sizeType, sourceType, callback);
            return;
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            callback.error(e.getMessage());
        }
    }

    /**
     * 预览图片
     */
    @Override
    @JavascriptInterface
    @Keep
    public void previewImage(final com.alibaba.fastjson.JSONObject params,
                             final TSLH5NativeBrigeCallBackAdapter callback)
    {

        try
        {
            // JSON.parseArray returns null when "urls" is missing, so the null check covers both a
            // missing and an empty list.
            List<String> urls = JSON.parseArray(params.getString("urls"), String.class);
            if (urls == null || urls.size() == 0)
            {
                callback.error("previewImage:fail urls is null ");
                return;
            }

            String current = params.getString("current");
            // A missing "current" is passed on as an empty string rather than null.
            if (current == null)
            {
                current = "";
            }
            TSLModuleAdapterManager.getInstance().getTslImageAdapter().previewImage(context, current, urls);
            // Success is reported as soon as the adapter has been asked to preview, not when the
            // preview closes.
            callback.success("previewImage:ok");
            return;
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            callback.error("previewImage:fail " + e.getMessage());
        }

    }

    /**
     * 上传文件
     */
    @Override
    @JavascriptInterface
    @Keep
    public void uploadFile(final com.alibaba.fastjson.JSONObject params,
                           final TSLH5NativeBrigeCallBackAdapter callback)
    {

        // The callback object is built with null arguments only to reuse its getNetParams parsing;
        // it is not passed on to the upload.
        DownloadModuleAdapterCallBack tslAdapterCallBack =
                new DownloadModuleAdapterCallBack(null, null, null);// 构造参数
        // params is re-serialised and parsed into a fresh JSONObject before being read;
        // getNetParams returns null when the upload fields cannot be built.
        NetParams netparams = tslAdapterCallBack.getNetParams(JSON.parseObject(params.toString()), RequestModuleAdapterCallBack.Type.upload);

        if (netparams == null)
        {
            callback.error("params error");
            return;
        }

        TSLModuleAdapterManager.getInstance().getTSLNetAdapter().upload(netparams, new DownloadCallbackInterface()
        {
            @Override
            public void onProgress(int sum, int current, int percent)
            {

            }

            // serverId is the server's reply; the page receives it together with the status code
            // and the headers rendered as text.
            @Override
            public void onSuccess(String serverId, int statusCode, Headers headers)
            {
                // String serverID,请求的服务器返回数据,
                JSONObject res = new JSONObject();
                try
                {
                    res.put("serverId", serverId);
                    res.put("statusCode", statusCode);
                    // headers must be non-null here, since toString is called on it directly.
                    res.put("headers", headers.toString());// 请求返回的HTTP header
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }

                callback.success(res);
            }

            @Override
            public void onFail(String failMsg, int statusCode, Headers headers)
            {
                // 上传失败错误信息
                JSONObject res = new JSONObject();
                try
                {
                    res.put("errMsg", failMsg);
                    res.put("statusCode", statusCode);
                    res.put("headers", headers.toString());// 请求返回的HTTP header
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
                // Failures carry the same shape as success but with errMsg in place of serverId.
                callback.error(res);
            }
        });

    }

    /**
     * 下载文件
     */
    @Override
    @JavascriptInterface
    @Keep
    public void downloadFile(final com.alibaba.fastjson.JSONObject params,
                             final TSLH5NativeBrigeCallBackAdapter callback)
    {
        // Same null-argument parsing helper as uploadFile, asked for download parameters instead.
        DownloadModuleAdapterCallBack tslAdapterCallBack =
                new DownloadModuleAdapterCallBack(null, null, null);// 构造参数
        NetParams netparams = tslAdapterCallBack.getNetParams(JSON.parseObject(params.toString()), RequestModuleAdapterCallBack.Type.download);

        if (netparams == null)
        {
            callback.error("params error");
            return;
        }

        String url = netparams.getUrl();
        String filename = url.substring(url.lastIndexOf("/") + 1);
        File downloadFile = new File(TSLFileUtil.getCacheRootPath(), filename);
        try
        {
            File cacheRoot = downloadFile.getParentFile();
            // The canonical parent of the target must be the cache root itself; a URL ending in
            // "/.." gives a file whose canonical form is the root's parent, so its parent is not
            // the root and the request is rejected.
            if (cacheRoot == null
                    || !cacheRoot.getCanonicalFile().equals(downloadFile.getCanonicalFile().getParentFile()))
            {
                callback.error("params error");
                return;
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
            callback.error("params error");
            return;
        }
        // The page cannot choose the path; whatever getNetParams produced, the file path is set to
        // the checked location in the cache.
        netparams.setFilePath(downloadFile.getAbsolutePath());// 固定保存到缓存目录下面

        TSLModuleAdapterManager.getInstance().getTSLNetAdapter().download(netparams, new DownloadCallbackInterface()
        {
            @Override
            public void onProgress(int sum, int current, int percent)
            {

            }

            // localId comes from the network adapter and is handed to the page unchanged.
            @Override
            public void onSuccess(String localId, int statusCode, Headers headers)
            {
                // String localID,保存在本地的,记录id,
                // int statusCode, HTTP 返回代码
                // Headers headers HTTP 返回的HTTP header头部;

                JSONObject res = new JSONObject();
                try
                {
                    res.put("localId", localId);
                    res.put("statusCode", statusCode);
                    res.put("headers", headers.toString());// 下载请求返回的HTTP header
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }

                callback.success(res);
            }

            @Override
            public void onFail(String failMsg, int statusCode, Headers headers)
            {
                // String failMsg, 下载失败错误信息,
                // int statusCode, HTTP 返回代码
                // Headers headers HTTP 返回的HTTP header头部

                JSONObject res = new JSONObject();
                try
                {
                    res.put("errMsg", failMsg);
                    res.put("statusCode", statusCode);
                    res.put("headers", headers.toString());// 下载请求返回的HTTP header
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
                // Failure result mirrors uploadFile: errMsg, statusCode and headers text.
                callback.error(res);

            }
        });

    }

    /**
     * 获取网络状态
     */
    @Override
    @JavascriptInterface
    @Keep
    public void getNetworkType(final com.alibaba.fastjson.JSONObject params,
                               final TSLH5NativeBrigeCallBackAdapter callback)
    {

        // success: String networkType
        JSONObject info = new JSONObject();
        try
        {
            // networkType value is whatever the net adapter returns for this context.
            info.put("networkType", TSLModuleAdapterManager.getInstance().getTSLNetAdapter().networkType(context));
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            callback.error(e.getMessage());
        }
        // Result shape is {"networkType": value}.
        callback.success(info);
    }

    /**
     * 开始录音
     */
    @Override
    @JavascriptInterface
    @Keep
    public void startRecord(final com.alibaba.fastjson.JSONObject params,
                            final TSLH5NativeBrigeCallBackAdapter callback)
    {
        // The recorder adapter owns the callback and reports start results through it.
        TSLModuleAdapterManager.getInstance().getTslRecorderAdapterInterface().startRecord(context, callback);
    }

    /**
     * 停止录音
     */
    @Override
    @JavascriptInterface
    @Keep
    public void stopRecord(final com.alibaba.fastjson.JSONObject params,
                           final TSLH5NativeBrigeCallBackAdapter callback)
    {
        // Results of stopping, such as the recording, come back through the adapter's use of
        // callback.
        TSLModuleAdapterManager.getInstance().getTslRecorderAdapterInterface().stopRecord(context, callback);
    }

    /**
     * 播放语音
     */
    @Override
    @JavascriptInterface
    @Keep
    public void playVoice(final com.alibaba.fastjson.JSONObject params,
                          final TSLH5NativeBrigeCallBackAdapter callback)
    {
        // params goes to the player adapter unchanged, so it decides which fields it needs.
        TSLModuleAdapterManager.getInstance().getTslPlayerAdapterInterface().playVoice(context, params, callback);
    }

    /**
     * 暂停播放
     */
    @Override
    @JavascriptInterface
    @Keep
    public void pauseVoice(final com.alibaba.fastjson.JSONObject params,
                           final TSLH5NativeBrigeCallBackAdapter callback)
    {
        // Only the player adapter is called here.
        TSLModuleAdapterManager.getInstance().getTslPlayerAdapterInterface().pauseVoice();
    }

    /**
     * 停止播放
     */
    @Override
    @JavascriptInterface
    @Keep
    public void stopVoice(final com.alibaba.fastjson.JSONObject params,
                          final TSLH5NativeBrigeCallBackAdapter callback)
    {
        // Delegates directly to the player adapter, like pauseVoice.
        TSLModuleAdapterManager.getInstance().getTslPlayerAdapterInterface().stopVoice();
    }

    /**
     * 监听语音播放完成
     */
    @Override
    @JavascriptInterface
    @Keep
    public void onVoicePlayEnd(final com.alibaba.fastjson.JSONObject params,
                               final TSLH5NativeBrigeCallBackAdapter callback)
    {
        // An empty or missing "playEnd" leaves any earlier stored callback in place; a new name
        // replaces it, so only the latest registration receives completion events.
        if (!TextUtils.isEmpty(params.getString("playEnd")))
        {
            this.onPlayEnd =
                    new TSLSimpleH5NativeBrigeCallBack(context, webView, params.getString("playEnd"));
        }
    }

    /**
     * Called by EventBus whenever a TSLPlayerVoiceCompleteEvent is posted; with the default thread
     * mode it runs on the posting thread.
     */
    @Subscribe
    public void onEvent(TSLPlayerVoiceCompleteEvent event)
    {
        // Events that arrive before onVoicePlayEnd has stored a callback are dropped.
        if (this.onPlayEnd != null)
        {
            JSONObject res = new JSONObject();
            // The page receives only the finished file path, as {"filePath": path}.
            res.put("filePath", event.filePath);
            onPlayEnd.invoke(res);
        }
    }

    /**
     * 扫码
     */
    @Override
    @JavascriptInterface
    @Keep
    public void scanCode(final com.alibaba.fastjson.JSONObject params,
                         final TSLH5NativeBrigeCallBackAdapter callback)
    {
        // The QR adapter drives the scan UI and answers through callback.
        TSLModuleAdapterManager.getInstance().getTslqrAdapterInterface().scanCode(context, callback);
    }

    /**
     * 获取缓存
     */
    @Override
    @JavascriptInterface
    @Keep
    public void getStorage(final com.alibaba.fastjson.JSONObject params,
                           final TSLH5NativeBrigeCallBackAdapter callback)
    {
        // The storage adapter reads its own keys from params; the three storage methods differ
        // only in which adapter call they make.
        TSLModuleAdapterManager.getInstance().getTSLStorageAdapter().getStorage(params, callback);
    }

    /**
     * 设置缓存
     */
    @Override
    @JavascriptInterface
    @Keep
    public void setStorage(final com.alibaba.fastjson.JSONObject params,
                           final TSLH5NativeBrigeCallBackAdapter callback)
    {
        TSLModuleAdapterManager.getInstance().getTSLStorageAdapter().setStorage(params, callback);
    }

    /**
     * 移除缓存
     */
    @Override
    @JavascriptInterface
    @Keep
    public void removeStorage(final com.alibaba.fastjson.JSONObject params,
                              final TSLH5NativeBrigeCallBackAdapter callback)
    {
        TSLModuleAdapterManager.getInstance().getTSLStorageAdapter().removeStorage(params, callback);
    }

    /**
     * 获取设备信息
     */
    @Override
    @JavascriptInterface
    @Keep
    public void getDeviceInfo(final com.alibaba.fastjson.JSONObject params,
                              final TSLH5NativeBrigeCallBackAdapter callback)
    {
        // DeviceUtil may return null, which is reported as a failure.
        Map deviceMap = DeviceUtil.getDevice(context);

        if (deviceMap == null)
        {
            callback.error("getDeviceInfo:fail ");
            return;
        }

        // The device map's entries are sent with errMsg "getDeviceInfo:ok" added beside them.
        JSONObject res = new JSONObject(deviceMap);
        res.put("errMsg", "getDeviceInfo:ok");

        callback.success(res);
    }

    /**
     * 设置粘贴板
     */
    @Override
    @JavascriptInterface
    @Keep
    public void setClipBoard(final com.alibaba.fastjson.JSONObject params,
                             final TSLH5NativeBrigeCallBackAdapter callback)
    {
        String text = params.getString("text");
        // TextUtils.isEmpty rejects both a missing and an empty "text".
        if (TextUtils.isEmpty(text))
        {
            callback.error("setClipBoard:fail text is null");
            return;
        }
        // The clip is written with an empty label.
        ClipboardUtil.setString(context, "", text);
        callback.success("setClipBoard:ok");
    }

    /**
     * 获取粘贴板内容
     */
    @Override
    @JavascriptInterface
    @Keep
    public void getClipBoard(final com.alibaba.fastjson.JSONObject params,
                             final TSLH5NativeBrigeCallBackAdapter callback)
    {
        // Entries returned by ClipboardUtil are sent back with errMsg "getClipBoard:ok" added.
        Map clipboard = ClipboardUtil.getString(context);
        JSONObject res = new JSONObject(clipboard);
        res.put("errMsg", "getClipBoard:ok");
        callback.success(res);
    }

    /**
     * 打开本地文档
     */
    @Override
    @JavascriptInterface
    @Keep
    public void openDocument(final com.alibaba.fastjson.JSONObject params,
                             final TSLH5NativeBrigeCallBackAdapter callback)
    {
        // The file adapter reads the document fields from params and reports through callback.
        TSLModuleAdapterManager.getInstance().getTslFileAdapter().openDocument(context, params, callback);
    }

    /**
     * from native 添加事件到 eventListenersByNativeToJs
     */
    @Override
    @JavascriptInterface
    @Keep
    public void addEventListener(final com.alibaba.fastjson.JSONObject params,
                                 final TSLH5NativeBrigeCallBackAdapter callback)
    {
        // eventName keys the listener map; eventCallBack is the name of the JavaScript function to
        // call when a broadcast for that event arrives.
        String eventName = params.getString("eventName");
        String callbackName = params.getString("eventCallBack");
        if (TextUtils.isEmpty(eventName) || TextUtils.isEmpty(callbackName))
        {
            callback.error("addEventListener:fail param is null");
            return;
        }
        TSLH5NativeBrigeCallBack tslSimpleH5NativeBrigeCallBack =
                new TSLSimpleH5NativeBrigeCallBack(context, webView, callbackName);
        // One listener per event name: registering the same name again replaces the earlier
        // callback.
        eventListenersByNativeToJs.put(eventName, tslSimpleH5NativeBrigeCallBack);
        callback.success("addEventListener:ok");
    }

    /**
     * 支付宝支付
     */
    @Override
    @JavascriptInterface
    @Keep
    public void aliPay(final com.alibaba.fastjson.JSONObject params,
                       final TSLH5NativeBrigeCallBackAdapter callback)
    {
        // orderInfo is the only field passed on; a missing or empty value fails before the adapter
        // is reached.
        if (params == null || TextUtils.isEmpty(params.getString("orderInfo")))
        {
            callback.error("aliPay:fail param is null");
            return;
        }
        TSLModuleAdapterManager.getInstance().getTslAlipayAdapterInterface().
                aliPay(context, params.getString("orderInfo"), callback);
    }

    /**
     * 微信支付
     */
    @Override
    @JavascriptInterface
    @Keep
    public void wxPay(final com.alibaba.fastjson.JSONObject params,
                      final TSLH5NativeBrigeCallBackAdapter callback)
    {
        // Unlike aliPay, the whole params object goes to the WeChat adapter, which picks its own
        // fields.
        if (params == null)
        {
            callback.error("wxPay:fail param is null");
            return;
        }
        TSLModuleAdapterManager.getInstance().getTslWxpayAdapterInterface().
                wxPay(context, params, callback);
    }

    /**
     * 获取当前位置
     */
    @Override
    @JavascriptInterface
    @Keep
    public void getLocation(final com.alibaba.fastjson.JSONObject params,
                            final TSLH5NativeBrigeCallBackAdapter callback)
    {
        // The manager calls onLocationChanged with a result map; ErrorCode decides between success
        // and error.
        TSLLocationManager.getInstance().getLocation(context, new TSLLocationCallback()
        {
            @Override
            public void onLocationChanged(Map stringObjectMap)
            {
                try
                {
                    // The result starts from every entry of the map; the puts below set the listed
                    // keys explicitly.
                    JSONObject res = new JSONObject(stringObjectMap);
                    // ErrorCode must be present and an Integer; 0 means success.
                    if ((Integer) stringObjectMap.get("ErrorCode") == 0)//成功回调
                    {
                        res.put("ErrorCode", 0);
                        res.put("LocationType", stringObjectMap.get("LocationType"));
                        res.put("Longitude", stringObjectMap.get("Longitude"));
                        res.put("Latitude", stringObjectMap.get("Latitude"));
                        res.put("Accuracy", stringObjectMap.get("Accuracy"));
                        res.put("Provider", stringObjectMap.get("Provider"));
                        res.put("Speed", stringObjectMap.get("Speed"));
                        res.put("Bearing", stringObjectMap.get("Bearing"));
                        res.put("Satellites", stringObjectMap.get("Satellites"));
                        res.put("Country", stringObjectMap.get("Country"));
                        res.put("Province", stringObjectMap.get("Province"));
                        res.put("City", stringObjectMap.get("City"));
                        res.put("CityCode", stringObjectMap.get("CityCode"));
                        res.put("District", stringObjectMap.get("District"));
                        res.put("AdCode", stringObjectMap.get("AdCode"));
                        res.put("Address", stringObjectMap.get("Address"));
                        res.put("PoiName", stringObjectMap.get("PoiName"));
                        res.put("LocationTime", stringObjectMap.get("LocationTime"));

                        callback.success(res);
                    }
                    else
                    {
                        // Any nonzero ErrorCode sends ErrorCode, ErrorInfo and the value of
                        // LocationDetail, renamed to mapDetail, to the error callback.
                        res.put("ErrorCode", stringObjectMap.get("ErrorCode"));
                        res.put("ErrorInfo", stringObjectMap.get("ErrorInfo"));
                        res.put("mapDetail", stringObjectMap.get("LocationDetail"));

                        callback.error(res);
                    }

                }
                catch (JSONException e)
                {
                    // A JSONException here is only logged, so the page gets no answer in that
                    // case.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 第三方地图打开位置
     */
    @Override
    @JavascriptInterface
    @Keep
    public void openLocation(final com.alibaba.fastjson.JSONObject params,
                             final TSLH5NativeBrigeCallBackAdapter callback)
    {
        Map<String, Object> locationOptions = new HashMap<>();
        try
        {
            // Latitude and longitude arrive as strings and are parsed to Float; "31.2" becomes
            // 31.2f, and a missing value makes Float.parseFloat throw NullPointerException, which
            // the catch turns into an error.
            locationOptions.put("latitude", Float.parseFloat(params.getString("latitude"))); // 纬度
            locationOptions.put("longitude", Float.parseFloat(params.getString("longitude"))); // 经度
            // getIntValue yields 0 when "scale" is absent.
            locationOptions.put("scale", params.getIntValue("scale")); // 地图缩放级别
        }
        catch (JSONException | NullPointerException | NumberFormatException e)
        {
            e.printStackTrace();
            callback.error(e.getMessage());
            return;
        }

        // The map keys latitude, longitude and scale are what TSLLocationManager.openLocation
        // reads; success is sent right after the call returns.
        TSLLocationManager.getInstance().openLocation(context, locationOptions);
        callback.success("openLocation:ok");
    }

    /**
     * The picked location map is passed through unchanged, always as success.
     */
    @Override
    @JavascriptInterface
    public void chooseLocation(com.alibaba.fastjson.JSONObject params, TSLH5NativeBrigeCallBackAdapter callback)
    {
        TSLLocationManager.getInstance().chooseLocation(context, new TSLLocationCallback()
        {
            @Override
            public void onLocationChanged(Map stringObjectMap)
            {
                callback.success(stringObjectMap);
            }
        });
    }

    /**
     * 距离搜索，errorCode 为 1000 时回调成功
     */
    @Override
    @JavascriptInterface
    public void distanceSearch(final com.alibaba.fastjson.JSONObject params, final TSLH5NativeBrigeCallBackAdapter callback)
    {
        // The search runs on the application context and receives params unchanged.
        TSLLocationManager.getInstance().distanceSearch(context.getApplicationContext(), params, new TSLLocationCallback()
        {
            @Override
            public void onLocationChanged(Map stringObjectMap)
            {
                // This result uses the lowercase key "errorCode", unlike getLocation; only 1000
                // counts as success and every other value goes to error with the same map.
                if ((Integer) stringObjectMap.get("errorCode") == 1000)
                {
                    callback.success(stringObjectMap);
                }
                else
                {
                    callback.error(stringObjectMap);
                }
            }
        });
    }

    /**
     * 事件 通信接收器
     */
    public class TSLEventReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Guards against null input and any action other than the one registered in the
            // constructor.
            if (context == null || intent == null || intent.getAction() == null || !intent
                    .getAction()
                    .equals("wx_global_action"))
            {
                return;
            }
            String eventName = intent.getStringExtra("eventName");
            // Broadcasts whose eventName has no registered listener are ignored.
            if (!TextUtils.isEmpty(eventName) && eventListenersByNativeToJs.get(eventName) != null)
            {
                // eventParams is forwarded as a raw string under the key "eventParams", not parsed
                // as JSON.
                String eventParams = intent.getStringExtra("eventParams");
                JSONObject args = new JSONObject();
                try
                {
                    args.put("eventParams", eventParams);
                    // invokeAndKeepAlive is used for these listeners, while onEvent uses invoke
                    // for the playback callback.
                    eventListenersByNativeToJs.get(eventName).invokeAndKeepAlive(args);
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }
}

/*
 * Exercises the QR, push, container/global-event and network modules of a test page under
 * Robolectric. Each test calls page.callModuleMethod with a module name, a method and JSON
 * arguments, then waits on Cb callbacks for the answer. A MockWebServer is started before each
 * test and shut down after it, and it serves the remote images and API replies. Events records
 * EventBus posts while it is registered, and Result turns DownloadCallbackInterface callbacks into
 * one latch-guarded line of text. page, activity() and idle() come from
 * ModuleTestSupport.PageTest.
 */
package com.lanrelor.mrdc.teslacore.module;

import static com.lanrelor.mrdc.teslacore.module.ModuleTestSupport.idle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.journeyapps.barcodescanner.CaptureActivity;
import com.lanrelor.mrdc.teslacore.bean.TSLNotificationClickEvent;
import com.lanrelor.mrdc.teslacore.component.webview.TSLJSApiImpl;
import com.lanrelor.mrdc.teslacore.event.TSLBackBtnListenerRegisterEvent;
import com.lanrelor.mrdc.teslacore.module.ModuleTestSupport.Cb;
import com.lanrelor.mrdc.teslacore.net.DownloadCallbackInterface;
import com.lanrelor.mrdc.teslacore.net.NetParams;
import com.lanrelor.mrdc.teslacore.ui.TSLNotificationClickActivity;
import com.lanrelor.mrdc.teslacore.util.*;
import com.lanrelor.teslah5nativebrigelib.TSLH5NativeBrigeCallBackAdapter;
import com.pushservice.PushService;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import okhttp3.Headers;
import okhttp3.mockwebserver.*;

/** Jobs 11–14 of the module issue: QR codes, push, back button and global events, network. */
@RunWith(RobolectricTestRunner.class)
public class QrPushNetTest extends ModuleTestSupport.PageTest {

    /**
     * A new server for each test, so responses queued by one test are never answered to another.
     */
    private MockWebServer server;

    @Before
    public void startServer() throws Exception {
        server = new MockWebServer();
        // Started here, so every test can enqueue replies and build server.url(...) addresses
        // without starting it itself.
        server.start();
    }

    @After
    public void stopServer() throws Exception {
        // Runs after each test, including tests that never touch the server, so its port is
        // released each time.
        server.shutdown();
    }

    /**
     * EventBus subscriber that records both event types in one list. Tests register it just before
     * the call that posts and unregister it in finally, so events from other tests do not land in
     * the list.
     */
    public static class Events {
        /**
         * Events in arrival order; tests read index 0 as the event their own call posted.
         */
        final List<Object> got = new ArrayList<>();

        @Subscribe
        public void on(TSLNotificationClickEvent event) {
            got.add(event);
        }

        @Subscribe
        public void on(TSLBackBtnListenerRegisterEvent event) {
            got.add(event);
        }
    }

    @Test
    public void scanCodeAnswersWithTheScannedText() throws Exception {
        Cb ok = new Cb();
        // Arguments are module, method, params, then the success, fail and complete callbacks;
        // here only success is given.
        page.callModuleMethod("tsl-qr", "scanCode", new JSONObject(), ok, null, null);
        // Popping the start record means the second scanCode call below reads its own start, not
        // this one.
        ShadowActivity.IntentForResult scan = shadowOf(activity()).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        // The extras SCAN_RESULT and SCAN_RESULT_FORMAT come back to the page as result and
        // scanType.
        shadowOf(activity()).receiveResult(scan.intent, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "hello").putExtra("SCAN_RESULT_FORMAT", "QR_CODE"));
        Map<String, Object> result = ok.await();
        assertEquals("hello", result.get("result"));
        assertEquals("QR_CODE", result.get("scanType"));
        assertEquals("scanCode:ok", result.get("errMsg"));

        Cb cancel = new Cb();
        // Only the fail callback is passed, so a cancelled scan must report through it.
        page.callModuleMethod("tsl-qr", "scanCode", new JSONObject(), null, cancel, null);
        scan = shadowOf(activity()).getNextStartedActivityForResult();
        // A cancelled result with no data intent maps to the text "scanCode:fail cancel".
        shadowOf(activity()).receiveResult(scan.intent, Activity.RESULT_CANCELED, null);
        assertEquals("scanCode:fail cancel", cancel.errMsg());
    }

    /**
     * Native graphics mode makes decoded bitmaps carry real pixel data, which the QR decoder needs
     * in order to find the code.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void decScanReadsQrImageFromPathAndUrl() throws Exception {
        // A 200 by 200 module matrix for a short link-like text, which both decScan calls must
        // read back.
        BitMatrix matrix = new QRCodeWriter().encode("tsl://pay?id=9", BarcodeFormat.QR_CODE, 200, 200);
        BufferedImage image = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 200; x++) {
            // A set matrix bit becomes a black pixel and a clear bit a white one, giving the
            // two-tone image the decoder expects.
            for (int y = 0; y < 200; y++) image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
        }
        File png = new File(activity().getCacheDir(), "qr.png");
        ImageIO.write(image, "png", png);

        Cb local = new Cb();
        // The JSON is built by string concatenation, so the plain file path becomes the url
        // parameter for the local case.
        page.callModuleMethod("tsl-qr", "decScan", JSON.parseObject("{\"url\":\"" + png + "\"}"), local, null, null);
        assertEquals("tsl://pay?id=9", local.await().get("result"));

        // The server returns the very same PNG bytes, so the http path must download and decode to
        // the same text.
        server.enqueue(new MockResponse().setBody(new okio.Buffer().write(Files.readAllBytes(png.toPath()))));
        Cb remote = new Cb();
        page.callModuleMethod("tsl-qr", "decScan", JSON.parseObject("{\"url\":\"" + server.url("/img/qr.png") + "\"}"), remote, null, null);
        assertEquals("tsl://pay?id=9", remote.await().get("result"));

        // A remote picture that holds no code answers fail.
        File blank = new File(activity().getCacheDir(), "blank.png");
        // A new TYPE_INT_RGB image starts with every pixel black, so it holds no finder patterns
        // and no code.
        ImageIO.write(new BufferedImage(50, 50, BufferedImage.TYPE_INT_RGB), "png", blank);
        server.enqueue(new MockResponse().setBody(new okio.Buffer().write(Files.readAllBytes(blank.toPath()))));
        Cb none = new Cb();
        // Success is null, so the failure must arrive through the fail callback with its errMsg.
        page.callModuleMethod("tsl-qr", "decScan", JSON.parseObject("{\"url\":\"" + server.url("/img/blank.png") + "\"}"), null, none, null);
        assertEquals("decScan:fail no code found in image", none.await().get("errMsg"));
    }

    @Test
    public void pushKeepsTokenAccountAndTags() throws Exception {
        Cb reg = new Cb();
        // This overload takes no params, only the three callbacks.
        page.callModuleMethod("tsl-push", "register", reg, null, null);
        String token = (String) reg.await().get("token");
        assertNotNull(token);
        // The synchronous getter returns the token stored by register.
        assertEquals(token, page.callModuleMethod("tsl-push", "getTokenSync"));
        assertEquals(0, page.callModuleMethod("tsl-push", "getPushSdkTypeSync"));

        Cb bind = new Cb();
        page.callModuleMethod("tsl-push", "bindAccount", JSON.parseObject("{\"account\":\"u1\"}"), bind, null, null);
        assertEquals("bindAccount:ok", bind.errMsg());
        assertEquals("u1", PushService.getAccount(activity()));
        // Neither setTag nor deleteTag is checked on its own; the final tag set shows the effect
        // of both.
        page.callModuleMethod("tsl-push", "setTag", JSON.parseObject("{\"tags\":[\"a\",\"b\"]}"), new Cb(), null, null);
        page.callModuleMethod("tsl-push", "deleteTag", JSON.parseObject("{\"tag\":\"a\"}"), new Cb(), null, null);
        // Set equality ignores order: tags a and b minus a leaves exactly {b}.
        assertEquals(Collections.singleton("b"), PushService.getTags(activity()));

        page.callModuleMethod("tsl-push", "unregister", new Cb(), null, null);
        // After unregister the stored token is cleared, so the synchronous getter returns null.
        assertNull(page.callModuleMethod("tsl-push", "getTokenSync"));
        Cb gone = new Cb();
        // getToken is given only a fail callback, and it fails once no token is registered.
        page.callModuleMethod("tsl-push", "getToken", null, gone, null);
        assertEquals("getToken:fail not registered", gone.errMsg());
    }

    @Test
    public void localNotificationTapKeepsPayloadAndPostsEvent() throws Exception {
        Cb shown = new Cb();
        // The id 5 given here is the id the notification is posted under, which is how the shadow
        // finds it below.
        page.callModuleMethod("tsl-push", "showLocalNotification",
                JSON.parseObject("{\"title\":\"New\",\"content\":\"hello\",\"id\":5,\"payload\":{\"page\":\"order\"}}"), shown, null, null);
        assertEquals("showLocalNotification:ok", shown.errMsg());
        NotificationManager nm = (NotificationManager) activity().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(5);
        assertEquals("New", n.extras.getString(Notification.EXTRA_TITLE));

        Events events = new Events();
        EventBus.getDefault().register(events);
        try {
            // The saved intent is the one wrapped by the notification's PendingIntent; building an
            // activity from it plays out the tap.
            Intent tap = shadowOf(n.contentIntent).getSavedIntent();
            TSLNotificationClickActivity click = Robolectric.buildActivity(TSLNotificationClickActivity.class, tap).create().get();
            // The payload is kept as compact JSON text under PUSH_CONTENT.
            assertEquals("{\"page\":\"order\"}", SharedPreferencesUtil.get("PUSH_CONTENT"));
            assertEquals("order", ((TSLNotificationClickEvent) events.got.get(0)).jsonObject.getString("page"));
            // Besides keeping and posting the payload, the click activity forwards it to the app's
            // splash screen and then finishes.
            Intent splash = shadowOf(click).getNextStartedActivity();
            assertEquals("com.lanrelor.drws_jsry.SplashActivity", splash.getComponent().getClassName());
            assertEquals("{\"page\":\"order\"}", splash.getStringExtra("push_content"));
            assertTrue(click.isFinishing());
        } finally {
            EventBus.getDefault().unregister(events);
        }

        // With notifications turned off for the app, showLocalNotification answers fail instead of
        // posting.
        shadowOf(nm).setNotificationsEnabled(false);
        Cb closed = new Cb();
        page.callModuleMethod("tsl-push", "showLocalNotification", JSON.parseObject("{\"title\":\"x\"}"), null, closed, null);
        assertEquals("showLocalNotification:fail notification is closed", closed.errMsg());
    }

    @Test
    public void globalEventsReachWebPageListenerByName() throws Exception {
        WebView webView = new WebView(activity());
        TSLJSApiImpl api = new TSLJSApiImpl(activity(), webView);
        try {
            // Registers the page-side listener: event name paid is mapped to the script function
            // onPaid on this WebView.
            api.addEventListener(JSON.parseObject("{\"eventName\":\"paid\",\"eventCallBack\":\"onPaid\"}"),
                    new TSLH5NativeBrigeCallBackAdapter());
            page.callModuleMethod("tsl-container", "fireGlobalEvent", JSON.parseObject("{\"eventName\":\"paid\",\"eventParams\":{\"n\":1}}"));
            // Drains the main looper, so any posted script evaluation has run before the last
            // script is read.
            idle();
            String js = shadowOf(webView).getLastEvaluatedJavascript();
            // The parameters reach the script as an escaped JSON string, hence the
            // backslash-quoted "n" inside onPaid(...).
            assertTrue(js, js.startsWith("onPaid(") && js.contains("\\\"n\\\":1"));
            // The tsl-globalEvent variant answers with an app broadcast instead of a script call.
            page.callModuleMethod("tsl-globalEvent", "fireGlobalEvent", JSON.parseObject("{\"eventName\":\"paid\"}"));
            List<Intent> sent = shadowOf(activity().getApplication()).getBroadcastIntents();
            // The newest broadcast is the one just sent; its package is set to this app's own
            // package.
            assertEquals(activity().getPackageName(), sent.get(sent.size() - 1).getPackage());
        } finally {
            // Runs in finally so it is called even when an assertion above fails.
            api.destory();
        }

        Events events = new Events();
        EventBus.getDefault().register(events);
        try {
            Cb back = new Cb();
            // registerBack answers by posting an event that carries the page's instance id and the
            // callback.
            page.callModuleMethod("tsl-container", "registerBack", back);
            TSLBackBtnListenerRegisterEvent event = (TSLBackBtnListenerRegisterEvent) events.got.get(0);
            assertEquals(page.getInstanceId(), event.instanceId);
            // Identity, not equality: the event must carry the very callback object that was
            // passed in.
            assertTrue(event.jsCallback == back);
        } finally {
            EventBus.getDefault().unregister(events);
        }
    }

    @Test
    public void requestsGoThroughTheNetAdapter() throws Exception {
        NetParams params = new NetParams();
        params.setUrl(server.url("/api/list").toString());
        // Header and form data set on the shared params; the GET below turns the form data into a
        // query string.
        params.getHeader().put("X-Token", "t1");
        params.getFormData().put("page", "2");
        server.enqueue(new MockResponse().setBody("[1,2]"));
        Result res = new Result();
        TSLModuleAdapterManager.getInstance().getTSLNetAdapter().get(params, res);
        // Waiting for the callback first ensures the request has reached the server before
        // takeRequest reads it.
        res.await();
        RecordedRequest request = server.takeRequest();
        // Form data on a GET becomes the query string: page=2 gives /api/list?page=2.
        assertEquals("/api/list?page=2", request.getPath());
        assertEquals("t1", request.getHeader("X-Token"));
        assertEquals("ok [1,2] 200", res.text);

        // The same params are reused, so postForm sends page=2 again, this time as a form body.
        server.enqueue(new MockResponse().setResponseCode(500).setBody("boom"));
        res = new Result();
        TSLModuleAdapterManager.getInstance().getTSLNetAdapter().postForm(params, res);
        res.await();
        assertEquals("page=2", server.takeRequest().getBody().readUtf8());
        // A 500 reply goes to onFail with the body and the code, not to onSuccess.
        assertEquals("fail boom 500", res.text);
    }

    @Test
    public void abortCancelsTheRequestWithThatId() throws Exception {
        // NO_RESPONSE keeps the connection open and never answers, so the download stays in flight
        // until aborted.
        server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE));
        NetParams params = new NetParams();
        params.setUrl(server.url("/slow").toString());
        params.setFilePath(new File(TSLFileUtil.getCacheRootPath(), "slow.bin").getPath());
        Result res = new Result();
        // download returns an id that identifies this request for abort.
        String id = TSLModuleAdapterManager.getInstance().getTSLNetAdapter().download(params, res);
        // Waits until the request has reached the server, so abort hits a call that is already
        // running.
        server.takeRequest(5, TimeUnit.SECONDS);
        TSLModuleAdapterManager.getInstance().getTSLNetAdapter().abort(id);
        assertTrue(res.latch.await(3, TimeUnit.SECONDS));
        // Only the fail prefix is checked; the code and body of an aborted call are not part of
        // the contract here.
        assertTrue(res.text, res.text.startsWith("fail"));
    }

    /**
     * Collects the outcome as "ok" or "fail", then body and code, in one string. The latch counts
     * from one, so the first callback releases await and any later one only overwrites text.
     */
    static class Result implements DownloadCallbackInterface {
        final CountDownLatch latch = new CountDownLatch(1);
        /**
         * volatile so a value written on a callback thread is visible to the test thread.
         */
        volatile String text;

        public void onSuccess(String result, int code, Headers headers) {
            text = "ok " + result + " " + code;
            latch.countDown();
        }

        public void onFail(String result, int code, Headers headers) {
            text = "fail " + result + " " + code;
            latch.countDown();
        }

        /**
         * Progress is ignored; the tests only check how a request ends.
         */
        public void onProgress(int sum, int current, int percent) {
        }

        /**
         * Fails the test after 10 seconds instead of blocking forever when no callback arrives.
         */
        void await() throws InterruptedException {
            assertTrue(latch.await(10, TimeUnit.SECONDS));
        }
    }
}

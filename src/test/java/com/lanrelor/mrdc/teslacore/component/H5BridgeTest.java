/*
 * Robolectric tests that drive the page's JS bridge through WebTestSupport. page.call passes a job
 * name and its JSON params. page.answer reads the arguments the native side passed to a named page
 * function, and page.lastJs returns the last script evaluated. RxJava's main and io schedulers are
 * replaced with trampoline, so most jobs have answered by the time call returns. Network jobs
 * still answer from another thread, so they are polled with awaitAnswer. Jobs that start an
 * activity for a result get a fake result fed back through ShadowActivity, then the main looper is
 * idled before the answer is read.
 */
package com.lanrelor.mrdc.teslacore.component;

import static com.lanrelor.mrdc.teslacore.component.WebTestSupport.attrs;
import static com.lanrelor.mrdc.teslacore.component.WebTestSupport.grant;
import static com.lanrelor.mrdc.teslacore.component.WebTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.journeyapps.barcodescanner.CaptureActivity;
import com.lanrelor.mrdc.teslacore.component.webview.TSLJSApiImpl;
import com.lanrelor.mrdc.teslacore.module.TSLModuleAdapterManager;
import com.lanrelor.mrdc.teslacore.ui.TSLCoreFileViewActivity;
import com.lanrelor.mrdc.teslacore.util.TSLFileUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/**
 * The page's H5 bridge (window.tesla_h5nativebrige.call) reaching TSLJSApiImpl's jobs and answering
 * through the page's success/fail/complete functions.
 */
@RunWith(RobolectricTestRunner.class)
public class H5BridgeTest {
    private WebTestSupport page;

    @Before
    public void setUp() {
        // Trampoline runs each scheduled task on the calling thread right away, which makes
        // Rx-based jobs finish inside page.call or inside the next idle().
        RxAndroidPlugins.setMainThreadSchedulerHandler(s -> Schedulers.trampoline());
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        // Camera and location are left out on purpose. The chooser test grants CAMERA itself, and
        // the first getLocation call depends on fine location not being granted yet.
        grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        page = new WebTestSupport("file:///data/pkg/pages/index.js", attrs());
    }

    @After
    public void tearDown() {
        // The Rx plugins are static, so they are reset after each test to keep the trampoline
        // hooks out of other test classes run in the same JVM.
        page.instance.onActivityDestroy();
        RxAndroidPlugins.reset();
        RxJavaPlugins.reset();
    }

    private ShadowActivity shadowActivity() {
        return shadowOf(page.activity);
    }

    @Test
    public void callsAnswerThroughThePageFunctions() {
        // Each job's params name page functions for success, fail and complete. The native side
        // calls them with a JSON result whose errMsg reads "<job>:ok" or "<job>:fail <reason>".
        page.call("setClipBoard", "{\"text\":\"hi\",\"success\":\"s1\",\"complete\":\"c1\"}");
        assertEquals("setClipBoard:ok", page.answer("c1").getString("errMsg"));
        // After calling a one-shot function, the native side deletes it from window in the same
        // script.
        assertTrue(page.lastJs().endsWith("delete window.c1"));
        page.call("getClipBoard", "{\"success\":\"s2\"}");
        assertEquals("hi", page.answer("s2").getString("text"));
        // Called without text, the job fails with the reason "text is null".
        page.call("setClipBoard", "{\"fail\":\"f\"}");
        assertEquals("setClipBoard:fail text is null", page.answer("f").getString("errMsg"));

        page.call("getDeviceInfo", "{\"success\":\"d\"}");
        assertEquals(android.os.Build.MODEL, page.answer("d").getString("model"));

        page.call("setStorage", "{\"key\":\"k\",\"data\":\"v\",\"success\":\"s\"}");
        page.call("getStorage", "{\"key\":\"k\",\"success\":\"g\"}");
        assertEquals("v", page.answer("g").getString("data"));
        page.call("removeStorage", "{\"key\":\"k\",\"success\":\"r\"}");
        assertEquals("removeStorage:ok", page.answer("r").getString("errMsg"));

        // An unknown job returns "-1" and also calls fail with "not found method". A dotted name
        // whose prefix is not a known api gets "not found jsApi" instead.
        assertEquals("-1", page.call("noSuch", "{\"fail\":\"f\"}"));
        assertEquals("noSuch:fail not found method", page.answer("f").getString("errMsg"));
        assertEquals("-1", page.call("other.getStorage", "{\"fail\":\"f\"}"));
        assertEquals("other.getStorage:fail not found jsApi", page.answer("f").getString("errMsg"));

        assertTrue(page.bridge().hasNativeMethod("chooseLocation"));
        assertTrue(page.bridge().hasNativeMethod("distanceSearch"));
        assertFalse(page.bridge().hasNativeMethod("destory"));
        assertFalse(page.bridge().hasNativeMethod("x.getStorage"));
    }

    @Test
    public void choosesImagesFromTheAlbumAndPreviewsThem() throws Exception {
        page.call("chooseImage", "{\"count\":1,\"sourceType\":[\"album\"],\"success\":\"ok\",\"fail\":\"no\"}");
        ShadowActivity.IntentForResult pick = shadowActivity().getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        Uri picked = Uri.parse("content://com.example.gallery/images/5");
        // Registers the picked content's bytes with the resolver. The job copies them into a temp
        // file, and the returned path must hold the same bytes.
        shadowOf(page.activity.getContentResolver()).registerInputStream(picked,
                new ByteArrayInputStream("jpeg-bytes".getBytes(StandardCharsets.UTF_8)));
        shadowActivity().receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        // The answer is posted to the main looper after the result arrives, so the looper has to
        // run before the answer is read.
        idle();
        JSONArray paths = page.answer("ok").getJSONArray("tempFilePaths");
        assertEquals(1, paths.size());
        assertEquals("jpeg-bytes", new String(Files.readAllBytes(new File(paths.getString(0)).toPath()), StandardCharsets.UTF_8));

        page.call("chooseImage", "{\"sourceType\":[\"album\"],\"fail\":\"no\"}");
        pick = shadowActivity().getNextStartedActivityForResult();
        shadowActivity().receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        idle();
        assertEquals("chooseImage:fail cancel", page.answer("no").getString("errMsg"));

        File a = new File(page.activity.getCacheDir(), "a.png");
        File b = new File(page.activity.getCacheDir(), "b.png");
        // Neither a.png nor b.png is created. The dialog's pager gets one page per URL, and it
        // opens on index 1 because current names the second URL.
        page.call("previewImage", "{\"urls\":[\"" + a + "\",\"" + b + "\"],\"current\":\"" + b + "\",\"success\":\"p\"}");
        assertEquals("previewImage:ok", page.answer("p").getString("errMsg"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ViewPager pager = (ViewPager) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        page.call("previewImage", "{\"urls\":[],\"fail\":\"f\"}");
        assertEquals("previewImage:fail urls is null ", page.answer("f").getString("errMsg"));
    }

    @Test
    public void fileInputTakesAPhotoWithCameraPermission() throws Exception {
        // With CAMERA granted, the chooser's first initial intent is an image-capture intent.
        grant(Manifest.permission.CAMERA);
        final Uri[][] got = new Uri[1][];
        WebChromeClient chrome = shadowOf(page.webView).getWebChromeClient();
        chrome.onShowFileChooser(page.webView, new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
                got[0] = value;
            }
        }, new WebChromeClient.FileChooserParams() {
            public int getMode() {
                return MODE_OPEN;
            }

            public String[] getAcceptTypes() {
                return new String[]{"image/*"};
            }

            public boolean isCaptureEnabled() {
                return false;
            }

            public CharSequence getTitle() {
                return null;
            }

            public String getFilenameHint() {
                return null;
            }

            public Intent createIntent() {
                return null;
            }
        });
        ShadowActivity.IntentForResult chooser = shadowActivity().getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        Intent camera = (Intent) chooser.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writes the file the capture would produce, at the output URI's last segment under the
        // cache root.
        File photo = new File(TSLFileUtil.getCacheRootPath(), output.getLastPathSegment());
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        // The result data is null, yet the page's callback still receives the file URI of the
        // photo written above.
        shadowActivity().receiveResult(chooser.intent, Activity.RESULT_OK, null);
        idle();
        assertEquals(Uri.fromFile(photo), got[0][0]);
    }

    @Test
    public void netJobsGoThroughTheNetAdapter() throws Exception {
        page.call("getNetworkType", "{\"success\":\"n\"}");
        // The job reports whatever the net adapter returns for this activity, so the expected
        // value is read from the same adapter.
        assertEquals(TSLModuleAdapterManager.getInstance().getTSLNetAdapter().networkType(page.activity),
                page.answer("n").getString("networkType"));

        MockWebServer server = new MockWebServer();
        try {
            server.enqueue(new MockResponse().setBody("pdf-bytes"));
            page.call("downloadFile", "{\"url\":\"" + server.url("/files/doc.pdf") + "\",\"success\":\"d\"}");
            // The download finishes on a network thread, so its answer is polled for rather than
            // read right after call.
            JSONObject done = awaitAnswer("d");
            assertEquals(200, done.getIntValue("statusCode"));
            // localId is the path of the saved download, whose content is the response body.
            assertEquals("pdf-bytes", new String(Files.readAllBytes(new File(done.getString("localId")).toPath()), StandardCharsets.UTF_8));

            File up = new File(page.activity.getCacheDir(), "up.txt");
            Files.write(up.toPath(), "hello".getBytes(StandardCharsets.UTF_8));
            server.enqueue(new MockResponse().setBody("id-7"));
            page.call("uploadFile", "{\"url\":\"" + server.url("/up") + "\",\"filePath\":\"" + up + "\",\"name\":\"f\",\"success\":\"u\"}");
            // serverId is the upload response body as served.
            assertEquals("id-7", awaitAnswer("u").getString("serverId"));
            // Without "name" in the params, the upload job answers fail with errMsg "params
            // error".
            page.call("uploadFile", "{\"url\":\"" + server.url("/up") + "\",\"filePath\":\"" + up + "\",\"fail\":\"bad\"}");
            assertEquals("params error", awaitAnswer("bad").getString("errMsg"));
        } finally {
            // The server is shut down in finally, so it stops even when an assert fails midway.
            server.shutdown();
        }
    }

    /** Waits for the native side to answer the page function fn from a network thread. */
    private JSONObject awaitAnswer(String fn) throws InterruptedException {
        // Up to 500 rounds with a 20 ms sleep each, about 10 s in all. Each round idles the main
        // looper and checks whether the last evaluated script is a call to fn, for example one
        // starting with "d(".
        for (int i = 0; i < 500; i++) {
            idle();
            String js = page.lastJs();
            if (js != null && js.startsWith(fn + "(")) {
                return page.answer(fn);
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no answer to " + fn);
    }

    @Test
    public void recordsAndPlaysVoiceAndReportsPlayEnd() throws Exception {
        // Recording starts without a prompt because setUp granted RECORD_AUDIO.
        page.call("startRecord", "{\"success\":\"r\"}");
        assertEquals("startRecord:ok", page.answer("r").getString("errMsg"));

        // Every media source reports a 1000 ms duration with no preparation delay, so playback
        // ends once the clock moves past 1000 ms.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        File voice = new File(page.activity.getCacheDir(), "v.amr");
        Files.write(voice.toPath(), new byte[]{1});
        // Registers the page function "ended" before playVoice, so the end of that playback
        // reaches it.
        page.call("onVoicePlayEnd", "{\"playEnd\":\"ended\"}");
        page.call("playVoice", "{\"filePath\":\"" + voice + "\",\"success\":\"p\"}");
        assertEquals("playVoice:ok", page.answer("p").getString("errMsg"));
        // 1500 ms is past the 1000 ms duration, so the end callback fires and carries the played
        // file's path.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(voice.getPath(), page.answer("ended").getString("filePath"));
    }

    @Test
    public void scansCodesAndOpensDocuments() {
        page.call("scanCode", "{\"success\":\"s\"}");
        ShadowActivity.IntentForResult scan = shadowActivity().getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        // The SCAN_RESULT extra of the scan result comes back to the page as "result".
        shadowActivity().receiveResult(scan.intent, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "code-1").putExtra("SCAN_RESULT_FORMAT", "QR_CODE"));
        idle();
        assertEquals("code-1", page.answer("s").getString("result"));

        // The path is never created. openDocument only starts the file viewer, and the test checks
        // the started intent.
        page.call("openDocument", "{\"filePath\":\"/sdcard/a.pdf\",\"fileType\":\"pdf\",\"success\":\"o\"}");
        idle();
        assertEquals("openDocument:ok", page.answer("o").getString("errMsg"));
        Intent shown = shadowActivity().getNextStartedActivity();
        assertEquals(TSLCoreFileViewActivity.class.getName(), shown.getComponent().getClassName());
    }

    @Test
    public void globalEventsReachTheListenerAndPaymentsAnswerUnpaid() {
        page.call("addEventListener", "{\"eventName\":\"paid\",\"eventCallBack\":\"onPaid\",\"success\":\"a\"}");
        assertEquals("addEventListener:ok", page.answer("a").getString("errMsg"));
        // The event is fired through the globalEvent module, not the bridge. The page function
        // registered for "paid" receives eventParams as the JSON string {"n":1}.
        page.instance.callModuleMethod("tsl-globalEvent", "fireGlobalEvent",
                JSONObject.parseObject("{\"eventName\":\"paid\",\"eventParams\":{\"n\":1}}"));
        idle();
        assertEquals("{\"n\":1}", page.answer("onPaid").getString("eventParams"));
        // Listener functions are not deleted after they run, unlike one-shot callbacks.
        assertFalse("kept for the next event", page.lastJs().contains("delete"));

        page.call("aliPay", "{\"orderInfo\":\"o=1\",\"fail\":\"f\"}");
        // With an order given only the "aliPay:fail" prefix is checked. Without orderInfo the
        // reason is exactly "param is null".
        assertTrue(page.answer("f").getString("errMsg").startsWith("aliPay:fail"));
        page.call("aliPay", "{\"fail\":\"f\"}");
        assertEquals("aliPay:fail param is null", page.answer("f").getString("errMsg"));
        page.call("wxPay", "{\"prepayId\":\"p\",\"fail\":\"f\"}");
        assertTrue(page.answer("f").getString("errMsg").startsWith("wxPay:fail"));
    }

    @Test
    public void pageEventsAreHeardFromThisAppOnly() {
        int found = 0;
        // Exactly one TSLEventReceiver must be registered, and its flags must include the
        // RECEIVER_NOT_EXPORTED bit.
        for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (w.broadcastReceiver instanceof TSLJSApiImpl.TSLEventReceiver) {
                found++;
                assertEquals(Context.RECEIVER_NOT_EXPORTED, w.flags & Context.RECEIVER_NOT_EXPORTED);
            }
        }
        assertEquals(1, found);
    }

    @Test
    public void locationJobsUseTheDeviceLocation() {
        page.call("getLocation", "{\"fail\":\"denied\"}");
        // Fine location is not granted yet, so the job fails with ErrorCode 12.
        assertEquals(12, page.answer("denied").getIntValue("ErrorCode"));

        grant(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) page.activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        page.call("getLocation", "{\"success\":\"here\"}");
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.2);
        fix.setLongitude(121.5);
        fix.setTime(System.currentTimeMillis());
        // The fix is simulated after the call, so the job must still be waiting for an update.
        // idle() then delivers the answer.
        shadowOf(lm).simulateLocation(fix);
        idle();
        JSONObject here = page.answer("here");
        assertEquals(0, here.getIntValue("ErrorCode"));
        assertEquals(31.2, here.getDoubleValue("Latitude"), 1e-9);

        page.call("chooseLocation", "{\"success\":\"c\"}");
        // chooseLocation answers from the fix simulated above, so its longitude is 121.5.
        assertEquals(121.5, page.answer("c").getDoubleValue("longitude"), 1e-9);

        page.call("distanceSearch", "{\"startLatitude\":0,\"startLongitude\":0,\"endLatitude\":0,\"endLongitude\":1,\"success\":\"d\"}");
        // Going from (0,0) to (0,1) is one degree of longitude on the equator. With a 6371 km
        // radius that is 2π·6371000/360 ≈ 111195 m, checked within 500 m.
        assertEquals(111195, page.answer("d").getDoubleValue("distance"), 500);
        page.call("distanceSearch", "{\"startLatitude\":0,\"fail\":\"bad\"}");
        // If end coordinates are missing, the job fails with errorCode 1001.
        assertEquals(1001, page.answer("bad").getIntValue("errorCode"));

        page.call("openLocation", "{\"latitude\":\"31.2\",\"longitude\":\"121.5\",\"scale\":15,\"success\":\"o\"}");
        // The geo URI repeats the coordinates as q and takes scale as z:
        // geo:31.2,121.5?q=31.2,121.5&z=15.
        assertEquals("geo:31.2,121.5?q=31.2,121.5&z=15", shadowActivity().getNextStartedActivity().getDataString());
        assertEquals("openLocation:ok", page.answer("o").getString("errMsg"));
        // a bad latitude is the job's own failure, and no map opens
        assertEquals("0", page.call("openLocation", "{\"latitude\":\"north\",\"longitude\":\"121.5\",\"fail\":\"f\"}"));
        // errMsg is the parse exception's message text, passed on as it stands.
        assertEquals("For input string: \"north\"", page.answer("f").getString("errMsg"));
        assertEquals(null, shadowActivity().getNextStartedActivity());
    }
}

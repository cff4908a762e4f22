/*
 * Drives the app's start paths under Robolectric: registrations done at application start,
 * WelcomeActivity's first start, later start and start after cleared storage,
 * TSLCoreWXPageActivity loading a local page, retrying and falling back to the host over HTTPS,
 * nested instances and the debug launcher. CoreTestSupport helpers install packages, grant storage
 * permissions, idle loopers, await conditions and read private fields. Packages and preferences a
 * test prepares are read while the activity is set up, so they are put in place before
 * buildActivity. TSLGlobal.HOST is static and changed by a test, so it is restored after each one.
 */
package com.lanrelor.mrdc.teslacore;

import static com.lanrelor.mrdc.teslacore.CoreTestSupport.await;
import static com.lanrelor.mrdc.teslacore.CoreTestSupport.field;
import static com.lanrelor.mrdc.teslacore.CoreTestSupport.grantStoragePermissions;
import static com.lanrelor.mrdc.teslacore.CoreTestSupport.idle;
import static com.lanrelor.mrdc.teslacore.CoreTestSupport.installPackage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lanrelor.drws_jsry.OldSplashActivity;
import com.lanrelor.drws_jsry.WelcomeActivity;
import com.lanrelor.drws_jsry.startWeexActivity;
import com.lanrelor.mrdc.TSLNestedInstanceUtil;
import com.lanrelor.mrdc.teslacore.module.TSLModuleAdapterManager;
import com.lanrelor.mrdc.teslacore.module.TSLStorageModule;
import com.lanrelor.mrdc.teslacore.module.adapter.iml.TSLNetAdapterIml;
import com.lanrelor.mrdc.teslacore.ui.TSLCoreWXPageActivity;
import com.lanrelor.mrdc.teslacore.util.SharedPreferencesUtil;
import com.lanrelor.mrdc.teslacore.util.TSLFileUtil;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKInstance;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileWriter;
import java.security.KeyStore;
import java.time.Duration;
import java.util.HashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/**
 * The app's start through the core: WXApplication's registrations, the first and later starts of
 * WelcomeActivity, the page activity, nested pages and the debug launcher.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreStartTest {
    /**
     * Captured when JUnit creates the test instance, before the test body can change the host.
     */
    private final String host = TSLGlobal.HOST;

    @After
    public void restoreHost() {
        TSLGlobal.HOST = host;
    }

    @Test
    public void appStartRegistersEveryModuleAndComponentAndTracksActivities() throws Exception {
        // Every module name a page may call; each must resolve to a registered class.
        String[] modules = {"tsl-storage", "tsl-db", "tsl-file", "tsl-fileSystemManager", "tsl-navigator",
                "tsl-packageManager", "tsl-modal", "tsl-contacts", "tsl-player", "tsl-recorder", "tsl-qr",
                "tsl-push", "tsl-container", "tsl-globalEvent", "tsl-event",
                "tsl-bragent", "tsl-im", "tsl-call", "YLModule"};
        for (String name : modules) {
            assertNotNull(name, WXSDKEngine.getModuleClass(name));
        }
        for (String type : new String[]{"tsl-web", "tsl-zoomImage", "tsl-fileView"}) {
            assertNotNull(type, WXSDKEngine.getComponentClass(type));
        }
        assertSame(TSLStorageModule.class, WXSDKEngine.getModuleClass("tsl-storage"));
        // Application start sets TeslaManager's context to the application itself.
        assertSame(RuntimeEnvironment.getApplication(), TeslaManager.getContext());
        assertTrue(TSLModuleAdapterManager.getInstance().getTSLNetAdapter() instanceof TSLNetAdapterIml);

        // A page's call by module name reaches the storage through the static utilities' context.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WXSDKInstance instance = new WXSDKInstance(activity);
        // A value stored through the module by name is read back through the same module name.
        instance.callModuleMethod("tsl-storage", "setStorageSync", JSON.parseObject("{\"key\":\"k\",\"data\":\"v\"}"));
        assertEquals("v", instance.callModuleMethod("tsl-storage", "getStorageSync", JSON.parseObject("{\"key\":\"k\"}")));

        Activity second = Robolectric.buildActivity(Activity.class).setup().get();
        // TSLActivityManager tracks created activities: activity and second make 2.
        assertEquals(2, TSLActivityManager.getLength());
        // finishCurrentActivity finishes the newest one, second, and leaves the first running.
        TSLActivityManager.finishCurrentActivity();
        assertTrue(second.isFinishing());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void welcomeFirstStartUnpacksBundledPackagesAndShowsStartPage() throws Exception {
        // Unpacking writes to storage, so the permissions are granted before the activity starts.
        grantStoragePermissions();
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        idle();
        idle();

        // Both bundled packages, index and YMZ, get an index.js and an app.json.
        for (String pkg : new String[]{"index", "YMZ"}) {
            assertTrue(pkg, new File(TSLFileUtil.getPackageDir(pkg) + "index.js").isFile());
            assertTrue(pkg, new File(TSLFileUtil.getPackageDir(pkg) + "app.json").isFile());
        }
        assertEquals("1.0", SharedPreferencesUtil.get("indexVersion"));
        // The welcome view is hidden and the page container holds the single rendered view.
        assertEquals(View.GONE, welcome.findViewById(com.lanrelor.drws_jsry.R.id.welcome).getVisibility());
        ViewGroup container = welcome.findViewById(com.lanrelor.drws_jsry.R.id.page_container);
        assertEquals(1, container.getChildCount());
        WXSDKInstance instance = field(welcome, "mInstance");
        // The start page is loaded from the file URI of the unpacked index.js.
        assertEquals(Uri.fromFile(new File(TSLFileUtil.getPackageDir("index") + "index.js")).toString(), instance.getBundleUrl());
    }

    /** The packages and version an earlier start unpacked, its start page marked as kept. */
    private static void keepEarlierStart() throws Exception {
        // Installs both packages, then overwrites index.js with marker text, so a fresh unpack
        // would show up as a different template.
        installPackage("index");
        installPackage("YMZ");
        File page = new File(TSLFileUtil.getPackageDir("index") + "index.js");
        try (FileWriter w = new FileWriter(page)) {
            w.write("// page kept from the earlier start");
        }
        SharedPreferencesUtil.put("indexVersion", "1.0");
    }

    @Test
    public void welcomeLaterStartWithSameVersionGoesStraightToStartPage() throws Exception {
        keepEarlierStart();

        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // The main looper's clock is advanced by 2100 ms so delayed work posted by the welcome
        // screen runs, then the remaining work is idled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        idle();

        WXSDKInstance instance = field(welcome, "mInstance");
        // Not unpacked again: the page on disk is the one shown.
        assertEquals("// page kept from the earlier start", instance.getTemplate());
        assertEquals(1, ((ViewGroup) welcome.findViewById(com.lanrelor.drws_jsry.R.id.page_container)).getChildCount());
    }

    @Test
    public void welcomeStartAfterClearStorageUnpacksAgainAndShowsStartPage() throws Exception {
        grantStoragePermissions();
        keepEarlierStart();
        // clearStorageSync removes the stored indexVersion, so the welcome treats this as a first
        // start even though the packages exist.
        new WXSDKInstance(RuntimeEnvironment.getApplication()).callModuleMethod("tsl-storage", "clearStorageSync");

        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        idle();
        idle();

        assertEquals("1.0", SharedPreferencesUtil.get("indexVersion"));
        WXSDKInstance instance = field(welcome, "mInstance");
        // The template is the bundled page, which contains "Vue", instead of the marker text,
        // showing that the package was unpacked again.
        assertTrue(instance.getTemplate().contains("Vue"));
        assertEquals(1, ((ViewGroup) welcome.findViewById(com.lanrelor.drws_jsry.R.id.page_container)).getChildCount());
    }

    @Test
    public void pageActivityShowsFilePageWithPackageWindowConfigAndPushContent() throws Exception {
        installPackage("index");
        // The stored PUSH_CONTENT and the intent extra are both present, so the test can tell
        // which one reaches the page.
        SharedPreferencesUtil.put("PUSH_CONTENT", "stored push");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TSLCoreWXPageActivity.class);
        intent.setData(Uri.fromFile(new File(TSLFileUtil.getPackageDir("index") + "index.js")));
        intent.putExtra("push_content", "{\"msg\":\"from splash\"}");
        TSLCoreWXPageActivity activity = Robolectric.buildActivity(TSLCoreWXPageActivity.class, intent).setup().get();
        idle();

        assertEquals(View.GONE, activity.findViewById(com.lanrelor.mrdc.teslacore.R.id.tsl_page_progress).getVisibility());
        assertEquals(1, ((ViewGroup) activity.findViewById(com.lanrelor.mrdc.teslacore.R.id.tsl_page_container)).getChildCount());
        assertEquals("Home", activity.getTitle().toString());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertEquals(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN,
                activity.getWindow().getAttributes().softInputMode);
        // The splash's push_content extra reaches the page, before the stored one.
        WXSDKInstance instance = field(activity, "mInstance");
        assertEquals("{\"msg\":\"from splash\"}", JSONObject.parseObject(instance.getJsonInitData()).getString("push_content"));
    }

    @Test
    public void pageActivityRetryUnpacksThePackageAgainForABrokenStartPage() throws Exception {
        installPackage("index");
        // Deleting the start page makes the first load fail, and the retry unpacks the package
        // again.
        new File(TSLFileUtil.getPackageDir("index") + "index.js").delete();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TSLCoreWXPageActivity.class);
        // The intent has no data; the asserts below show that the activity falls back to the index
        // package's start page.
        TSLCoreWXPageActivity activity = Robolectric.buildActivity(TSLCoreWXPageActivity.class, intent).setup().get();
        ViewGroup container = activity.findViewById(com.lanrelor.mrdc.teslacore.R.id.tsl_page_container);
        // await polls until the page rendered after the retry appears.
        await("no page shown", () -> container.getChildCount() == 1);

        assertEquals(Uri.fromFile(new File(TSLFileUtil.getPackageDir("index") + "index.js")), activity.mUri);
        assertTrue(((WXSDKInstance) field(activity, "mInstance")).getTemplate().contains("Vue"));
    }

    @Test
    public void pageActivityRetriesOnceThenLoadsThePageFromHostOverHttps() throws Exception {
        installPackage("index");
        MockWebServer server = new MockWebServer();
        // The host's certificate is in the test run's trust store (pom.xml), as a real host's CA is on a phone.
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        // A keystore from the test resources gives the mock server its key for TLS.
        keys.init(KeyStore.getInstance(new File("src/test/resources/localhost.p12"), "localhost".toCharArray()), "localhost".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);
        server.useHttps(tls.getSocketFactory(), false);
        server.enqueue(new MockResponse().setBody("// page from host"));
        // HOST is given with the http scheme, yet the fallback URL asserted below uses https on
        // the same port.
        TSLGlobal.HOST = "http://localhost:" + server.getPort();
        // missing.js does not exist, so the local load fails and the activity falls back to the
        // host.
        Uri missing = Uri.fromFile(new File(TSLFileUtil.getPackageDir("index") + "missing.js"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TSLCoreWXPageActivity.class).setData(missing);
        TSLCoreWXPageActivity activity = Robolectric.buildActivity(TSLCoreWXPageActivity.class, intent).setup().get();
        ViewGroup container = activity.findViewById(com.lanrelor.mrdc.teslacore.R.id.tsl_page_container);
        await("no page shown", () -> container.getChildCount() == 1);

        assertTrue((Boolean) field(activity, "hasRetry"));
        // The fallback URL is the https host, then "/dist/", then the full file URI of the missing
        // page.
        assertEquals("https://localhost:" + server.getPort() + "/dist/" + missing, activity.mUri.toString());
        assertEquals("/dist/" + missing, server.takeRequest().getPath());
        WXSDKInstance instance = field(activity, "mInstance");
        assertEquals(activity.mUri.toString(), instance.getBundleUrl());
        assertEquals("// page from host", instance.getTemplate());
        server.shutdown();
    }

    @Test
    public void pageActivityReportsABundleTheHostDoesNotServe() throws Exception {
        installPackage("index");
        MockWebServer server = new MockWebServer();
        // Two 404 responses are queued: one for the first try and one for the single retry.
        server.enqueue(new MockResponse().setResponseCode(404));
        server.enqueue(new MockResponse().setResponseCode(404));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TSLCoreWXPageActivity.class)
                .setData(Uri.parse(server.url("/dist/index/none.js").toString()));
        TSLCoreWXPageActivity activity = Robolectric.buildActivity(TSLCoreWXPageActivity.class, intent).setup().get();
        View progress = activity.findViewById(com.lanrelor.mrdc.teslacore.R.id.tsl_page_progress);
        await("loading never ended", () -> progress.getVisibility() == View.GONE);

        // The first exception retries once; the second ends the loading with no page.
        assertEquals(2, server.getRequestCount());
        assertEquals(0, ((ViewGroup) activity.findViewById(com.lanrelor.mrdc.teslacore.R.id.tsl_page_container)).getChildCount());
        server.shutdown();
    }

    @Test
    public void nestedInstanceRendersIntoItsContainer() throws Exception {
        installPackage("index");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        FrameLayout container = new FrameLayout(activity);
        // The container starts at 10x10; createNestedInstance resizes it.
        root.addView(container, new FrameLayout.LayoutParams(10, 10));
        activity.setContentView(root);
        WXSDKInstance parent = new WXSDKInstance(activity);

        WXSDKInstance nested = TSLNestedInstanceUtil.createNestedInstance(parent,
                TSLFileUtil.getPackageDir("index") + "index", new HashMap(), "{}", 300, container);

        assertEquals(1, container.getChildCount());
        assertEquals(300, container.getLayoutParams().height);
        // The width becomes the full screen width, whatever the container had before.
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels, container.getLayoutParams().width);
        assertTrue(nested.getBundleUrl().endsWith("index/index.js"));
        assertTrue(nested.getTemplate().contains("Vue"));
    }

    @Test
    public void debugLauncherKeepsTypedHostAndOpensOldSplash() throws Exception {
        grantStoragePermissions();
        // The stored address prefills the address field in the launcher.
        SharedPreferencesUtil.put("address", "localhost:8099");
        SharedPreferencesUtil.put("PUSH_CONTENT", "hello");
        ActivityController<startWeexActivity> controller = Robolectric.buildActivity(startWeexActivity.class).setup();
        startWeexActivity activity = controller.get();
        idle();

        assertEquals("1.0", ((TextView) activity.findViewById(com.lanrelor.drws_jsry.R.id.version)).getText().toString());
        assertEquals("推送内容:hello", ((TextView) activity.findViewById(com.lanrelor.drws_jsry.R.id.push)).getText().toString());
        EditText address = activity.findViewById(com.lanrelor.drws_jsry.R.id.bundle_address);
        assertEquals("localhost:8099", address.getText().toString());
        ((EditText) activity.findViewById(com.lanrelor.drws_jsry.R.id.bundle_js)).setText("dist/index.js ");
        activity.findViewById(com.lanrelor.drws_jsry.R.id.tu_debug).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(OldSplashActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("http://localhost:8099/dist/index.js", next.getData().toString());
        assertEquals("hello", next.getStringExtra("push_content"));
        assertEquals("dist/index.js", SharedPreferencesUtil.get("index_js"));
        controller.destroy();
        // Destroying the launcher removes the stored PUSH_CONTENT.
        assertFalse(SharedPreferencesUtil.contain("PUSH_CONTENT"));
    }
}

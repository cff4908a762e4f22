/*
 * Robolectric tests that launch the two splash activities and check the page activity each one
 * starts next. A fresh MockWebServer runs for every test. The download tests enqueue the bundled
 * index.zip, or a patch from the test resources, and then point the splash at the server.
 * SplashActivity is pointed there by overwriting the static TSLGlobal.HOST, and OldSplashActivity
 * by carrying the server URL as its intent data. Each test waits with awaitNextStarted until the
 * splash starts an activity, then compares that intent's data with the file URI of the index
 * package's index.js. tearDown shuts the server and puts the static host back.
 */
package com.lanrelor.mrdc.teslacore;

import static com.lanrelor.mrdc.teslacore.CoreTestSupport.awaitNextStarted;
import static com.lanrelor.mrdc.teslacore.CoreTestSupport.grantStoragePermissions;
import static com.lanrelor.mrdc.teslacore.CoreTestSupport.installPackage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.alibaba.fastjson.JSON;
import com.lanrelor.drws_jsry.OldSplashActivity;
import com.lanrelor.drws_jsry.SplashActivity;
import com.lanrelor.mrdc.teslacore.ui.TSLCoreWXPageActivity;
import com.lanrelor.mrdc.teslacore.util.TSLConfigUtil;
import com.lanrelor.mrdc.teslacore.util.TSLFileUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

/**
 * The splash screens: open the start page of a package on disk, or fetch the package (or a
 * patch for it) from the host in their intent through the net adapter and then open it.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashScreensTest {
    /**
     * Read when the test object is built, before any test body runs, so tearDown can restore the
     * static host that two of the tests overwrite.
     */
    private final String host = TSLGlobal.HOST;
    private MockWebServer server;

    /**
     * Permissions are granted before any splash is built in a test, and each test gets its own
     * server, so request queues and counts never carry over between tests.
     */
    @Before
    public void setUp() throws Exception {
        grantStoragePermissions();
        server = new MockWebServer();
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        TSLGlobal.HOST = host;
    }

    /**
     * Joins the package dir and "index.js" by plain concatenation, so the result is only a valid
     * path if getPackageDir ends with a separator.
     */
    private static Uri startPage() {
        return Uri.fromFile(new File(TSLFileUtil.getPackageDir("index") + "index.js"));
    }

    /**
     * Reads the stream to its end and closes it through try-with-resources. The loop stops on the
     * first read that returns 0 or -1.
     */
    private static byte[] bytes(InputStream in) throws Exception {
        try (InputStream is = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = is.read(buf)) > 0) out.write(buf, 0, n);
            return out.toByteArray();
        }
    }

    @Test
    public void splashWithPackageOnDiskOpensItsStartPage() throws Exception {
        installPackage("index");
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class).putExtra("push_content", "p1");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();

        // Polls the main looper for up to 15 s, and fails with the splash class name if no
        // activity is started in that time.
        Intent next = awaitNextStarted(splash);
        assertEquals(TSLCoreWXPageActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(startPage(), next.getData());
        // The push_content extra is carried from the launch intent onto the page intent unchanged.
        assertEquals("p1", next.getStringExtra("push_content"));
        assertTrue(splash.isFinishing());
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void splashWithoutPackageDownloadsItFromTheHostSettingAndOpensIt() throws Exception {
        server.enqueue(new MockResponse().setBody(new Buffer().write(bytes(RuntimeEnvironment.getApplication().getAssets().open("index.zip")))));
        TSLGlobal.HOST = server.url("/").toString().replaceAll("/$", "");
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class).putExtra("push_content", "p2");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();

        Intent next = awaitNextStarted(splash);
        // The host setting has no path of its own, so this whole path is what the splash itself
        // appends to the host to fetch the package.
        assertEquals("/AppView/b0de96f4e4da47259709555a41c50ae1.zip", server.takeRequest().getPath());
        assertEquals(startPage(), next.getData());
        // The download has been unpacked, not only saved: the start file exists on disk.
        assertTrue(new File(startPage().getPath()).isFile());
        assertEquals("p2", next.getStringExtra("push_content"));
    }

    @Test
    public void oldSplashDownloadsPackageZipFromItsHostAndOpensIt() throws Exception {
        byte[] zip = bytes(RuntimeEnvironment.getApplication().getAssets().open("index.zip"));
        server.enqueue(new MockResponse().setBody(new Buffer().write(zip)));
        // Here the full zip URL travels in the intent data, and TSLGlobal.HOST is not set by the
        // test.
        Uri url = Uri.parse(server.url("/dist/index.zip").toString());
        OldSplashActivity splash = Robolectric.buildActivity(OldSplashActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OldSplashActivity.class).setData(url)).setup().get();

        Intent next = awaitNextStarted(splash);
        assertEquals(url.getScheme() + "://" + url.getEncodedAuthority(), TSLGlobal.HOST);
        assertEquals("/dist/index.zip", server.takeRequest().getPath());
        assertEquals(TSLCoreWXPageActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(startPage(), next.getData());
        assertTrue(new File(startPage().getPath()).isFile());
    }

    @Test
    public void oldSplashPatchUrlPatchesThePackageOnDisk() throws Exception {
        // This does the copy step of installPackage but skips the unpacking step.
        TSLFileUtil.copyZipFileFromAssetsDataToContext(RuntimeEnvironment.getApplication(), "index", "index.zip");
        byte[] patch = bytes(getClass().getResourceAsStream("/core/index-1.0.1.patch"));
        server.enqueue(new MockResponse().setBody(new Buffer().write(patch)));
        Uri url = Uri.parse(server.url("/dist/index-patch.zip").toString());
        OldSplashActivity splash = Robolectric.buildActivity(OldSplashActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OldSplashActivity.class).setData(url)).setup().get();

        Intent next = awaitNextStarted(splash);
        assertEquals(startPage(), next.getData());
        // The version is checked both in the config file on disk and through TSLConfigUtil, so a
        // patch that updates only one of them fails the test.
        String config = new String(Files.readAllBytes(new File(TSLFileUtil.getPackageConfigFilePath("index")).toPath()), "UTF-8");
        assertEquals("1.0.1", JSON.parseObject(config).getString("version"));
        assertEquals("1.0.1", TSLConfigUtil.getTSLConfigByPackage("index").version);
    }
}

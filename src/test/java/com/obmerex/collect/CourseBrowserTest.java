/*
 * Drives the course browser under Robolectric: open() calls YLModule.pushToYiLianService through a
 * WXSDKInstance and builds the WebClientActivity it starts. The helpers reach the system WebView
 * inside the SDK WebView to read its shadow and its clients. Tests call the WebViewClient and
 * WebChromeClient callbacks directly to play out navigation, load errors and console messages.
 * They then check the header, finishing, dialogs, toasts, scanner starts and the scripts sent back
 * to the page. A MockWebServer and a replaced default ProxySelector keep traffic on this machine,
 * and PdfDocShadow and PdfPageShadow take over PdfRenderer, so that PDFClientActivity can page
 * through a small hand-written file.
 */
package com.obmerex.collect;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;

import com.journeyapps.barcodescanner.CaptureActivity;
import com.obmerex.collect.activitys.PDFClientActivity;
import com.obmerex.collect.activitys.WebClientActivity;
import com.obmerex.collect.download.FileDownloadUtils;
import com.taobao.weex.WXSDKInstance;
import com.tencent.smtt.sdk.QbSdk;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The course browser: YLModule -> WebClientActivity (X5 WebView wrapping the system WebView,
 * whose Robolectric shadow stands for the browser core), PDF download and reader, scanner.
 */
@RunWith(RobolectricTestRunner.class)
public class CourseBrowserTest {
    /**
     * Never served; it is only compared with the URL the WebView was asked to load, and its host
     * is let through by the proxy selector.
     */
    private static final String HOME = "http://localhost/h5Course/index";

    /**
     * Created for each test but started only by the download tests.
     */
    private MockWebServer server;

    /**
     * The JVM-wide default selector, saved so tearDown can restore it and the replacement does not
     * reach later tests.
     */
    private ProxySelector systemProxies;
    /**
     * volatile because the download tests set it on the test thread, while the selector is queried
     * on network threads.
     */
    private volatile String localHost = "localhost";

    @Before
    public void setUp() {
        server = new MockWebServer();
        // no X5 core here: keep the SDK on the system WebView. On Wi-Fi its background jobs try to report
        // to and download from the vendor's servers; send every non-local connection to a closed local port.
        QbSdk.forceSysWebView();
        systemProxies = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // String.valueOf turns a missing host into "null", so a URI without a host takes
                // the proxy branch instead of throwing.
                String host = String.valueOf(uri.getHost());
                if (host.equals("localhost") || host.startsWith("127.") || host.equals(localHost)) {
                    return Collections.singletonList(Proxy.NO_PROXY);
                }
                // Any other host goes through an HTTP proxy on loopback port 9.
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(InetAddress.getLoopbackAddress(), 9)));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException e) {
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        // Restores the saved selector before the server is shut down.
        ProxySelector.setDefault(systemProxies);
        server.shutdown();
    }

    /** Calls YLModule like a page does and starts the activity it asks for. */
    private WebClientActivity open(String name, String url, String finishUrl) {
        // A plain activity serves as the page; the browser start is recorded on its shadow.
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        HashMap<String, String> data = new HashMap<>();
        // The name is left out when null, which is how the test with a hidden header is set up.
        if (name != null) data.put("name", name);
        data.put("url", url);
        // The module data key is finishurl; the intent the activity reads uses finish_url, as the
        // recreate test builds it.
        data.put("finishurl", finishUrl);
        new WXSDKInstance(page).callModuleMethod("YLModule", "pushToYiLianService", data);
        Intent started = shadowOf(page).getNextStartedActivity();
        assertEquals(WebClientActivity.class.getName(), started.getComponent().getClassName());
        while (shadowOf(page).getNextStartedActivityForResult() != null) {
            // the started-activity record is shared: drop the browser's own start
        }
        // setup runs create, start and resume, so the WebView exists and the first URL is loaded
        // before the test looks.
        return Robolectric.buildActivity(WebClientActivity.class, started).setup().get();
    }

    private static android.webkit.WebView sys(Activity a) {
        // The layout holds the SDK WebView; with the system core forced, getView returns the
        // platform WebView whose shadow the tests read.
        return (android.webkit.WebView) ((com.tencent.smtt.sdk.WebView) a.findViewById(R.id.webview)).getView();
    }

    private static ShadowWebView web(Activity a) {
        return shadowOf(sys(a));
    }

    private static WebViewClient client(Activity a) {
        return web(a).getWebViewClient();
    }

    private static void idle() {
        // Runs every task queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void moduleOpensBrowserWithHeaderAndFinishUrlClosesIt() {
        WebClientActivity a = open("Course", HOME, "course/finish");
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_headerview).getVisibility());
        // The first load is the url given to the module.
        assertEquals(HOME, web(a).getLastLoadedUrl());

        // A URL without the finish path leaves the browser open.
        client(a).onPageStarted(sys(a), "http://localhost/h5Course/lesson", null);
        assertFalse(a.isFinishing());
        // The URL contains course/finish, so the page start finishes the activity; the query after
        // it does not matter.
        client(a).onPageStarted(sys(a), "http://localhost/course/finish?ok=1", null);
        assertTrue(a.isFinishing());

        WebClientActivity noName = open(null, HOME, "course/finish");
        // Without a name the header is hidden.
        assertEquals(View.GONE, noName.findViewById(R.id.layout_headerview).getVisibility());
    }

    @Test
    public void recreatedBrowserKeepsItsPageAndLoadsNoInsecureScripts() {
        // The intent is built by hand with the extras the module would set, including finish_url.
        Intent intent = new Intent().putExtra("name", "Course").putExtra("url", HOME).putExtra("finish_url", "course/finish");
        ActivityController<WebClientActivity> c = Robolectric.buildActivity(WebClientActivity.class, intent).setup();
        // Compatibility mode lets some passive mixed content load but blocks insecure scripts on a
        // secure page.
        assertEquals(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, sys(c.get()).getSettings().getMixedContentMode());
        // recreate destroys the activity and builds it again from the same intent and its saved
        // state.
        WebClientActivity again = c.recreate().get();
        // After recreation the start URL, the header and the finish URL still apply.
        assertEquals(HOME, web(again).getLastLoadedUrl());
        assertEquals(View.VISIBLE, again.findViewById(R.id.layout_headerview).getVisibility());
        client(again).onPageStarted(sys(again), "http://localhost/course/finish", null);
        assertTrue(again.isFinishing());
    }

    @Test
    public void pdfLinkDownloadsUnderLoadingDialogOpensReaderAndReportsResult() throws Exception {
        server.enqueue(new MockResponse().setBody("%PDF-1.4 course"));
        server.start();
        // The server's host name may be neither localhost nor 127.*, so it is added to the names
        // the proxy selector lets through.
        localHost = server.getHostName();
        String pdfUrl = server.url("/files/lesson1.pdf").toString();
        WebClientActivity a = open("Course", HOME, "course/finish");

        // The full download URL rides unencoded in the PDFurl query parameter; returning true
        // means the WebView does not load the link itself.
        assertTrue(client(a).shouldOverrideUrlLoading(sys(a), "http://localhost/h5Course/pdf?PDFurl=" + pdfUrl));
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());

        ShadowActivity sa = shadowOf(a);
        ShadowActivity.IntentForResult reader = null;
        // The download runs off the main thread; sleeping lets it progress and idle runs what it
        // posted. 500 rounds of 10 ms give it about five seconds.
        for (int i = 0; i < 500 && reader == null; i++) {
            Thread.sleep(10);
            idle();
            reader = sa.getNextStartedActivityForResult();
        }
        assertNotNull("reader not started", reader);
        assertFalse(loading.isShowing());
        assertEquals("/files/lesson1.pdf", server.takeRequest().getPath());
        assertEquals(PDFClientActivity.class.getName(), reader.intent.getComponent().getClassName());
        assertEquals(1, reader.intent.getIntExtra("type", 0));
        File pdf = new File(reader.intent.getStringExtra("pdf_file_path"));
        // The file keeps the last path segment as its name, in the app's default download
        // directory.
        assertEquals(new File(FileDownloadUtils.getDefaultDownloadDir(a), "lesson1.pdf"), pdf);
        assertEquals("%PDF-1.4 course", new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.UTF_8));

        // Result code 200 with pdf_read_result 1 is what the reader sends back when the course was
        // read to the end.
        sa.receiveResult(reader.intent, 200, new Intent().putExtra("pdf_read_result", 1));
        // The read result reaches the page through a javascript: URL, so it shows as the last
        // loaded URL, with 1 passed as the string '1'.
        assertEquals("javascript:changPdfStatus('1')", web(a).getLastLoadedUrl());
    }

    @Test
    public void failedDownloadKeepsNoFileAndOpensNothing() throws Exception {
        // A 404 reply must count as a failed download even though it carries a body.
        server.enqueue(new MockResponse().setResponseCode(404).setBody("missing"));
        server.start();
        localHost = server.getHostName();
        WebClientActivity a = open("Course", HOME, "course/finish");
        client(a).shouldOverrideUrlLoading(sys(a), "http://localhost/x?PDFurl=" + server.url("/files/gone.pdf"));
        Dialog loading = ShadowDialog.getLatestDialog();
        // Waits up to about five seconds for the loading dialog to close, running posted tasks on
        // each round.
        for (int i = 0; i < 500 && loading.isShowing(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertFalse(loading.isShowing());
        assertEquals(a.getString(R.string.collect_download_failed), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivityForResult());
        // The download directory exists and is empty, so no partial file is left behind.
        assertEquals(0, FileDownloadUtils.getDefaultDownloadDir(a).list().length);
    }

    @Test
    public void scannerOpensFromLinkAndPageAndHandsCodeBack() {
        Application app = RuntimeEnvironment.getApplication();
        // The camera permission is granted up front, so the scanner starts without a permission
        // request.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        WebClientActivity a = open("Course", HOME, "course/finish");
        ShadowActivity sa = shadowOf(a);

        // A link with action=scan is taken over and starts the scanner for a result.
        assertTrue(client(a).shouldOverrideUrlLoading(sys(a), "http://localhost/h5Course/sign?action=scan"));
        ShadowActivity.IntentForResult scan = sa.getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        assertEquals(WebClientActivity.REQUEST_SCANNING_CODE, scan.requestCode);
        // receiveResult hands the data back to the browser under the request code from the start
        // record.
        sa.receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "it's"));
        // the quote is escaped so the code cannot end the script string
        assertEquals("receiveNativeMessage('{\"qrcode\":\"it\\'s\"}')", web(a).getLastEvaluatedJavascript());
        // the script is run as it is, not read as an address: a code's %-escapes stay as scanned
        sa.receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "q=a%20b"));
        assertEquals("receiveNativeMessage('{\"qrcode\":\"q=a%20b\"}')", web(a).getLastEvaluatedJavascript());

        // The object the page sees as JS2NativeService, called directly as page script would call
        // it.
        WebClientActivity.JS2NativeService js = (WebClientActivity.JS2NativeService) web(a).getJavascriptInterface("JS2NativeService");
        js.callNative("qrCode");
        // Lets any work that callNative posted to the main thread run before the start is checked.
        idle();
        assertEquals(CaptureActivity.class.getName(), sa.getNextStartedActivityForResult().intent.getComponent().getClassName());
        assertFalse(a.isFinishing());
        // qrCodeFail closes the browser.
        js.callNative("qrCodeFail");
        assertTrue(a.isFinishing());
    }

    @Test
    public void loadErrorShowsErrorViewThatReloadsOnTap() {
        WebClientActivity a = open("Course", HOME, "course/finish");
        View error = a.findViewById(R.id.webview_error);
        View webView = a.findViewById(R.id.webview);
        String lesson = "http://localhost/h5Course/lesson";

        client(a).onPageStarted(sys(a), lesson, null);
        // The error comes between the start and the finish of the same URL, the order a real
        // failed load follows.
        client(a).onReceivedError(sys(a), -2, "net::ERR_NAME_NOT_RESOLVED", lesson);
        client(a).onPageFinished(sys(a), lesson);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(View.GONE, webView.getVisibility());

        error.performClick();
        // A tap on the error view reloads exactly once.
        assertEquals(1, web(a).getReloadInvocations());
        client(a).onPageStarted(sys(a), lesson, null);
        client(a).onPageFinished(sys(a), lesson);
        // A clean start and finish of the URL brings the WebView back and hides the error view.
        assertEquals(View.GONE, error.getVisibility());
        assertEquals(View.VISIBLE, webView.getVisibility());
    }

    @Test
    public void backWalksHistoryAndResultPagesShowTip() {
        WebClientActivity a = open("Course", HOME, "course/finish");
        View headerBack = a.findViewById(R.id.header_left_small);
        ShadowWebView web = web(a);
        // Two history entries make the WebView able to go back.
        web.pushEntryToHistory(HOME);
        web.pushEntryToHistory("http://localhost/h5Course/lesson");
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

        // An ordinary page link is left to the WebView, so the method returns false.
        assertFalse(client(a).shouldOverrideUrlLoading(sys(a), "http://localhost/h5Course/lesson"));
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        // With history, the back key goes back in the WebView and is consumed.
        assertEquals(1, web.getGoBackInvocations());

        // A URL marked special=resultMark turns the current page into a result page: the header
        // back button is hidden.
        client(a).shouldOverrideUrlLoading(sys(a), "http://localhost/test?special=resultMark");
        assertEquals(View.INVISIBLE, headerBack.getVisibility());
        a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(a.getString(R.string.webview_go_result_tip), ShadowToast.getTextOfLatestToast());
        // On a result page back shows a tip and does not go back; the go-back count stays at 1.
        assertEquals(1, web.getGoBackInvocations());

        // leaving the result page brings the header's back button back, and it works
        client(a).shouldOverrideUrlLoading(sys(a), "http://localhost/h5Course/lesson2");
        assertEquals(View.VISIBLE, headerBack.getVisibility());
        // The header back button closes the browser, even though the WebView still has history.
        headerBack.performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void playVideoWarnsWithoutNetworkOrWifi() {
        WebClientActivity a = open("Course", HOME, "course/finish");
        WebChromeClient chrome = web(a).getWebChromeClient();
        ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A page asks for video playback by logging this text to the console.
        ConsoleMessage play = new ConsoleMessage("consoleAction=playVideo", "page.js", 1, ConsoleMessage.MessageLevel.LOG);

        // A null active network means offline: the warning is about no network.
        shadowOf(cm).setActiveNetworkInfo(null);
        chrome.onConsoleMessage(play);
        AlertDialog none = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.webview_no_network), shadowOf(none).getMessage().toString());

        // Arguments are detailed state, network type, subtype 0, available, and state: a connected
        // mobile network gets the data-use tip.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        chrome.onConsoleMessage(play);
        AlertDialog mobile = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.webview_play_video_tip), shadowOf(mobile).getMessage().toString());

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        chrome.onConsoleMessage(play);
        chrome.onConsoleMessage(new ConsoleMessage("log", "page.js", 2, ConsoleMessage.MessageLevel.LOG));
        // The same dialog object is still the latest, so neither playback on Wi-Fi nor an ordinary
        // log line opened a new alert.
        assertEquals(mobile, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    @Config(shadows = {PdfDocShadow.class, PdfPageShadow.class})
    public void pdfReaderReportsWhetherTheCourseWasReadToTheEnd() throws Exception {
        File pdf = new File(RuntimeEnvironment.getApplication().getFilesDir(), "c.pdf");
        // One /Type /Pages object and three /Type /Page objects: PdfDocShadow counts three pages.
        Files.write(pdf.toPath(), ("%PDF-1.4\n1 0 obj <</Type /Pages /Count 3>> endobj\n"
                + "2 0 obj <</Type /Page>> endobj 3 0 obj <</Type /Page>> endobj 4 0 obj <</Type /Page>> endobj\n%%EOF")
                .getBytes(StandardCharsets.UTF_8));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PDFClientActivity.class)
                .putExtra("type", 1).putExtra("pdf_file_path", pdf.getAbsolutePath());

        PDFClientActivity read = Robolectric.buildActivity(PDFClientActivity.class, intent).setup().get();
        android.widget.TextView page = read.findViewById(R.id.collect_pdf_page);
        // The counter shows the current page over the page count, starting at 1.
        assertEquals("1 / 3", page.getText().toString());
        read.findViewById(R.id.collect_pdf_next).performClick();
        read.findViewById(R.id.collect_pdf_next).performClick();
        assertEquals("3 / 3", page.getText().toString());
        // On the last page the next button is disabled.
        assertFalse(read.findViewById(R.id.collect_pdf_next).isEnabled());
        read.findViewById(R.id.collect_pdf_prev).performClick();
        // Going back a page after reaching the end still reports the course as read.
        read.findViewById(R.id.collect_pdf_back).performClick();
        // The reader sets result code 200, the code the browser test feeds back.
        assertEquals(200, shadowOf(read).getResultCode());
        assertEquals(1, shadowOf(read).getResultIntent().getIntExtra("pdf_read_result", -1));

        // The same intent again, in a new reader that never reaches the last page.
        PDFClientActivity skimmed = Robolectric.buildActivity(PDFClientActivity.class, intent).setup().get();
        skimmed.findViewById(R.id.collect_pdf_next).performClick();
        skimmed.finish();
        // Finishing before the last page reports 0, so the result intent is set even without the
        // back button.
        assertEquals(0, shadowOf(skimmed).getResultIntent().getIntExtra("pdf_read_result", -1));

        // Overwrites the file the shared intent points at, so the third reader opens a file that
        // is not a PDF.
        Files.write(pdf.toPath(), "<html>not a pdf</html>".getBytes(StandardCharsets.UTF_8));
        PDFClientActivity broken = Robolectric.buildActivity(PDFClientActivity.class, intent).setup().get();
        // A file that does not open makes the reader finish right away, with a toast and a read
        // result of 0.
        assertTrue(broken.isFinishing());
        assertEquals(read.getString(R.string.collect_pdf_open_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(0, shadowOf(broken).getResultIntent().getIntExtra("pdf_read_result", -1));
    }

    /**
     * PdfRenderer's native core cannot run under Robolectric (opening the descriptor fails), so this minimal
     * shadow reads the document itself: a file not starting with %PDF is rejected, pages are its /Type /Page objects.
     */
    @Implements(PdfRenderer.class)
    public static class PdfDocShadow {
        /**
         * The renderer under construction; openPage passes it to each Page it creates.
         */
        @RealObject
        private PdfRenderer real;
        /**
         * Page count found by the constructor; it bounds openPage.
         */
        private int pages;

        @Implementation
        protected void __constructor__(ParcelFileDescriptor input) throws IOException {
            FileInputStream in = new FileInputStream(input.getFileDescriptor());
            StringBuilder text = new StringBuilder();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                // ISO-8859-1 maps each byte to one char, so binary content never fails to decode.
                text.append(new String(buf, 0, n, StandardCharsets.ISO_8859_1));
            }
            // Anything not starting with %PDF- throws IOException, as the real constructor does
            // for a non-PDF file; the html file fails here.
            if (!text.toString().startsWith("%PDF-")) {
                throw new IOException("file not in PDF format");
            }
            // The trailing \b stops /Type /Pages from matching; the test file splits into 4
            // pieces, which gives 3 pages.
            pages = text.toString().split("/Type /Page\\b", -1).length - 1;
        }

        @Implementation
        protected int getPageCount() {
            return pages;
        }

        @Implementation
        protected PdfRenderer.Page openPage(int index) {
            // Valid indexes run from 0 to pages - 1, e.g. 0 to 2 for the three-page test file.
            if (index < 0 || index >= pages) {
                throw new IllegalArgumentException("Invalid page index");
            }
            // The Page constructor is not public, so it is called by reflection; with
            // PdfPageShadow active, that shadow's empty constructor runs instead.
            return ReflectionHelpers.callConstructor(PdfRenderer.Page.class,
                    ClassParameter.from(PdfRenderer.class, real), ClassParameter.from(int.class, index));
        }

        @Implementation
        protected void close() {
        }
    }

    /** A page of PdfDocShadow: A4 at 72 dpi; rendering draws nothing. */
    @Implements(PdfRenderer.Page.class)
    public static class PdfPageShadow {
        @Implementation
        protected void __constructor__(PdfRenderer renderer, int index) {
        }

        @Implementation
        protected int getWidth() {
            // Every page reports the same size.
            return 595;
        }

        @Implementation
        protected int getHeight() {
            return 842;
        }

        @Implementation
        protected void render(Bitmap destination, Rect destClip, Matrix transform, int renderMode) {
        }

        @Implementation
        protected void close() {
        }
    }
}

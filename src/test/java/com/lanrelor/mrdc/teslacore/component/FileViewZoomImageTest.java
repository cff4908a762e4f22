/*
 * Robolectric tests that create Weex components through a WXSDKInstance on a plain activity. The
 * "tsl-fileView" test checks that exactly one intent, for TSLCoreFileViewActivity, is started with
 * the given path and type. The "tsl-zoomImage" tests register an event listener on the instance
 * and read each "load" event's success flag and natural size. One of them also checks the host
 * ImageView's scale type and the corner radii it takes from a border background. The http test
 * serves a PNG and then a 404 from a MockWebServer, and runs the main looper until each load event
 * arrives.
 */
package com.lanrelor.mrdc.teslacore.component;

import static com.lanrelor.mrdc.teslacore.component.WebTestSupport.attrs;
import static com.lanrelor.mrdc.teslacore.component.WebTestSupport.grant;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;

import com.lanrelor.mrdc.teslacore.ui.TSLCoreFileViewActivity;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.view.border.BorderDrawable;
import com.taobao.weex.utils.ImageDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class FileViewZoomImageTest {
    /**
     * JUnit builds a new test object for each test, so every test gets its own activity and
     * instance, and started intents never carry over.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final WXSDKInstance instance = new WXSDKInstance(activity);

    @Test
    public void fileViewShowsTheLocalDocument() {
        grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The pdf file is never written. Only the intent that the component starts is checked.
        String doc = new File(activity.getCacheDir(), "a.pdf").getPath();
        // src before fileType: the document still opens as a pdf, in the file viewer page, since
        // the served reader SDK has no reader view
        instance.createComponent("tsl-fileView", attrs("src", doc, "fileType", "pdf"), null);
        Intent shown = shadowOf(activity).getNextStartedActivity();
        assertEquals(TSLCoreFileViewActivity.class.getName(), shown.getComponent().getClassName());
        assertEquals(doc, shown.getStringExtra(TSLCoreFileViewActivity.FILE_PATH));
        assertEquals("pdf", shown.getStringExtra(TSLCoreFileViewActivity.FILE_TYPE));
        // A second read returns null, so the component starts the viewer exactly once.
        assertNull("shown once", shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void zoomImageShowsSrcWithResizeAndRadiusAndFiresLoad() throws Exception {
        File png = new File(activity.getCacheDir(), "pic.png");
        // A 40x30 picture, so the natural size reported in the load event can be told apart from
        // the 100x100 style size.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
        final Map<String, Object> load = new HashMap<>();
        instance.addEventListener(new WXSDKInstance.EventListener() {
            @Override
            public void onEvent(String ref, String type, Map<String, Object> params) {
                if ("load".equals(type)) {
                    load.putAll(params);
                }
            }
        });
        // "load" is passed in the component's event list so that its load event reaches the
        // listener registered above.
        WXComponent image = instance.createComponent("tsl-zoomImage", attrs("resize", "cover", "src", png.getPath()),
                attrs("width", 100, "height", 100), Collections.singletonList("load"), null);
        ImageView view = (ImageView) image.getHostView();
        assertEquals(ImageView.ScaleType.CENTER_CROP, view.getScaleType());
        // No looper run happens between creation and this check, so the load event for a local
        // file must have fired before createComponent returned.
        assertEquals(true, load.get("success"));
        Map<?, ?> size = (Map<?, ?>) load.get("size");
        assertEquals(40, size.get("naturalWidth"));
        assertEquals(30, size.get("naturalHeight"));

        // The border has only the top-left radius set, to 6, and it becomes the view's background
        // before the update. The new drawable then copies its corner radii from it.
        BorderDrawable border = new BorderDrawable();
        border.setBorderRadius(BorderDrawable.BORDER_TOP_LEFT_RADIUS, 6);
        view.setBackground(border);
        // Changing resize from "cover" to "contain" moves the scale type from CENTER_CROP to
        // FIT_CENTER.
        image.updateProperties(attrs("resize", "contain"));
        assertEquals(ImageView.ScaleType.FIT_CENTER, view.getScaleType());
        float[] radii = ((ImageDrawable) view.getDrawable()).getCornerRadii();
        assertEquals(6f, radii[0], 0f);
        // radii[0] must be 6 and indices 2 to 7 must all be 0. Index 1 is not checked.
        assertArrayEquals(new float[6], Arrays.copyOfRange(radii, 2, 8), 0f);
    }

    @Test
    public void zoomImageLoadsAnHttpPictureOffTheMainThread() throws Exception {
        File png = new File(activity.getCacheDir(), "remote.png");
        ImageIO.write(new BufferedImage(20, 10, BufferedImage.TYPE_INT_RGB), "png", png);
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody(new Buffer().write(Files.readAllBytes(png.toPath()))));
        // Responses are served in queue order: the first request gets the PNG bytes and the second
        // gets a 404.
        server.enqueue(new MockResponse().setResponseCode(404));
        final List<Map<String, Object>> loads = new ArrayList<>();
        instance.addEventListener(new WXSDKInstance.EventListener() {
            @Override
            public void onEvent(String ref, String type, Map<String, Object> params) {
                loads.add(params);
            }
        });
        // Components are created one at a time, so remote.png meets the PNG response and none.png
        // meets the 404.
        for (String name : new String[]{"/img/remote.png", "/img/none.png"}) {
            instance.createComponent("tsl-zoomImage", attrs("src", server.url(name).toString()),
                    null, Collections.singletonList("load"), null);
            // Waits up to 10 s for exactly one more event. It runs the main looper in 50 ms steps
            // and sleeps in between so the fetch on another thread can finish and post its result
            // back.
            int expected = loads.size() + 1;
            long end = System.currentTimeMillis() + 10000;
            while (loads.size() < expected && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(20);
            }
        }
        server.shutdown();
        assertEquals(true, loads.get(0).get("success"));
        assertEquals(20, ((Map<?, ?>) loads.get(0).get("size")).get("naturalWidth"));
        // The 404 still produces a load event, with success false.
        assertEquals(false, loads.get(1).get("success"));
    }
}

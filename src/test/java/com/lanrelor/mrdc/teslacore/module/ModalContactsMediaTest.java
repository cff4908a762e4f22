/*
 * Robolectric tests that call the tsl-modal, tsl-contacts, tsl-player and tsl-recorder modules
 * through a page from ModuleTestSupport.PageTest. They read back what each module did: dialog
 * fragments by tag, intents the activity started, activity results fed back in, and the errMsg
 * each callback gets. Callbacks are ModuleTestSupport.Cb, whose await runs the main looper until
 * the module answers, so asynchronous module work finishes inside the test. Playback is ended by
 * fixing the shadow MediaPlayer's duration and advancing looper time. The recorder test instead
 * sleeps on the wall clock.
 */
package com.lanrelor.mrdc.teslacore.module;

import static com.lanrelor.mrdc.teslacore.module.ModuleTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.lanrelor.mrdc.teslacore.module.ModuleTestSupport.Cb;
import com.lanrelor.mrdc.teslacore.util.TSLMediaUtil;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/** Jobs 7–10 of the module issue: toast and loading, phone/SMS/contacts, voice playback and recording. */
@RunWith(RobolectricTestRunner.class)
public class ModalContactsMediaTest extends ModuleTestSupport.PageTest {

    /**
     * Modal dialogs are looked up by fragment tag, "toast" or "loading"; null means the fragment
     * has been removed.
     */
    private DialogFragment dialog(String tag) {
        return (DialogFragment) activity().getFragmentManager().findFragmentByTag(tag);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void toastShowsItsImageAndHidesAfterItsDurationAndLoadingUntilHidden() throws Exception {
        File png = new File(activity().getCacheDir(), "toast.png");
        // Native graphics mode lets the 24x24 PNG written here decode into a drawable that reports
        // its real width.
        ImageIO.write(new BufferedImage(24, 24, BufferedImage.TYPE_INT_RGB), "png", png);
        Map<String, Object> toast = new HashMap<>();
        toast.put("title", "Saved");
        toast.put("duration", 1500);
        toast.put("image", png.getPath());
        page.callModuleMethod("tsl-modal", "showToast", toast);
        idle();
        assertTrue(dialog("toast").getDialog().isShowing());
        ViewGroup images = dialog("toast").getDialog().findViewById(com.lanrelor.mrdc.teslacore.R.id.img_ly);
        assertEquals(24, ((ImageView) images.getChildAt(0)).getDrawable().getIntrinsicWidth());
        // Advancing 1600 ms of looper time, just past the 1500 ms duration, lets the toast's
        // delayed dismiss run and remove the fragment.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        assertNull(dialog("toast"));

        Map<String, Object> loading = new HashMap<>();
        loading.put("title", "Loading");
        loading.put("mask", "true");
        page.callModuleMethod("tsl-modal", "showLoading", loading);
        idle();
        assertTrue(dialog("loading").getDialog().isShowing());
        // The loading dialog has no duration and stays until hideLoading; idle lets the dismissal
        // run.
        page.callModuleMethod("tsl-modal", "hideLoading");
        idle();
        assertNull(dialog("loading"));
    }

    @Test
    public void phoneAndSmsOpenTheSystemScreens() throws Exception {
        Cb call = new Cb();
        // Callbacks follow the params in the order success, fail, complete; here success receives
        // makePhoneCall:ok.
        page.callModuleMethod("tsl-contacts", "makePhoneCall", JSON.parseObject("{\"phoneNumber\":\"10086\"}"), call, null, null);
        assertEquals("makePhoneCall:ok", call.errMsg());
        // ACTION_DIAL opens the dialer with the number filled in as a tel: URI.
        Intent dial = shadowOf(activity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());

        Cb noBody = new Cb();
        // Without sms_body only the fail callback answers and no activity is started.
        page.callModuleMethod("tsl-contacts", "sendSMS", JSON.parseObject("{\"phoneNumber\":\"10086\"}"), null, noBody, null);
        assertEquals("sendSMS:fail missing parameter sms_body", noBody.errMsg());
        assertNull(shadowOf(activity()).getNextStartedActivity());

        Cb sms = new Cb();
        page.callModuleMethod("tsl-contacts", "sendSMS",
                JSON.parseObject("{\"phoneNumber\":\"10086\",\"sms_body\":\"hi\"}"), sms, null, null);
        assertEquals("sendSMS:ok", sms.errMsg());
        Intent send = shadowOf(activity()).getNextStartedActivity();
        // The number goes in the smsto: data and the text in the sms_body extra.
        assertEquals("smsto:10086", send.getDataString());
        assertEquals("hi", send.getStringExtra("sms_body"));
    }

    @Test
    public void contactScreensAnswerThroughActivityResult() throws Exception {
        Cb pickFail = new Cb();
        // pickContact takes no params; only fail is set because the result fed back below is a
        // cancel.
        page.callModuleMethod("tsl-contacts", "pickContact", null, pickFail, null);
        ShadowActivity.IntentForResult pick = shadowOf(activity()).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The module answers only when the activity result comes back with the request code it
        // started with; passing it through the page's onActivityResult plays the contacts app
        // returning.
        page.onActivityResult(pick.requestCode, Activity.RESULT_CANCELED, null);
        assertEquals("pickContact:fail canceled", pickFail.errMsg());

        Cb created = new Cb();
        // nickName maps to the insert NAME extra and mobilePhoneNumber to PHONE.
        page.callModuleMethod("tsl-contacts", "createConstant",
                JSON.parseObject("{\"mobilePhoneNumber\":\"13800000000\",\"nickName\":\"Li\"}"), created, null, null);
        ShadowActivity.IntentForResult insert = shadowOf(activity()).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_INSERT, insert.intent.getAction());
        assertEquals("Li", insert.intent.getStringExtra(ContactsContract.Intents.Insert.NAME));
        assertEquals("13800000000", insert.intent.getStringExtra(ContactsContract.Intents.Insert.PHONE));
        page.onActivityResult(insert.requestCode, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.android.contacts/contacts/7")));
        assertEquals("createConstant:ok", created.errMsg());

        Cb edited = new Cb();
        page.callModuleMethod("tsl-contacts", "editContact", JSON.parseObject("{\"contactId\":\"7\"}"), edited, null, null);
        ShadowActivity.IntentForResult edit = shadowOf(activity()).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_EDIT, edit.intent.getAction());
        assertEquals("content://com.android.contacts/contacts/7", edit.intent.getDataString());
        page.onActivityResult(edit.requestCode, Activity.RESULT_OK, new Intent().setData(edit.intent.getData()));
        assertEquals("editContact:ok", edited.errMsg());
    }

    @Test
    public void playEndReportsTheFileThatEnded() throws Exception {
        // Every media source gets a 1000 ms duration, so a play ends after 1000 ms of looper time.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        File first = new File(activity().getCacheDir(), "a.amr");
        File second = new File(activity().getCacheDir(), "b.amr");
        Files.write(first.toPath(), new byte[]{1});
        Files.write(second.toPath(), new byte[]{2});

        Cb end = new Cb();
        // onVoicePlayEnd registers a callback meant to stay alive across plays, which the
        // keptAlive check confirms.
        page.callModuleMethod("tsl-player", "onVoicePlayEnd", end);
        Cb played = new Cb();
        page.callModuleMethod("tsl-player", "playVoice", JSON.parseObject("{\"filePath\":\"" + first + "\"}"), played, null, null);
        assertEquals("playVoice:ok", played.errMsg());
        // The second play starts before the first has ended. After 1500 ms of looper time, the end
        // data must name b.amr, the file that actually finished.
        page.callModuleMethod("tsl-player", "playVoice", JSON.parseObject("{\"filePath\":\"" + second + "\"}"), new Cb(), null, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(second.getPath(), end.await().get("filePath"));
        assertTrue("kept for the next voice", end.keptAlive);

        Cb missing = new Cb();
        page.callModuleMethod("tsl-player", "playVoice", JSON.parseObject("{\"filePath\":\"/no/such.amr\"}"), null, missing, null);
        // A missing file fails with a message beginning play:, not playVoice:.
        assertEquals("play:fail file /no/such.amr is not exist", missing.errMsg());

        TSLMediaUtil media = TSLMediaUtil.getInstance();
        // EMULATE makes the shadow player act as a real one does in an invalid state. The second
        // playVoice returns true only if the player is playable again after stopVoice.
        shadowOf(media.getPlayer()).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        assertTrue(media.playVoice(first.getPath()));
        media.stopVoice();
        assertTrue("plays again after a stop", media.playVoice(first.getPath()));

        Object player = page.getModule("tsl-player");
        // Destroying the page must unregister the module from the default EventBus, so a closed
        // page's module gets no more bus events.
        page.onActivityDestroy();
        assertFalse("closed page leaves the event bus", EventBus.getDefault().isRegistered(player));
    }

    @Test
    public void recordingReportsFileAndDuration() throws Exception {
        Cb tooShort = new Cb();
        // A stop straight after start fails with duration < 1s through the fail callback.
        page.callModuleMethod("tsl-recorder", "startRecord", new Cb(), null, null);
        page.callModuleMethod("tsl-recorder", "stopRecord", null, tooShort, null);
        assertEquals("stopRecord:fail duration < 1s", tooShort.errMsg());

        Cb started = new Cb();
        page.callModuleMethod("tsl-recorder", "startRecord", started, null, null);
        String path = (String) started.await().get("tempFilePath");
        // The temporary file lies under the cache dir's tsl_cache/record path.
        assertTrue(path.startsWith(new File(activity().getCacheDir(), "tsl_cache/record").getPath()));
        Thread.sleep(1100); // the recorder times the recording by the wall clock
        Cb stopped = new Cb();
        page.callModuleMethod("tsl-recorder", "stopRecord", stopped, null, null);
        Map<String, Object> result = stopped.await();
        assertEquals(path, result.get("tempFilePath"));
        // The duration is a Long in whole seconds, so 1100 ms reports 1.
        assertEquals(1L, result.get("duration"));

        Cb again = new Cb();
        // After a successful stop the recorder is gone, so a second stop fails with
        // mRecorder==null.
        page.callModuleMethod("tsl-recorder", "stopRecord", null, again, null);
        assertEquals("stopRecord:fail mRecorder==null", again.errMsg());
    }
}

package com.lanrelor.mrdc.teslacore;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.lanrelor.mrdc.teslacore.util.TSLFileUtil;
import com.lanrelor.mrdc.teslacore.util.zip.ArchiverManager;
import com.lanrelor.mrdc.teslacore.util.zip.IArchiverListener;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Shared steps of the core tests: permissions, bundled packages on disk, running the main looper
 * until a screen starts the next activity, and reading a page activity's fields.
 */
final class CoreTestSupport {
    private CoreTestSupport() {
    }

    static void grantStoragePermissions() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
    }

    /** Puts a bundled package zip in its package dir and unpacks it there, as the first start does. */
    static void installPackage(String packageName) throws Exception {
        String zip = TSLFileUtil.copyZipFileFromAssetsDataToContext(RuntimeEnvironment.getApplication(), packageName, packageName + ".zip");
        final String[] error = {null};
        ArchiverManager.getInstance().doUnArchiver(zip, TSLFileUtil.getPackageDir(packageName), "", new IArchiverListener() {
            public void onStartArchiver() { }
            public void onEndArchiver() { }
            public void onProgressArchiver(int currentProgress, int totalSize) { }
            public void onArchiverError(String message) { error[0] = message; }
        });
        if (error[0] != null) throw new AssertionError(error[0]);
    }

    /** Runs the main looper (and lets okhttp's threads work) until the activity starts another one. */
    static Intent awaitNextStarted(Activity activity) throws InterruptedException {
        Intent[] next = {null};
        await(activity.getClass().getSimpleName() + " started no activity",
                () -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Runs the main looper (and lets okhttp's threads work) until done holds, else fails with timedOut. */
    static void await(String timedOut, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError(timedOut);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object target, String name) throws Exception {
        Class<?> c = target.getClass();
        while (c != null) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return (T) f.get(target);
            } catch (NoSuchFieldException e) {
                c = c.getSuperclass();
            }
        }
        throw new NoSuchFieldException(name);
    }
}

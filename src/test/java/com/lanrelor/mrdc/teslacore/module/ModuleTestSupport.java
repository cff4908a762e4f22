package com.lanrelor.mrdc.teslacore.module;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

/**
 * Shared steps of the module tests: a page (activity + Weex instance) that calls modules by their
 * registered names, JS callbacks that record what they got, and rx running on the calling thread.
 */
final class ModuleTestSupport {
    private ModuleTestSupport() {
    }

    /** A module test: a page made before each test, with rx running on the calling thread. */
    public abstract static class PageTest {
        WXSDKInstance page;

        @Before
        public void openPage() {
            trampolineRx();
            page = page();
        }

        @After
        public void resetRxPlugins() {
            resetRx();
        }

        Activity activity() {
            return (Activity) page.getContext();
        }
    }

    /** A JS callback that records the data it is invoked with. */
    static final class Cb implements JSCallback {
        private final CountDownLatch latch = new CountDownLatch(1);
        volatile Object data;
        volatile boolean keptAlive;

        @Override
        public void invoke(Object data) {
            this.data = data;
            latch.countDown();
        }

        @Override
        public void invokeAndKeepAlive(Object data) {
            keptAlive = true;
            invoke(data);
        }

        boolean called() {
            return latch.getCount() == 0;
        }

        /** Waits (running the main looper meanwhile) for the call and returns its data as a map. */
        @SuppressWarnings("unchecked")
        Map<String, Object> await() throws InterruptedException {
            long end = System.currentTimeMillis() + 10000;
            while (!latch.await(20, TimeUnit.MILLISECONDS)) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                if (System.currentTimeMillis() > end) throw new AssertionError("callback not called");
            }
            return (Map<String, Object>) data;
        }

        String errMsg() throws InterruptedException {
            return String.valueOf(await().get("errMsg"));
        }
    }

    static Activity activity() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** A page instance on a fresh activity, with the storage/media/contacts permissions granted. */
    static WXSDKInstance page() {
        grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        WXSDKInstance instance = new WXSDKInstance(activity());
        instance.onActivityCreate();
        return instance;
    }

    static void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    static void trampolineRx() {
        RxAndroidPlugins.setMainThreadSchedulerHandler(s -> Schedulers.trampoline());
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
    }

    static void resetRx() {
        RxAndroidPlugins.reset();
        RxJavaPlugins.reset();
    }

    /** FileProvider caches its roots statically, while each Robolectric test has a new data dir. */
    static void resetFileProvider() throws Exception {
        java.lang.reflect.Field cache = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}

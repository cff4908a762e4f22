package com.lanrelor.drws_jsry;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app the way a phone does, with Robolectric as the host: the host creates
 * WXApplication (from the manifest) and the manifest's content providers, launches the launcher activity (-Dlauncher=..., default
 * WelcomeActivity) with the permissions it asks for granted, runs the main looper and follows the activities the app starts until the
 * first page shows, then prints the showing activity and the text of its views and writes a
 * screenshot to target/start.png. Run: mvn -q test -Dtest=AppStart [-Dlauncher=startWeexActivity]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // The phone's user has granted what the app asks for.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        // Before the first activity, the phone creates the content providers that the manifest
        // declares, with the application as their context.
        for (ProviderInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA).providers) {
            ((ContentProvider) Class.forName(info.name).getDeclaredConstructor().newInstance()).attachInfo(app, info);
        }
        String name = System.getProperty("launcher", "WelcomeActivity");
        Activity activity = launch(Class.forName(name.contains(".") ? name : "com.lanrelor.drws_jsry." + name), null);
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                activity = launch(Class.forName(next.getComponent().getClassName()), next);
            } else if (pageShows(activity)) {
                break;
            } else {
                Thread.sleep(100);
            }
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("Showing: " + activity.getClass().getName());
        printTexts(root);
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/start.png");
    }

    @SuppressWarnings("unchecked")
    private static Activity launch(Class<?> cls, Intent intent) {
        return Robolectric.buildActivity((Class<Activity>) cls, intent).setup().get();
    }

    /** A page shows once the activity's page container holds the rendered view, or for a plain screen at once. */
    private static boolean pageShows(Activity activity) {
        View container = activity.findViewById(com.lanrelor.mrdc.teslacore.R.id.tsl_page_container);
        if (container == null) {
            container = activity.findViewById(R.id.page_container);
        }
        return !(container instanceof ViewGroup) || ((ViewGroup) container).getChildCount() > 0;
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

package com.lanrelor.mrdc.teslacore;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The app's open activities, oldest first. TeslaManager adds each activity when it is created and
 * removes it when it is destroyed.
 */
public class TSLActivityManager {
    private static final List<Activity> activityStack = new ArrayList<>();

    static synchronized void clear() {
        activityStack.clear();
    }

    static synchronized void add(Activity activity) {
        activityStack.add(activity);
    }

    static synchronized void remove(Activity activity) {
        activityStack.remove(activity);
    }

    /**
     * A copy of the stack, oldest first, so callers may finish activities while iterating.
     */
    public static synchronized List<Activity> getActivityStack() {
        return new ArrayList<>(activityStack);
    }

    public static synchronized int getLength() {
        return activityStack.size();
    }

    /**
     * Finishes every open activity except the given ones.
     */
    public static void killActivitiesExcept(Activity... keep) {
        List<Activity> kept = Arrays.asList(keep);
        for (Activity activity : getActivityStack()) {
            if (!kept.contains(activity) && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /**
     * Finishes the top (newest) activity.
     */
    public static void finishCurrentActivity() {
        finishActivity(1);
    }

    /**
     * Finishes the top count activities, newest first; activities already finishing are not
     * counted.
     */
    public static void finishActivity(int count) {
        List<Activity> stack = getActivityStack();
        for (int i = stack.size() - 1; i >= 0 && count > 0; i--) {
            if (!stack.get(i).isFinishing()) {
                stack.get(i).finish();
                count--;
            }
        }
    }

    /**
     * Leaves the app by finishing all its activities.
     */
    public static void appExit(Context context) {
        killActivitiesExcept();
    }

    /**
     * Sends the app's task to the back, like the home key.
     */
    public static void moveToBack(Context context) {
        if (context instanceof Activity) {
            ((Activity) context).moveTaskToBack(true);
        } else {
            Intent home = new Intent(Intent.ACTION_MAIN);
            home.addCategory(Intent.CATEGORY_HOME);
            home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(home);
        }
    }
}

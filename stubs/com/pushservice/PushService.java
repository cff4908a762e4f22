// Stand-in for the push provider's SDK (its client API: register for a token, bind an account,
// set tags). No push server can be reached here, so this plain replacement keeps the registration
// token, the bound account and the tags on this device, in its own SharedPreferences file.
package com.pushservice;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class PushService {

    /** Type code of this push service, as the app reports it to pages. */
    public static final int SDK_TYPE = 0;

    private static final String PREFS = "push_service";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_ACCOUNT = "account";
    private static final String KEY_TAGS = "tags";

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Registers this device and returns its token; a registered device keeps its token. */
    public static synchronized String register(Context context) {
        String token = getToken(context);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            prefs(context).edit().putString(KEY_TOKEN, token).apply();
        }
        return token;
    }

    /** Unregisters this device: token, account and tags are dropped. */
    public static synchronized void unregister(Context context) {
        prefs(context).edit().clear().apply();
    }

    /** The token, or null when the device is not registered. */
    public static String getToken(Context context) {
        return prefs(context).getString(KEY_TOKEN, null);
    }

    public static void bindAccount(Context context, String account) {
        prefs(context).edit().putString(KEY_ACCOUNT, account).apply();
    }

    public static void unbindAccount(Context context) {
        prefs(context).edit().remove(KEY_ACCOUNT).apply();
    }

    public static String getAccount(Context context) {
        return prefs(context).getString(KEY_ACCOUNT, null);
    }

    public static synchronized void addTags(Context context, Collection<String> tags) {
        Set<String> all = getTags(context);
        all.addAll(tags);
        prefs(context).edit().putStringSet(KEY_TAGS, all).apply();
    }

    public static synchronized void deleteTags(Context context, Collection<String> tags) {
        Set<String> all = getTags(context);
        all.removeAll(tags);
        prefs(context).edit().putStringSet(KEY_TAGS, all).apply();
    }

    public static Set<String> getTags(Context context) {
        return new HashSet<>(prefs(context).getStringSet(KEY_TAGS, new HashSet<String>()));
    }
}

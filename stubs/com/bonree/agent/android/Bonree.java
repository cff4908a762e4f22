// Stand-in for the Bonree APM agent's Bonree builder. The analytics service is not rebuilt: the
// builder keeps the settings it is given and start() only logs them; nothing is collected and
// nothing connects anywhere.
package com.bonree.agent.android;

import android.content.Context;
import android.util.Log;

public class Bonree {

    private static final String TAG = "Bonree";

    private final String token;
    private String configUrl;
    private boolean nougatEnable = true;
    private boolean crashReportingEnabled = true;
    private boolean asynchronismEnabled;
    private float rateOfLaunch = 1.0f;
    private String channelId = "";

    private Bonree(String token) {
        this.token = token;
    }

    public static Bonree withApplicationToken(String token) {
        return new Bonree(token);
    }

    public Bonree withConfigUrl(String url) {
        this.configUrl = url;
        return this;
    }

    public Bonree withNougatEnable(boolean enable) {
        this.nougatEnable = enable;
        return this;
    }

    public Bonree withCrashReportingEnabled(boolean enable) {
        this.crashReportingEnabled = enable;
        return this;
    }

    public Bonree withAsynchronismEnabled(boolean enable) {
        this.asynchronismEnabled = enable;
        return this;
    }

    public Bonree withRateOfLaunch(float rate) {
        this.rateOfLaunch = rate;
        return this;
    }

    public Bonree withChannelId(String channelId) {
        this.channelId = channelId;
        return this;
    }

    public void start(Context context) {
        Log.i(TAG, "start (not connected): token=" + token + ", configUrl=" + configUrl
                + ", nougat=" + nougatEnable + ", crashReporting=" + crashReportingEnabled
                + ", asynchronism=" + asynchronismEnabled + ", rateOfLaunch=" + rateOfLaunch
                + ", channelId=" + channelId + ", package=" + (context == null ? null : context.getPackageName()));
    }
}
